#!/bin/sh
# Stand-in for the customer-service chat server: compiles stubs/server/src and starts it.
# Usage: stubs/server/run.sh PORT   (config: stubs/server/config.properties, robot-qa.properties)
set -e
PORT=${1:?usage: run.sh PORT}
DIR=$(cd "$(dirname "$0")" && pwd)
OUT=${CHAT_STUB_CLASSES:-/tmp/chat-stub-server-classes}
mkdir -p "$OUT"
javac --release 17 -d "$OUT" "$DIR"/src/stubs/server/*.java
exec java -Djava.awt.headless=true -cp "$OUT" stubs.server.ChatServer "$PORT" "$DIR"
