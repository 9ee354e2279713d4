#!/usr/bin/env bash
# Builds if needed and starts the server on port 8099, with the HA suite stand-in (stubs/) first
# on PATH. The stand-in's replies and call log live in $HA_STANDIN_DIR (default target/standin).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
export PATH="$PWD/stubs/bin:$PATH"
export HA_STANDIN_DIR="${HA_STANDIN_DIR:-$PWD/target/standin}"
mkdir -p "$HA_STANDIN_DIR"
exec java -cp "target/classes:$(cat target/classpath.txt)" com.prirolia.ha.http.httpserver.MyHttpServer
