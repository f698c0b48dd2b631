#!/usr/bin/env bash
# Unpacks the project's AAR dependencies and links all resources with Debian's aapt (v1).
#   $1 = file written by dependency:build-classpath (includeTypes=aar), ':'-separated, Maven order
#   $2 = build directory (target)    $3 = app package (its aapt R.java is dropped: R.java is hand-written)
# Produces: $2/classes/**            AAR classes.jar contents (so javac and surefire see them)
#           $2/generated-sources/aapt  R.java of every library package (not of the app package)
#           $2/resources.ap_          the resource APK Robolectric loads (android_resource_apk)
set -euo pipefail
list=$1; out=$2; app_pkg=$3
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

aars=$out/aar; gen=$out/generated-sources/aapt; classes=$out/classes
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$classes"

res_args=(); pkgs=()
IFS=: read -r -a files < "$list" || true
for f in "${files[@]}"; do
  [[ $f == *.aar ]] || continue
  d=$aars/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only shorthand <id name="x"/> (savedstate 1.1.0 and later libraries) -> aapt 1's <item type="id" .../>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # an empty R.txt means the library's code uses no R class: no need to generate one
  if [ -n "$p" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# App res first: with several -S, aapt 1 gives precedence left to right; --auto-add-overlay
# lets the library dirs add new resources; --extra-packages writes one R per library package.
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"

rm -f "$gen/${app_pkg//.//}/R.java"   # the app's own R.java is hand-written in src/main/java
