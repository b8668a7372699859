#!/usr/bin/env bash
# Run by Maven (pom.xml) in generate-sources: unpacks the AARs that target/aar holds, makes R with
# Debian's aapt for the app and each AAR's package, and tells Robolectric where the resources are.
set -eu
cd "$(dirname "$0")"
top=$PWD
cd target
res=() pkgs=()
mkdir -p aar-x classes test-classes generated-sources/r test-classes/com/android/tools
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # androidx.test comes with Robolectric and is needed by the tests alone.
    case $aar in aar/androidx.*) out=test-classes ;; *) out=classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/app.ap_" "$top/src/main/AndroidManifest.xml" \
    > test-classes/com/android/tools/test_config.properties
