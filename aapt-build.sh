#!/usr/bin/env bash
# Usage: aapt-build.sh <basedir> <r-package> [excluded sources]. Run after dependency:copy-dependencies put the AARs in target/aar/.
# Copies src/main/java into target/included-sources less the pom's excluded.sources, then makes R with aapt.
set -euo pipefail
B="$1"; RPKG="$2"; EXCLUDED="${3:-}"; T="$B/target"; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/included-sources"; cp -r "$B/src/main/java" "$T/included-sources"
for f in $EXCLUDED; do rm -f "$T/included-sources/$f"; done
# stand-ins for outside code that can't be had (stubs/README.md) compile beside the app's sources
[ -d "$B/stubs/java" ] && cp -r "$B/stubs/java/." "$T/included-sources/"
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
S_ARGS=(-S "$B/src/main/res"); PKGS=()
for a in "$T"/aar/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" 
  if [ -d "$d/res" ]; then
    # aapt v1 + API 29 framework cannot link android:lStar (API 31, in core>=1.7 ColorStateListItem).
    # Swap it for a local attr of the same R field name (ColorStateListItem_android_lStar), which core's code reads.
    { grep -rl 'name="android:lStar"' "$d/res" || true; } | xargs -r sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' 
    # aapt2-only syntax: <id name="x"/> -> <item type="id" name="x"/>
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    # aapt v1 rejects <dimen>30%</dimen>; the <item type="dimen"> form is accepted
    sed -i -E 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    # aapt v1 needs ids declared before use: turn @id/ into @+id/ outside values/
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # material uses ConstraintLayout 2.x attributes; Central only has constraintlayout 1.1.3
    { grep -rlE 'app:(barrierMargin|flow_)' "$d/res" || true; } | xargs -r sed -i -E '/app:(barrierMargin|flow_)/d'
    # resource dirs for API > 29 reference framework resources that framework-res.apk (API 29) lacks: drop them
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    # aapt2-only <macro> (material >= 1.7?): inline each @macro/NAME with its value, drop the <macro> lines
    if grep -q '<macro ' "$d"/res/values/values.xml 2>/dev/null; then
      grep -o '<macro name="[^"]*">[^<]*</macro>' "$d/res/values/values.xml" \
        | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$d/macros.sed"
      sed -i '/<macro name=/d' "$d/res/values/values.xml"
      find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" {} +
    fi
    S_ARGS+=(-S "$d/res")
  fi
  [ -f "$d/AndroidManifest.xml" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$RPKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${S_ARGS[@]}" $( [ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets" ) -I "$FW" \
  -J "$T/generated-sources/aapt" --custom-package "$RPKG" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$RPKG
P
