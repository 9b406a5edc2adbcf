#!/usr/bin/env bash
# Makes Maven's AARs usable without an Android SDK (run by exec-maven-plugin in generate-sources):
#  1. unpacks each AAR (paths listed in class-path order by dependency:build-classpath) into target/aar/<name>/
#  2. unzips its classes.jar + libs/*.jar into target/classes (main AARs) or target/test-classes (test-only AARs),
#     so javac, kotlinc and surefire all see them with no further class-path configuration
#  3. runs Debian's aapt (v1) on src/main/res + every AAR's res: R.java for the app package, the extra own
#     packages and every library package that has resources, plus target/resources.ap_ (what Robolectric loads).
# Usage: SERVER_URL=<stand-in url> android-res.sh <basedir> <build-dir> <framework-res.apk> <extra own packages, ':'-separated>
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3; EXTRA=${4:-}
MAIN_LIST=$OUT/aar-main.txt; TEST_LIST=$OUT/aar-test.txt
MANIFEST=$BASE/src/main/AndroidManifest.xml
STAMP=$OUT/android-res.stamp
# the manifest of the resource apk that the tests and the start run: the app's, with the server setting
# pointed at the stand-in (this apk is only for Robolectric)
mkdir -p "$OUT/test-manifest"
sed "s#android:name=\"SERVER_URL\" android:value=\"[^\"]*\"#android:name=\"SERVER_URL\" android:value=\"${SERVER_URL:-}\"#" \
  "$MANIFEST" > "$OUT/test-manifest/new.xml"
cmp -s "$OUT/test-manifest/new.xml" "$OUT/test-manifest/AndroidManifest.xml" || rm -f "$STAMP"
mv "$OUT/test-manifest/new.xml" "$OUT/test-manifest/AndroidManifest.xml"
INPUTS=("$MANIFEST" "$BASE/pom.xml" "$0" "$BASE/src/main/res" "$MAIN_LIST" "$TEST_LIST" "$BASE/stubs/java")
[[ -d $BASE/src/main/assets ]] && INPUTS+=("$BASE/src/main/assets")
# up to date? (no input newer than the stamp, outputs present)
if [[ -f $STAMP && -f $OUT/resources.ap_ && -f $OUT/classes/.aar-classes.lst ]] && \
   [[ -z $(find "${INPUTS[@]}" -newer "$STAMP" -print -quit) ]]; then
  exit 0
fi
AARS=$OUT/aar; mkdir -p "$AARS" "$OUT/classes" "$OUT/test-classes"
# forget the AAR classes of the previous run (a changed version must not leave stale classes behind)
for d in "$OUT/classes" "$OUT/test-classes"; do
  if [[ -f $d/.aar-classes.lst ]]; then (cd "$d" && xargs -d '\n' rm -f < .aar-classes.lst); rm -f "$d/.aar-classes.lst"; fi
done
# a served class that a stand-in in stubs/java replaces (a service that can't be had here) stays out: one copy builds
STUBBED=$(cd "$BASE/stubs/java" && find . -name '*.java' | sed -e 's#^\./##' -e 's#\.java$#.class#')
split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # build-classpath writes one ':'-separated line, no newline
unpack() {  # $1 = .aar file, $2 = where its classes go; prints the unpacked dir
  local aar=$1 dest=$2 dir j; dir=$AARS/$(basename "$aar" .aar)
  if [[ ! -d $dir || $aar -nt $dir ]]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # newer AGP writes two forms aapt v1 rejects; rewrite them to what they mean:
    #   <id name="x"/>                                   -> <item type="id" name="x"/>
    #   <attr format="f" name="android:x"/> (styleable re-declaring a framework attr's format) -> <attr name="android:x"/>
    if [[ -d $dir/res ]]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [[ -f $j ]]; then
      mapfile -t out < <(unzip -Z1 "$j" | grep -xF "$STUBBED" || true)
      unzip -q -o "$j" -d "$dest" ${out[@]:+-x "${out[@]}"}
      unzip -Z1 "$j" | grep -v '/$' | grep -vxF "$STUBBED" >> "$dest/.aar-classes.lst" || true
    fi
  done
  rm -f "$dest/module-info.class"
  echo "$dir"
}
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
[[ -n $EXTRA ]] && PKGS+=(${EXTRA//:/ })
touch "$OUT/classes/.aar-classes.lst" "$OUT/test-classes/.aar-classes.lst"
while read -r aar; do
  dir=$(unpack "$aar" "$OUT/classes")
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    RES_ARGS+=(-S "$dir/res")                       # class-path order: dependents before their dependencies
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $pkg ]] && PKGS+=("$pkg")
  fi
done < <(split "$MAIN_LIST")
# test-only AARs (androidx.test:monitor etc. that Robolectric brings): classes only, onto the test class path
while read -r aar; do
  grep -qF "$aar" "$MAIN_LIST" || unpack "$aar" "$OUT/test-classes" >/dev/null
done < <(split "$TEST_LIST")
ASSET_ARGS=(); [[ -d $BASE/src/main/assets ]] && ASSET_ARGS=(-A "$BASE/src/main/assets")
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd: -)
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
echo "aapt: src/main/res + $(( ${#RES_ARGS[@]} / 2 - 1 )) AAR res dirs; R.java for the app + $(echo "$EXTRA_PKGS" | tr ':' '\n' | wc -l) extra packages"
aapt package -f -m --auto-add-overlay \
  -M "$OUT/test-manifest/AndroidManifest.xml" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$OUT/generated-sources/r" --extra-packages "$EXTRA_PKGS" \
  -F "$OUT/resources.ap_"
# aapt writes Manifest.java for the declared permission: the committed copy under src/main/java is the one built
(cd "$OUT/generated-sources/r" && find . -name '*.java' | while read -r f; do [[ -f $BASE/src/main/java/$f ]] && rm -f "$f"; done) || true
# aapt's javadoc is ~80% of each R.java (1.9 MB -> 0.34 MB); dropping it saves ~3 s of every full javac run
find "$OUT/generated-sources/r" -name R.java -print0 | xargs -0 perl -0777 -pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g'
touch "$STAMP"
