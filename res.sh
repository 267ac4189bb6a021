#!/usr/bin/env bash
# Run by Maven before javac: unpacks the AARs that the dependency plugin copied to target/aar, puts their classes
# in target/classes, links their res/ and src/main/res with Debian's aapt into target/resources.ap_ (R.java stays
# hand-written; aapt writes the libraries' R classes) and tells Robolectric where that apk and the manifest are.
set -e
t=target
rm -rf $t/lib $t/r
mkdir -p $t/lib $t/classes $t/r $t/test-classes/com/android/tools
S=() P=()
for a in $t/aar/*.aar; do
  d=$t/lib/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/classes
  P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  [ -d $d/res/values ] || continue
  # aapt v1 reads no <id/> element and no format on an android: attr, and wants ids declared before layouts use them
  sed -i -E 's/<id /<item type="id" /g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' $d/res/values/*.xml
  awk 'BEGIN {print "<resources>"} $2 == "id" {print "<item type=\"id\" name=\"" $3 "\"/>"} END {print "</resources>"}' \
    $d/R.txt > $d/res/values/r_ids.xml
  S+=(-S $d/res)
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" -S src/main/res -F $t/resources.ap_ -J $t/r \
  --custom-package ${P[0]} --extra-packages $(IFS=:; echo "${P[*]:1}")
javac -nowarn -d $t/classes $(find $t/r -name R.java)
printf '%s\n' "android_resource_apk=$PWD/$t/resources.ap_" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  android_custom_package=com.evrebex.studywithgurpal5 > $t/test-classes/com/android/tools/test_config.properties
