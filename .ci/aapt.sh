#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (<out>/classes) and builds
# the app's resources with aapt: R.java for the app and each library into <out>/generated-sources/r,
# the resource apk into <out>/pilgrimguide.ap_. Usage: aapt.sh <out dir>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
aars=$out/aar
[ -d "$aars" ] || aars=$root/target/aar
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-unpacked"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$root/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/pilgrimguide.ap_" --extra-packages "$extra"
