#!/usr/bin/env bash
# Makes R.java and the resource APK with Debian's aapt, and puts each unpacked AAR's classes.jar
# on the class path (Maven puts no AAR there). $1 is the build directory.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/aars"
res=(-S "$root/src/main/res")
packages=com.ralvovia.sgframelibrary:com.ll.libraryll
for file in "$target"/aar-files/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=":$pkg"
  stamp=$aar/.classes-unzipped
  if [ -f "$aar/classes.jar" ] && [ ! -f "$stamp" ]; then
    unzip -qo "$aar/classes.jar" -d "$target/classes"
    touch "$stamp"
  fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$packages"
