#!/usr/bin/env bash
# Builds target/tree: a mirror of symbolic links to the files of src/main/java that build/sources.list
# names, so that the compilers take in just those, where they stand. A line is a path under src/main/java:
# a folder takes every file below it, a file itself; "!path" leaves a file or folder out; "#" comments.
# Usage: sources.sh SRC TREE [LIST]; LIST defaults to build/sources.list, "all" takes all of SRC.
set -euo pipefail
src="$1"; tree="$2"; list="${3:-$(cd "$(dirname "$0")" && pwd)/sources.list}"
rm -rf "$tree"; mkdir -p "$tree"
inc=(); exc=()
[ -d "$src" ] || exit 0
if [ "$list" = all ]; then inc=(.); else
while IFS= read -r line || [ -n "$line" ]; do
  line="${line%%#*}"; line="$(echo "$line" | xargs)"
  [ -z "$line" ] && continue
  if [ "${line:0:1}" = "!" ]; then exc+=("${line:1}"); else inc+=("$line"); fi
done < "$list"
fi
for p in "${inc[@]}"; do
  [ -e "$src/$p" ] || { echo "sources.list: no such path: $p" >&2; exit 1; }
  (cd "$src" && find "$p" -type f -not -name ".*" \( -name '*.kt' -o -name '*.java' \))
done | sort -u | while IFS= read -r f; do
  skip=0
  for e in "${exc[@]+"${exc[@]}"}"; do case "$f" in "$e"|"$e"/*) skip=1;; esac; done
  [ $skip = 1 ] && continue
  f="${f#./}"; mkdir -p "$tree/$(dirname "$f")"; ln -s "$src/$f" "$tree/$f"
done
