#!/usr/bin/env bash
# Builds the client and starts it in MicroEmulator's Swing launcher.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
exec java -cp "$CP" org.microemu.app.Main --resizableDevice 240 320 game5.nhquyet.main.Chip_main_GameMidlet
