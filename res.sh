#!/bin/bash
# Build step: puts the AARs' classes on the class path, compiles all resources with aapt and
# writes the config that tells Robolectric where the manifest and the resource table are.
set -e
cd "$(dirname "$0")"
T=target; rm -rf $T/res $T/r; mkdir -p $T/classes $T/r $T/test-classes/com/android/tools
S=(-S src/main/res); P=()
for a in $T/aar/*.aar; do
  d=$T/res/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] || continue
  find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; /android:lStar/d' {} +
  S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(printf '%s\n' "${P[@]}" | sort -u | paste -sd:) \
  -J $T/r -F $T/resources.ap_
rm -rf $T/r/com/example/romaniatvonline
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.romaniatvonline\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
