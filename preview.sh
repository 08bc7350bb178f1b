#!/usr/bin/env bash
# Starts the previewer the way its host would: BravoApp and BravoActivity under Robolectric, against
# the backend stand-in (stubs/backend), showing app APP_ID; prints the views on screen and saves
# target/preview.png.  Usage: ./preview.sh [APP_ID]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.PreviewHost "${1:-demo}"
