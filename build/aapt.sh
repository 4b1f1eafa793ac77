#!/bin/sh
# Makes R (the app's, each library's that has its own, and the NIM UIKit's) and the resource
# package Robolectric loads, with Debian's aapt, from src/main/res and each unpacked AAR's res.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r
rm -rf "$out"; mkdir -p "$out"
res="-S src/main/res"
pkgs=com.netease.nim.uikit
for d in target/aar/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res \
  --extra-packages "$pkgs" -J "$out" -F target/resources.ap_
mkdir -p "$out/com/bravevo/remeet"
cat > "$out/com/bravevo/remeet/BuildConfig.java" <<'JAVA'
package com.bravevo.remeet;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.bravevo.remeet";
}
JAVA
