#!/usr/bin/env bash
# Build step run by the pom: unpacks each AAR that maven-dependency-plugin copied to $1/aar,
# puts its classes into $1/classes and hands its res/ and package to aapt, which writes R for
# the app and every AAR package to $2 and the resource package $1/resources.ap_ that
# Robolectric loads.
set -euo pipefail
target=$1 r=$2
mkdir -p "$target/classes" "$r"
res=() packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
