#!/bin/bash
# Runs in generate-sources (exec-maven-plugin): turns every .aidl file under src/main/aidl and stubs/
# into Java with Debian's aidl, into target/generated-sources/aidl.
# Usage: aidl.sh <project basedir> <project build directory>
set -euo pipefail
base=$1
out=$2/generated-sources/aidl
rm -rf "$out"; mkdir -p "$out"
roots=()
for r in "$base/src/main/aidl" "$base/stubs"; do
  if [ -d "$r" ]; then roots+=("$r"); fi
done
incs=()
for r in "${roots[@]}"; do incs+=("-I$r"); done
for r in "${roots[@]}"; do
  while IFS= read -r -d '' f; do
    "${AIDL:-aidl}" "${incs[@]}" -o"$out" "$f"
  done < <(find "$r" -name '*.aidl' -print0)
done
