#!/bin/sh
# Makes R for the app and every AAR package, and the resource apk (with assets) Robolectric loads.
# usage: aapt.sh <basedir>
set -e
B=${1:-.}; T=$B/target
mkdir -p $T/generated-sources/r $T/aapt
# aapt1 rejects a format= on an android: attr inside declare-styleable (aapt2 ignores it)
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' {} +
RES="-S $B/src/main/res"; PKGS=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="${PKGS:+$PKGS:}$p"
done
aapt package -f -m --auto-add-overlay \
  -M $B/src/main/AndroidManifest.xml $RES -A $B/src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" \
  -J $T/generated-sources/r \
  -F $T/aapt/resources.ap_ \
  --output-text-symbols $T/aapt
