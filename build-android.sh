#!/usr/bin/env bash
# Android build steps Maven can't do: unpack the AARs' classes onto the class paths, make R and the
# resource package with Debian's aapt, and tell Robolectric where they are.
# Usage: build-android.sh <build dir>   (run by Maven in generate-sources)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/target}; mkdir -p "$out"; out=$(cd "$out" && pwd)
aars=$out/aars
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-res"

res_args=()
packages=()
for aar in "$aars"/compile/*.aar "$aars"/test/*.aar; do
  [ -f "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  name=$(basename "$aar" .aar)
  dir=$out/aar-res/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit 11: the jar had no META-INF to leave out
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ "$scope" = compile ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$here/src/main/assets" ] && assets=(-A "$here/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$here/src/main/AndroidManifest.xml" \
  -S "$here/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${assets[@]}" \
  -F "$out/resources.ap_" -J "$out/generated-sources/r" \
  ${extra:+--extra-packages "$extra"}

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=com.vallerix.proj
EOF
