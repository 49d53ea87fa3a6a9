#!/usr/bin/env bash
# Builds Crossword Expert and starts it in MicroEmulator's window, with the search server
# stand-in (stubs/SearchServer.java) on a local port. Each argument is one more JAD line, e.g.
#   ./start.sh "Sprite-GMG-URL: http://localhost/games" "Sprite-GMG-Label: More Games"
set -e
cd "$(dirname "$0")"
PORT=${SEARCH_PORT:-8642}
mvn -q -B package -DskipTests
ME=~/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar

java stubs/SearchServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT

cp crossword.jad target/crossword.jad
echo "Sprite-Search-URL: http://localhost:$PORT/search" >> target/crossword.jad
for line in "$@"; do echo "$line" >> target/crossword.jad; done

java -cp target/crossword-expert-1.0-stubs.jar:$ME:target/crossword-expert-1.0.jar \
    org.microemu.app.Main --propertiesjad target/crossword.jad --quit CrosswordExpert
