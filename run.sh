#!/bin/bash
# The start command: ./run.sh STEPS (a file, or - for standard input). Brings up the stub server,
# launches TopActivity under Robolectric and plays the steps (see README).
set -e
cd "$(dirname "$0")"
[ $# -eq 1 ] || { echo "usage: ./run.sh STEPS|-" >&2; exit 2; }
steps="$1"
if [ "$steps" = "-" ]; then
  steps=$(mktemp); cat > "$steps"
fi
steps=$(readlink -f "$steps")
# The stub server stops when Maven ends; the port is free when this command ends.
trap 'for i in $(seq 20); do kill -0 "$(cat stubs/server/.keys/pid 2>/dev/null)" 2>/dev/null || break; sleep 0.1; done' EXIT
mvn -q test -Dtest=Play -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false 2>&1 \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -v -E '^\[(INFO|WARNING)\]|^WARNING: |^Invalid ID 0x|^No package ID |^\[Robolectric\] WARN|^$'
