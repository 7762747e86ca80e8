#!/bin/bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin has copied
# every AAR dependency into target/aar-files/{main,test}.
#  1. unpacks each AAR into target/aar/<groupId.artifactId-version>/
#  2. merges each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#     target/test-classes (test-only AARs such as androidx.test:monitor), so they are on
#     the compile and test class paths without any system-scoped dependency
#  3. runs Debian's aapt over the app's res + every AAR's res: R.java (final ids) for the
#     app package and for each library package that has resources, and target/resources.ap_
#     (binary resources + binary manifest) for Robolectric's binary resource mode.
# args: <project.build.directory> <project.basedir>
set -euo pipefail
target=$1
base=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
[ -f "$fw" ] || { echo "missing $fw: apt-get install aapt android-framework-res" >&2; exit 1; }

libres=()
extra=()
unjar() { # <jar> <dir>: extract classes, skipping META-INF (unzip exits 11 when -x matched nothing)
  local rc=0
  unzip -qq -o "$1" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $1 -> $2 failed: $rc" >&2; return 1; }
}
unpack() { # <dir with .aar files> <class output dir>
  mkdir -p "$2"
  shopt -s nullglob
  for f in "$1"/*.aar; do
    d="$target/aar/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar" "$2"; fi
    for j in "$d"/libs/*.jar; do unjar "$j" "$2"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then libres+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  shopt -u nullglob
}
unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extras=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${libres[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$gen" --extra-packages "$extras" \
  -F "$target/resources.ap_"
# the app keeps its own Manifest.permission class (src/main/java), which aapt would write again
find "$gen" -name Manifest.java -delete
