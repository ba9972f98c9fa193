#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes beside the
# app's, and runs aapt over the app's and the libraries' resources to make R and resources.ap_.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r
extra=""; res=""
for f in $t/aars/*.aar; do
  n=$t/aar/$(basename "$f" .aar)
  unzip -q -o "$f" classes.jar 'res/*' AndroidManifest.xml -d "$n" 2>/dev/null || true
  [ -f "$n/classes.jar" ] && unzip -q -o "$n/classes.jar" -d $t/classes
  if [ -d "$n/res" ]; then
    # aapt 1 knows <item type="id"/> but not the short <id/>
    find "$n/res" -name "*.xml" -path "*/values*" -exec sed -i -E 's%<id name="([^"]*)"\s*/>%<item type="id" name="\1"/>%g' {} +
    res="$res -S $n/res"
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${extra#:}" \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.bralenex.namaeAndroid
EOP
