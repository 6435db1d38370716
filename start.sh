#!/usr/bin/env bash
# The program's start (README, "Starting the program"): builds, then runs AppConsole (MainActivity under
# Robolectric with the stand-ins) on the test class path, reading this shell's standard input until its end.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath
java_bin=$(dirname "$(readlink -f "$(command -v java)")")
# like the tests: a PATH without su, as on a device that is not rooted
exec env PATH="$java_bin" "$java_bin/java" -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.cyvenia.nets.activity.AppConsole
