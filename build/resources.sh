#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (as an APK bundles its libraries) and links
# the app's resources with every library's through Debian's aapt, writing R for each package.
set -euo pipefail
aars=$1 target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() packages=()
for archive in "$aars"/*.aar "$aars"/*.apklib; do
  name=$(basename "${archive%.*}")
  dir=$aars/$name/
  [ -d "$dir" ] || unzip -qo "$archive" -d "$dir"
  case $name in monitor|espresso-idling-resource) out=$target/test-classes ;; *) out=$target/classes ;; esac
  # viewpagerindicator's apklib bundles an old support-v4 jar that would hide support 27's classes
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && [ "${jar##*/}" != android-support-v4.jar ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$out"
  done
  [ "$out" = "$target/classes" ] || continue
  [ -d "${dir}res" ] && res+=(-S "${dir}res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
