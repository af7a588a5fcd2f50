#!/usr/bin/env bash
# Run by Maven in generate-sources. Args: <basedir> <app package>
# 1. unpacks every AAR copied by maven-dependency-plugin (target/aar/main, target/aar/test)
#    and merges all classes.jar (+ libs/*.jar) into target/aar-classes.jar
# 2. copies+patches library res/ for Debian aapt v1, runs aapt: R.java for app + all library packages, resources.ap_
# 3. writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); PKG="$2"
T="$BASE/target"
AAPT="${AAPT:-aapt}"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APPRES="$BASE/src/main/res"
GEN="$T/generated-sources/r"
U="$T/aar-unpacked"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "${JAR:-jar}" xf "$1"); fi; }

STAGE="$T/aar-classes-staging"
rm -rf "$U" "$GEN" "$STAGE"; mkdir -p "$U" "$GEN" "$STAGE" "$T/test-classes/com/android/tools"
RES_ARGS=(); PKGS=()
for scope in main test; do
  for aar in "$T"/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
    d="$U/$name"; mkdir -p "$d"; unz "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$STAGE"; done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 fixes: <id name=".."/> (aapt2 syntax) -> <item type="id" .../>;
      # format= on android: attrs inside declare-styleable -> "already been defined" in aapt v1
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      RES_ARGS+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# All AAR classes (main + test scope) go into ONE jar, put on kotlinc's classpath and surefire's.
rm -f "$STAGE/META-INF/MANIFEST.MF" "$T/aar-classes.jar"
"${JAR:-jar}" cf "$T/aar-classes.jar" -C "$STAGE" .
EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APPRES" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "gen-res: ${#PKGS[@]} library R packages, $(( ${#RES_ARGS[@]} / 2 )) library res dirs"
