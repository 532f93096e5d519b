#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar, puts their classes on the class path
# ($1/classes), and runs Debian's aapt over the app's res and every AAR's res to make R.
set -euo pipefail
out=$1; base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/unpacked" "$out/generated-sources/r"
resdirs=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  d="$out/unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
    if [ -d "$d/res" ]; then
      # aapt 1 rejects three things newer AARs hold: <id name=.../> in values, a format on an
      # android: attr, and @id/ references in layouts
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$out/classes" && unzip -qqo "$j" -x "META-INF/*"); fi
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -f "$out/resources.ap_"
aapt package -f -m --auto-add-overlay --non-constant-id -J "$out/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$fw" --extra-packages "$extra" -F "$out/resources.ap_" 2>&1 \
  | grep -v -E 'warning|^\s*$' || true
test -f "$out/resources.ap_"
mkdir -p "$out/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=it.htg.ribalta\n' \
  "$out/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$out/classes/com/android/tools/test_config.properties"
