#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied by maven-dependency-plugin into target/aars), puts their
# classes on the class path (target/classes), and runs Debian's aapt over the app's resources and
# the AARs' resources to make R and resources.ap_. Writes the test_config.properties through which
# Robolectric finds the manifest, the resources and the assets.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
classes=$target/classes
mkdir -p "$unpacked" "$gen" "$classes" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
while IFS= read -r aar; do
  # group path in the name: android.arch.core and android.arch.lifecycle both ship runtime-1.1.1
  rel=${aar#"$aars"/}; name=$(dirname "$(dirname "$rel")" | tr / .)-$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*' 'module-info.class' >/dev/null 2>&1 || [ $? -eq 11 ]
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done < <(find "$aars" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=cn.ixdemex.datarecovery
PROPS
