#!/usr/bin/env bash
# Debian's aapt (v1) links the app's res with every AAR's res against the API 34 framework resources and
# writes R.java for the manifest package, the AAR packages and the packages the code imports R from,
# plus target/resources.ap_, which Robolectric reads.
set -euo pipefail
main="$1"; target="$2"; libs="$3"
code_pkgs="com.elvino.transfer:com.player.ui:com.elvino.transfer.feature.player.base:com.elvino.transfer.feature.feedback:com.elvino.transfer.feature.tvcast:com.elvino.transfer.feature.translate:com.elvino.transfer.library.base:com.valvatec.base:com.google.android.exoplayer.ext.feature:com.google.android.exoplayer.ext.library:skin.support"
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
res_args=(-S "$main/res")
while IFS= read -r d; do res_args+=(-S "$d"); done < "$libs/aar-res.list"
[ -d "$main/assets" ] && res_args+=(-A "$main/assets")
pkgs="$(paste -sd: "$libs/aar-packages.list"):$code_pkgs"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$target/aapt/android-all-res.jar" -J "$gen" -F "$target/resources.ap_" --extra-packages "$pkgs"
