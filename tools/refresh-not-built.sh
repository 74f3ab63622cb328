#!/usr/bin/env bash
# Maintenance helper, not part of the build: recomputes the second part of not-built.txt. It starts from every
# first-commit file (but those in the first part, the library copies) and drops the files that fail to compile,
# round after round, until `mvn compile` passes. Logs go to target/refresh-*.log.
set -euo pipefail
cd "$(dirname "$0")/.."
head=$(sed -n '1,/^# Not compiling yet/p' not-built.txt)
printf '%s\n' "$head" > not-built.txt
mkdir -p target
for i in $(seq 1 40); do
  log=target/refresh-$i.log
  if mvn -o -B compile > "$log" 2>&1; then echo "round $i: compiles"; exit 0; fi
  bad=$(grep -E "^\[ERROR\]" "$log" | grep -oE "$PWD/target/sources/[^ :]+\.(kt|java)" | sed "s#$PWD/target/sources/##" | sort -u)
  [ -n "$bad" ] || { echo "round $i: fails with no file to drop, see $log"; exit 1; }
  echo "round $i: $(wc -l <<< "$bad") files dropped"
  { sed -n '/^# Not compiling yet/,$p' not-built.txt | tail -n +2; echo "$bad"; } | sort -u > target/refresh.tmp
  printf '%s\n' "$head" > not-built.txt && cat target/refresh.tmp >> not-built.txt
done
exit 1
