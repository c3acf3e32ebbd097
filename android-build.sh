#!/usr/bin/env bash
# What Gradle's Android plugin does for this app, with Maven, npm and Debian's aapt: takes Capacitor
# Android from npm, unpacks the libraries that Maven copied to target/libs, packages the resources.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target CAP=$PWD/target/capacitor
if [ ! -d "$CAP" ]; then
  npm pack -q --pack-destination "$T" @capacitor/android@7.6.10 >/dev/null
  tar xzf "$T"/capacitor-android-7.6.10.tgz -C "$T" && mv "$T"/package/capacitor/src/main "$CAP"
fi
rm -rf "$T"/aar "$T"/gen && mkdir -p "$T"/aar "$T"/classes "$T"/gen
S=() X=com.getcapacitor.android
for lib in "$T"/libs/*; do
  d=$T/aar/$(basename "$lib")
  case $lib in
    *.jar) unzip -qo "$lib" -d "$T"/classes ;;
    *.aar) unzip -qo "$lib" -d "$d"
      unzip -qo "$d"/classes.jar -d "$T"/classes
      if [ -d "$d"/res ] && [ -s "$d"/R.txt ]; then
        S+=(-S "$d"/res) X+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml)
      fi ;;
  esac
done
# aapt v1 reads neither the short <id/> form nor core's android:lStar (API 31; framework-res is API 29)
sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#; /<attr name="android:lStar"\/>/d' "$T"/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$CAP"/res "${S[@]}" \
  -J "$T"/gen -F "$T"/resources.apk --extra-packages "$X"
# the committed R classes of the app and coordinatorlayout are compiled as they are
rm "$T"/gen/com/oops/tempor/R.java "$T"/gen/androidx/coordinatorlayout/R.java
# core's colour-state-list code reads android:lStar at the index of its own lStar
sed -i -E 's/( *public static final int ColorStateListItem_)lStar( = [0-9]+;)/&\n\1android_lStar\2/' "$T"/gen/androidx/core/R.java
mkdir -p "$T"/test-classes/com/android/tools
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_merged_assets=$CAP/assets" \
  "android_resource_apk=$T/resources.apk" android_custom_package=com.oops.tempor > "$T"/test-classes/com/android/tools/test_config.properties
