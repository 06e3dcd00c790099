#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), puts the OpenNLP models
# into raw resources, runs Debian's aapt to make R and the resource apk, and writes Robolectric's
# test_config.properties. Called by the pom (antrun) in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/gen-res $T/generated-sources/r
mkdir -p $T/assets $T/aar $T/gen-res/raw $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
pkgs=() ; resdirs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 can't read <id name=".."/> in values, nor android: attrs re-declared with a format.
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cp $T/models/en-pos-maxent.bin $T/gen-res/raw/en_pos_maxent.bin
cp $T/models/en-chunker.bin $T/gen-res/raw/en_chunker.bin
extra=$(printf '%s\n' "${pkgs[@]}" androidx.databinding.library | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S $T/gen-res "${resdirs[@]}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.converstory
P
