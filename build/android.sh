#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven puts no AAR on a class path, so this unpacks each AAR's
# jars (test-only AARs into test-classes), links src/main/res with the AARs' res through Debian's
# aapt, gives each library package a copy of the linked R, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/x" "$t/gen" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/gen" "$t/generated-sources/r" "$t/classes" "$t/test-classes" "$t/assets" \
  "$t/robolectric-config/com/android/tools"
res=() packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  dir=$t/aar/x/$(basename "$aar" .aar) out=$t/classes
  [ -d "$dir" ] && continue
  [[ "$aar" == "$t/aar/test/"* ]] && out=$t/test-classes
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$t/classes" ] || continue
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  # a library whose classes read its own R gets a copy of the linked one
  if unzip -p "$dir/classes.jar" | grep -aF "${package//.//}/R\$" > /dev/null; then packages+=("$package"); fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # Debian's aapt rejects the <id name=".."/> tag
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/gen" -F "$t/komuter.ap_"
for package in "${packages[@]}"; do
  mkdir -p "$t/generated-sources/r/${package//.//}"
  sed "s/^package me\.lannolio\.komuter;/package $package;/" "$t/gen/me/lannolio/komuter/R.java" > "$t/generated-sources/r/${package//.//}/R.java"
done
cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/komuter.ap_
android_custom_package=me.lannolio.komuter
PROPS
