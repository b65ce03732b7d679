#!/usr/bin/env bash
# Builds the client, starts the stand-in game server (its log: target/server.log) and opens the
# client in MicroEmulator's Swing launcher. The server stops when the client closes.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-19129}"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp target/classes server.GameServer "$PORT" > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dport="$PORT" -cp "$CP" org.microemu.app.Main --resizableDevice 320 480 game5.nhquyet.main.Chip_main_GameMidlet
