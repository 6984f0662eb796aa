#!/bin/bash
# Compiles the app's resources with the AARs' res/ into target/resources.ap_ and writes the
# R classes aapt makes; puts each AAR's classes.jar into target/classes and tells Robolectric
# where the resources are; the test-only AARs' classes go into target/test-classes. Usage: build/aapt.sh <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
[ -d src/main/assets ] && res+=(-A src/main/assets)
packages=fenrelia.library:fenrelia.iconGeneratorEngine
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    if [ ! "$aar" -nt "$file" ]; then
        rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "$file")
        # aapt 1 reads ids as <item type="id">, not as the newer <id> tag
        [ -d "$aar/res/values" ] && sed -i 's/<id name=/<item type="id" name=/g' "$aar"/res/values/*.xml
    fi
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    fi
done
for file in "$target"/test-aars/*.aar; do
    (cd "$target/test-classes" && jar xf "$file" classes.jar && jar xf classes.jar && rm classes.jar)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$1" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=fenrelia.sltheme.miui.transparent
PROPS
