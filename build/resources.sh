#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# then lets Debian's aapt compile the app's and the AARs' resources into R.java and a resource apk.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$target/aar/res" "$gen"

res_args=(-S "$base/src/main/res")
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    out=$target/aar/res/$name
    if [ ! -d "$out" ]; then
        mkdir -p "$out"
        unzip -q -o "$aar" 'classes.jar' 'res/*' -d "$out" 2>/dev/null || true
        dest=$target/test-classes
        [ -f "$target/aar/main/$name.aar" ] && dest=$target/classes
        [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest"
    fi
    if [ -f "$target/aar/main/$name.aar" ] && [ -d "$out/res" ]; then
        res_args+=(-S "$out/res")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$gen" \
    --extra-packages androidx.appcompat:androidx.coordinatorlayout:androidx.recyclerview \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alronor.temperature310
EOF
