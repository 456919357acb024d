#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go where javac and the tests
# see them, their resources go with the app's through aapt, which writes R for the app and for each
# library package, and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen $T/classes $T/test-libs $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    out=$T/classes
    case $(basename "$aar") in androidx.test.*) out=$T/test-libs ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages "$extra" -F $T/res.apk
# The committed src/main/java/.../Manifest.java is this file's twin.
rm -f $T/gen/ir/zenreria/contactspro/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=ir.zenreria.contactspro
PROPS
