/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server, ads load at once. */
package com.google.android.gms.ads;

/**
 * Empty, unlike the SDK's AdError, which carries a code and message.
 */
public class AdError {
}
