#!/usr/bin/env bash
# Makes com.selnorix.R (and an R for each library that has resources) and the resources apk
# with Debian's aapt, and the test_config.properties through which Robolectric reads them.
set -e
cd "$(dirname "$0")"
main=$(cd ../src/main && pwd)
out=${1:-$PWD/target}
libs=(); pkgs=(); assets=()
for d in ../libs/target/unpacked/*; do
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    libs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  # AAR assets go into the apk too (materialdatetimepicker's pickers load their font from them)
  if [ -n "$(find "$d/assets" -type f 2>/dev/null | head -1)" ]; then assets+=(-A "$d/assets"); fi
done
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${libs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/selnorix-res.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# com.selnorix.Manifest is in src; drop the Manifest.java files that aapt writes.
find "$out/generated-sources/r" -name Manifest.java -delete
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selnorix\n' \
  "$out/selnorix-res.apk" "$main/AndroidManifest.xml" > "$out/test-config/com/android/tools/test_config.properties"
