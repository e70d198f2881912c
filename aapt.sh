#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path, links src/main/res with theirs through Debian's
# aapt into R and target/app.ap_, and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
  case $(basename "$d") in monitor-*|espresso-*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  mkdir -p "$dest"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# The push module's demo screen imports its own R.
pkgs+=(com.sydefen.testing)
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -A src/main/assets --rename-manifest-package org.brinovio.anplayer \
  --extra-packages "$extra:org.brinovio.anplayer" -J "$T/generated-sources/r" -F "$T/app.ap_"
# Robolectric reads the manifest as the device would: under the application id, class names in full.
sed -e 's/package="com.brinovio.eapilpanorama"/package="org.brinovio.anplayer"/' \
    -e 's/android:name="\./android:name="com.brinovio.eapilpanorama./g' \
    src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.brinovio.eapilpanorama
PROPS
