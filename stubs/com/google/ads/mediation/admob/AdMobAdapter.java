/* Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server, ads load at once. */
package com.google.ads.mediation.admob;

/** Names the network whose extras an AdRequest carries. */
public class AdMobAdapter {
}
