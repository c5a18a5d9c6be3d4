#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (classes onto target/classes) and links the
# app's resources with theirs through Debian's aapt into target/resources.ap_, generating the
# libraries' R classes for Compose. The committed R.java stays: res/values/public.xml pins its ids.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/aar-res" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

sres=()
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      rm -rf "$T/aar-res/$name" && cp -r "$dir/res" "$T/aar-res/$name"
      # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar
      find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>||g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$T/aar-res/$name" ]; then
    sres+=(-S "$T/aar-res/$name")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${sres[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/fenteno/oficial/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.fenteno.oficial
PROPS
