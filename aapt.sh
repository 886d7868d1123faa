#!/usr/bin/env bash
# Unpacks the copied AARs, puts their classes in target/classes, and has Debian's aapt write R for
# the app and every library, and the resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r && mkdir -p aar generated-sources/r classes
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    # This aapt takes <item type="id" .../> but not the short <id .../> form.
    if [ -f "$d/res/values/values.xml" ]; then sed -i 's/<id name=/<item type="id" name=/g' "$d/res/values/values.xml"; fi
done
libs=() packages=()
for d in aar/*/; do
    if [ -d "$d/res" ]; then libs+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ \
    -S ../src/main/res "${libs[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
