#!/usr/bin/env bash
# Builds if needed and starts the server on port 8099, with the HA suite stand-in (stubs/) first
# on PATH. The stand-in's replies and call log live in $HA_STANDIN_DIR (default target/standin);
# without a replies file there, it starts as a freshly installed suite: product 1, no mirror resources.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt
export PATH="$PWD/stubs/bin:$PATH"
export HA_STANDIN_DIR="${HA_STANDIN_DIR:-$PWD/target/standin}"
mkdir -p "$HA_STANDIN_DIR"
[ -e "$HA_STANDIN_DIR/replies" ] || printf '0\tnshacluster -display product\t1\n3\tnshamirror -display dump-xml\t\n' > "$HA_STANDIN_DIR/replies"
exec java -cp "target/classes:$(cat target/classpath.txt)" com.prirolia.ha.http.httpserver.MyHttpServer
