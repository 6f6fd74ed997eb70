#!/usr/bin/env bash
# unpack-aars.sh AARS_DIR CLASSES_DIR RES_DIR
# Each AAR's classes.jar (and libs/*.jar) goes into CLASSES_DIR; its res/ into RES_DIR/<name>/res,
# and its package name onto RES_DIR/packages.txt, so that aapt can make its R class.
set -euo pipefail
aars=$1 classes=$2 res=$3
rm -rf "$res"; mkdir -p "$classes" "$res"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$tmp"/*; unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "$res/$name"; cp -r "$tmp/res" "$res/$name/"
    # aapt 1 knows <item type="id"> but not the newer <id> tag
    find "$res/$name/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$res/packages.txt"
  fi
done
touch "$res/packages.txt"; rm -f "$classes/META-INF/MANIFEST.MF"
