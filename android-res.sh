#!/bin/sh
# Unpacks the AARs that Maven resolved (list in target/aars.txt, written by
# dependency:build-classpath), puts their classes into target/classes, and runs
# Debian's aapt (v1) on the app's res/ plus every AAR's res/, writing:
#   target/generated-sources/r/**/R.java   (app R + one R per library package)
#   target/resources.ap_                   (binary resources for Robolectric)
#   target/test-classes/com/android/tools/test_config.properties
set -e
cd "$(dirname "$0")"
B=$PWD/target
rm -rf "$B/aar" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
RES="" PKGS=""
for aar in $(tr ':' ' ' < "$B/aars.txt"); do
  d="$B/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/classes"
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # rewrite what aapt2 accepts and aapt v1 rejects: <id name=".."/>, a format on an
    # android: attr, and a layout's @id/x reference ahead of the @+id/x that declares it
    find "$d/res" -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|"@id/|"@+id/|g' {} +
  fi
  # a library needs its own R class at run time when its R.txt is not empty
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "${PKGS#:}" \
  -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
PROPS
