#!/bin/sh
# Makes R (for the manifest's package and jp.ralnovio.abookplus) and the resource package with aapt,
# tells Robolectric where they are, and unpacks the classes.jar of the aars the build uses.
set -e
T="$1"; REPO="$2"; FW="$3"; B=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar" "$T/classes" "$T/generated-assets"
ASSETS=""; [ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
# assets/githash.txt: the commit the app is built from (About and the crash report show it)
git -C "$B" rev-parse HEAD > "$T/generated-assets/githash.txt" 2>/dev/null || echo unknown > "$T/generated-assets/githash.txt"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $ASSETS -A "$T/generated-assets" -I "$FW" \
  --extra-packages jp.ralnovio.abookplus -J "$T/generated-sources/r" -F "$T/resources.ap_"
# jp.ralnovio.abookplus.Manifest is in the sources already
rm -f "$T/generated-sources/r/jp/ralnovio/abookplus/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
unzip -p "$REPO/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar > "$T/aar/monitor.jar"
for a in support-compat viewpager; do
  unzip -p "$REPO/com/android/support/$a/28.0.0/$a-28.0.0.aar" classes.jar > "$T/aar/$a.jar"
  (cd "$T/classes" && unzip -qo "$T/aar/$a.jar" 'android/*')
done
# The native libraries of the report engine (ozrv, skia_android) and the PDF SDK (rdk) are not here:
# empty stand-ins, so that the app's System.loadLibrary calls succeed (the Java stand-ins in stubs/ do the work).
mkdir -p "$T/native"
for l in ozrv skia_android rdk; do
  [ -f "$T/native/lib$l.so" ] || gcc -shared -o "$T/native/lib$l.so" -x c /dev/null
done
