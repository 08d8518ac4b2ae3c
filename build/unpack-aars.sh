#!/usr/bin/env bash
# Unpacks every AAR copied by android-libs (target/libs), merges their classes and the jars they bring
# into target/classes (the android-libs jar), fixes their res/ for Debian's aapt v1 and lists, for
# build/aapt-r.sh, the res folders (aar-res.list) and the R packages (aar-packages.list).
set -euo pipefail
target="$1"
libs="$target/libs"; aars="$target/aars"; classes="$target/classes"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$aars" "$classes"
# unzip exits 11 when an exclude pattern matches nothing
uz() { unzip -qqo "$@" || [ $? -eq 11 ]; }
: > "$target/aar-res.list.new"; : > "$target/aar-packages.list.new"
for aar in "$libs"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$aars/$name"
  sum="$(sha1sum "$aar" | cut -d' ' -f1)"
  if [ ! -f "$dir/.sum" ] || [ "$(cat "$dir/.sum")" != "$sum" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qqo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || uz "$dir/classes.jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'
    for j in "$dir"/libs/*.jar; do [ ! -f "$j" ] || uz "$j" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'; done
    [ -d "$dir/res" ] && python3 "$here/aar-res-fix.py" "$dir/res"
    echo "$sum" > "$dir/.sum"
  fi
  pkg="$(python3 -c 'import re,sys; print(re.search(r"package=\"([^\"]+)\"", open(sys.argv[1]).read()).group(1))' "$dir/AndroidManifest.xml")"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    echo "$dir/res" >> "$target/aar-res.list.new"
    echo "$pkg" >> "$target/aar-packages.list.new"
  fi
done
for jar in "$libs"/*.jar; do
  [ -f "$jar" ] || continue
  stamp="$aars/$(basename "$jar").done"
  [ -f "$stamp" ] || { uz "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class'; touch "$stamp"; }
done
mv "$target/aar-res.list.new" "$target/aar-res.list"
sort -u "$target/aar-packages.list.new" > "$target/aar-packages.list"; rm "$target/aar-packages.list.new"
