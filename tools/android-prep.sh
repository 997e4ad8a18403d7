#!/usr/bin/env bash
# Android build step for the Maven-only chain (run by exec-maven-plugin in generate-sources).
#  1. explode every AAR that maven-dependency-plugin copied to target/aar/{main,all}
#  2. unzip each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  3. aapt (v1, Debian) -> R.java for the app, the extra packages and every AAR package,
#     plus a resource APK (resources.arsc + compiled XML + assets) for Robolectric
#     (the manifest package is the application id; --custom-package puts R where the code imports it)
#  4. write com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Usage: android-prep.sh <project.basedir> <project.build.directory>
set -euo pipefail

BASE=$(cd "${1:?basedir}" && pwd)
OUT=$(mkdir -p "${2:?build dir}" && cd "$2" && pwd)
APP_PKG=eu.dalbetix.app.portal
EXTRA_PKGS=eu.dalbetix.sdk:eu.dalbetix.sdk.internal
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

EXPLODED=$OUT/aar/exploded
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
rm -rf "$EXPLODED" "$GEN" "$OUT/android"
mkdir -p "$EXPLODED" "$GEN" "$OUT/android" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=() asset_args=() pkgs=()
shopt -s nullglob
for aar in "$OUT"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -e "$OUT/aar/main/$name.aar" ]; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$OUT/classes" ] || continue          # test-only AARs: classes only
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  # library code references <its package>.R: generate it unless the AAR declares no resources
  if [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets" "${asset_args[@]}")
extra=$(printf '%s\n' "${EXTRA_PKGS//:/$'\n'}" "${pkgs[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd:)

# -S order = precedence (first wins): the app's res, then the AARs'.
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  -m -J "$GEN" --custom-package "$APP_PKG" --extra-packages "$extra" \
  -F "$APK"
# Manifest.java is checked in (src/main/java): drop the copy that aapt writes for the <permission>
find "$GEN" -name Manifest.java -delete

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-prep: $(ls "$OUT"/aar/all/*.aar | wc -l) AARs, R for $APP_PKG + $(tr ':' '\n' <<<"$extra" | wc -l) packages, $APK"
