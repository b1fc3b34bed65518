#!/usr/bin/env bash
# Build helper run by pom.xml in generate-sources. $1: the AARs, in Maven's order; $2: jetifier's
# class path. Puts each AAR's classes into target/classes (the compile and test class paths), has
# aapt make R for the app and each library package and the resource APK that Robolectric loads,
# and builds the xwalkcore native stand-in.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/native $t/test-classes/com/android/tools
res=() packages=()
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  dir=$t/aar/$(basename "$aar" .aar)
  case $aar in
    # built on the old support library: rewritten to AndroidX
    */ratingdialog-*) java -cp "$2" build/Jetify.java "$aar" "$dir.aar"; aar=$dir.aar ;;
  esac
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $t/classes; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.apk
gcc -shared -fPIC -o $t/native/libxwalkcore.so stubs/xwalkcore.c
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.aldara.minigames
END
