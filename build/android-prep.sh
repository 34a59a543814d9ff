#!/usr/bin/env bash
# Called by the pom (antrun, generate-sources) after maven-dependency-plugin copied the AARs:
#  1. unpacks every AAR in target/aars/{main,test}/*.aar into target/aars/{main,test}/<name>/
#  2. explodes each classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes)
#  3. runs Debian's aapt (v1) on app res + every main AAR's res -> R.java for APP_PACKAGE and for
#     each AAR's package, resources.ap_ for Robolectric, com/android/tools/test_config.properties.
# Usage: android-prep.sh <project basedir> <build dir (target)> <path to the JDK's jar tool>
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
APP_PKG=com.assistivetouch.backspace.back.button
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "android-prep.sh: installing aapt android-framework-res" >&2
    apt-get install -y -q aapt android-framework-res >/dev/null 2>&1 \
      || { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
  else
    echo "android-prep.sh: need 'apt-get install aapt android-framework-res'" >&2; exit 1
  fi
fi

JAR=${3:-jar}
extract() {  # $1 = zip file, $2 = destination dir; unzip is faster than starting a JVM for 'jar xf'
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

unpack_aars() {  # $1 = dir holding *.aar, $2 = class output dir
  local dir=$1 classes=$2 aar d j
  mkdir -p "$classes"
  shopt -s nullglob
  for aar in "$dir"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    extract "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$classes"
    done
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
  shopt -u nullglob
}
unpack_aars "$OUT/aars/main" "$OUT/classes"
unpack_aars "$OUT/aars/test" "$OUT/test-classes"

AARS="$OUT/aars/main"
RDIR="$OUT/generated-sources/r"
CFG="$OUT/generated-test-resources/robolectric/com/android/tools"
rm -rf "$RDIR"; mkdir -p "$RDIR" "$CFG"

res_args=(-S "$BASE/src/main/res")
pkgs=()
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done < <(find "$AARS" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$RDIR" \
  --custom-package "$APP_PKG" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$OUT/resources.ap_"
  [ -d "$BASE/src/main/assets" ] && echo "android_merged_assets=$BASE/src/main/assets"
  echo "android_custom_package=$APP_PKG"
} > "$CFG/test_config.properties"
