#!/usr/bin/env bash
# Team helper: one build at a time (others wait), prints the errors of the main compile.
cd "$(dirname "$0")/.."
exec 9>/tmp/cwsdk-build.lock
flock 9
mvn -B -o -q compile "$@" > /tmp/last-compile.log 2>&1
rc=$?
grep -E "^\[ERROR\]|^e: |error:|ERROR" /tmp/last-compile.log | grep -v "^\[ERROR\] *$" | sed 's#file:///work/main/##' | head -300
echo "compile exit code: $rc (full log /tmp/last-compile.log)"
exit $rc
