#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every aar dependency on the class
# path (javac cannot read an aar), then makes the R classes of the app and of each aar with
# resources with Debian's aapt, and the resource package Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
out=${1:-$base/target}
mkdir -p "$out/classes" "$out/aar-res" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work="$out/aar-res/$name"
  if [ ! -f "$work/.done" ]; then
    rm -rf "$work" && mkdir -p "$work"
    unzip -qo "$aar" -d "$work"
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$out/classes" >/dev/null 2>&1
    done
    if [ -d "$work/res" ]; then
      # aapt 1 rejects <id name="x"/> in values, and the API 29 framework lacks android:lStar.
      find "$work/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
    touch "$work/.done"
  fi
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    res_args+=(-S "$work/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
done

# Aars that only the tests use (Robolectric's androidx.test monitor) go on the test class path.
for aar in "$out"/test-aars/*.aar; do
  [ -f "$out/aars/$(basename "$aar")" ] && continue
  unzip -qqo "$aar" classes.jar -d "$out/test-aars/$(basename "$aar" .aar)"
  unzip -qqo "$out/test-aars/$(basename "$aar" .aar)/classes.jar" -x 'META-INF/*' -d "$out/test-classes" >/dev/null 2>&1
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=it.dt.elnetia.ui
PROPS
