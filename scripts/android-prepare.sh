#!/bin/bash
# Run by Maven (generate-sources). Puts the classes of the AndroidX libraries copied to
# target/android-libs/{main,test} into target/classes and target/test-classes, compiles the app's and
# the libraries' resources with aapt v1 into target/resources.ap_ (app ids pinned by res/values/public.xml),
# writes the libraries' R classes and the config that points Robolectric at the compiled resources.
set -euo pipefail
shopt -s nullglob
T=target
unpack() { # $1 = folder of .aar/.jar files, $2 = classes folder
  mkdir -p "$2"
  for f in "$1"/*.jar; do unzip -qo "$f" -d "$2"; done
  for f in "$1"/*.aar; do
    d="${f%.aar}"; rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  done
  rm -rf "$2/module-info.class" "$2/META-INF/versions"   # a directory on the class path is no JPMS module
}
unpack $T/android-libs/main $T/classes
unpack $T/android-libs/test $T/test-classes

res=(); pkgs=()
for d in $T/android-libs/main/*/; do
  [ -d "$d/res" ] || continue
  # aapt v1 does not know aapt2's <id name="x"/> shorthand, nor android:lStar (API 31); a local attr
  # android_lStar keeps the field R.styleable.ColorStateListItem_android_lStar that androidx.core reads.
  sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$d"/res/values*/*.xml
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/aapt $T/generated-sources/r
# Robolectric reads the manifest compiled into the resource APK. aapt v1 knows the attributes of API 29 only (foregroundServiceType has no "microphone" there).
# (A manifest without package= - namespace set in Gradle - gets it added.)
PKG=com.example.agent_client
sed -E -e 's/ android:(dataExtractionRules|enableOnBackInvokedCallback|foregroundServiceType)="[^"]*"//' src/main/AndroidManifest.xml \
  | { if grep -q 'package=' src/main/AndroidManifest.xml; then cat; else sed "s/<manifest /<manifest package=\"$PKG\" /"; fi; } \
  > $T/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/aapt/AndroidManifest.xml --min-sdk-version 24 --target-sdk-version 35 \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
rm $T/generated-sources/r/${PKG//.//}/R.java   # the app's R.java is committed

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
PROPS
