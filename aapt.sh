#!/bin/sh
# Usage: sh aapt.sh AAR...   (run by maven-antrun-plugin from the project directory)
# Unpacks each AAR, puts its classes on the class path (target/classes) and links
# src/main/res + every AAR's res/ with aapt into target/app.ap_ plus R.java files.
set -e
apk=target/app.ap_
# Up to date? (nothing in pom.xml, this script, tools/, the manifest, res/ or assets/ newer than the apk)
[ -f $apk ] && [ -z "$(find pom.xml aapt.sh tools src/main/AndroidManifest.xml src/main/res $(ls -d src/main/assets 2>/dev/null) -newer $apk)" ] && exit 0
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res= pkgs= assets=
for aar; do
  # support-library-based AARs listed in $JETIFY (artifactIds) are rewritten to androidx first
  for a in $JETIFY; do case "$(basename "$aar")" in "$a"-[0-9]*.aar)
    mkdir -p target/jetified
    java -cp "$JETIFIER_CP" tools/Jetify.java "$aar" "target/jetified/$(basename "$aar")"
    aar="target/jetified/$(basename "$aar")";;
  esac; done
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  # a library whose R.txt is not empty needs its own R class (androidx.appcompat.R, ...)
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
  # AAR assets (MaterialDrawer's font) go into the apk too
  if [ -n "$(find "$d/assets" -type f 2>/dev/null | head -1)" ]; then assets="$assets -A $d/assets"; fi
done
if [ -d src/main/assets ]; then assets="-A src/main/assets $assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J target/generated-sources/r -F $apk
