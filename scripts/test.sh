#!/usr/bin/env bash
# Builds and runs the named test classes (e.g. `bash scripts/test.sh LoginJobTest`), one build at
# a time (the stand-in server's port and target/ are shared). Prints the summary and the failures.
cd "$(dirname "$0")/.."
exec 9>/tmp/cwsdk-build.lock
flock 9
mvn -B -o test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false > /tmp/last-test.log 2>&1
rc=$?
grep -E "Tests run:|FAIL|ERROR\]|^e: |error:" /tmp/last-test.log | head -60
echo "test exit code: $rc (full log /tmp/last-test.log; each class's output in target/surefire-reports/<class>-output.txt)"
exit $rc
