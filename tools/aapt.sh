#!/usr/bin/env bash
# aapt.sh MAIN_DIR AAR_RES_DIR FRAMEWORK_APK R_PACKAGES R_OUT APK_OUT TEST_CLASSES
# Debian's aapt makes R for com.velmevex.cbx, for each package in R_PACKAGES (colon-separated) and
# for each AAR that has resources, from MAIN_DIR/res and the AARs' res/, and the resource apk that
# Robolectric loads (named in com/android/tools/test_config.properties under TEST_CLASSES).
set -euo pipefail
main=$1 aars=$2 framework=$3 packages=$4 rout=$5 apk=$6 testout=$7
libres=()
for d in "$aars"/*/res; do libres+=(-S "$d"); done
packages="$packages:$(paste -sd: "$aars/packages.txt")"
rm -rf "$rout"; mkdir -p "$rout" "$(dirname "$apk")" "$testout/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${libres[@]}" \
  -I "$framework" -J "$rout" --extra-packages "${packages%:}" -F "$apk"
cat > "$testout/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.velmevex.cbx
PROPS
