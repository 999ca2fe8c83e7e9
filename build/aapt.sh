#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, links res/ with every unpacked AAR's res/ into R.java files and the resource package that
# Robolectric reads; puts each AAR's classes.jar into target/classes for compiling and testing.
set -euo pipefail
target=${1:-target}
mkdir -p $target/aar $target/classes $target/generated-sources/r $target/test-classes/com/android/tools
args=() pkgs=()
for aar in $target/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $target/classes
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $target/generated-sources/r -F $target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $target && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=welvitia.rheims.bible
PROPS
