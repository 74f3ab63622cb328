#!/usr/bin/env bash
# Links every file of src/main/java into the source root $1, but those that not-built.txt names (first-commit
# files that do not compile yet; one path a line, relative to src/main/java, '#' starts a comment).
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
rm -rf "$out" && mkdir -p "$out"
sed 's/#.*//; s/[[:space:]]*$//; /^$/d' not-built.txt | sort -u > "$out.skip"
(cd src/main/java && find . -type f -printf '%P\n' | sort) | comm -23 - "$out.skip" | while read -r f; do
  mkdir -p "$out/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$out/$f"
done
