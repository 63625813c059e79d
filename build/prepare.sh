#!/bin/bash
# Run by Maven (generate-sources), from the project root, with the JDK's home as $1.
# 1. unzips the AARs' classes (copied by maven-dependency-plugin) into the class folders;
# 2. aapt: R.java for the app and each AAR package with resources, and the resource apk;
# 3. com/android/tools/test_config.properties for Robolectric;
# 4. gcc: the JNI library native-lib into target/native.
set -euo pipefail
JH=$1; T=$PWD/target; X=$T/aar/x
rm -rf "$X" "$T/generated-sources/r"; mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # $1 aar, $2 class folder
  local d=$X/$(basename "$1" .aar)
  unzip -qo "$1" classes.jar 'libs/*.jar' AndroidManifest.xml R.txt 'res/*' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
RES=(); PKGS=()
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"; d=$X/$(basename "$a" .aar)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes"; done

M=$PWD/src/main/AndroidManifest.xml; APK=$T/app-resources.apk
ARGS=(); [ -d src/main/res ] && ARGS+=(-S src/main/res); [ -d src/main/assets ] && ARGS+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M "$M" "${ARGS[@]}" "${RES[@]}" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$APK"

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=dev.andro.photoedge.lwp\n' \
  "$M" "$APK" > "$T/test-classes/com/android/tools/test_config.properties"

INC=$JH/include; [ -d "$INC" ] || INC=$JH/../include
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$INC" -I"$INC/linux" src/main/cpp/native-lib.c -o "$T/native/libnative-lib.so"
