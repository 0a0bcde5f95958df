#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class paths, compiles the resources with aapt into R
# and target/resources.ap_, and tells Robolectric where the manifest and that APK are.
set -euo pipefail
cd "$(dirname "$0")"
target="$PWD/target"
manifest="$PWD/src/main/AndroidManifest.xml"

unpack() { # $1: folder of copied AARs, $2: where their classes go
    find "$1" -name '*.aar' 2>/dev/null | while read -r aar; do
        rm -rf "${aar%.aar}"
        unzip -q -o "$aar" -d "${aar%.aar}"
        for jar in "${aar%.aar}"/classes.jar "${aar%.aar}"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res=(-S src/main/res)
packages=()
for dir in $(find "$target/aar/main" -name AndroidManifest.xml -printf '%h\n' | sort); do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.valrovel.camclientes
EOF
