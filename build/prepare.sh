#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes where javac and surefire see
# them, and makes R and the resource package with Debian's aapt (see ../shared/BUILD.md).
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aars target/classes target/generated-sources/r
res=(); pkgs=()
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets --custom-package com.v1.v1golf2.library --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
# The pro (instructor) app, package com.v1.v1pro: the same resources under its manifest, for the tests that
# run as that app (ProTestRunner).
mkdir -p target/pro
perl -pe 's/com\.v1\.v1golf2(?!\.library\.[A-Z])/com.v1.v1pro/g' src/main/AndroidManifest.xml > target/pro/AndroidManifest.xml
aapt package -f --auto-add-overlay -M target/pro/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources-pro.ap_
