#!/bin/bash
# Run by the pom: puts the AARs' classes beside the app's; Debian's aapt makes R and the resources.
set -e
cd target
mkdir -p classes generated-sources/r test-classes/com/android/tools
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
IFS=:
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages[*]}" \
    -m -J generated-sources/r -F resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.bravivio.Xiancaiwang\n' \
    "$PWD/resources.apk" "$PWD/../src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
