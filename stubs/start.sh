#!/usr/bin/env bash
# Stand-in for the Paper server: starts the console server (stubs/) with the PelbeRia jar in run/,
# and the versions stand-in (stubs/spiget/, served by python3's http.server on 127.0.0.1) that
# update-check.url points at. Console lines are read from standard input.
set -eu
cd "$(dirname "$0")/.."
port=${SPIGET_PORT:-8765}
python3 -m http.server "$port" --bind 127.0.0.1 --directory stubs/spiget >/dev/null 2>&1 &
trap "kill $! 2>/dev/null" EXIT
mkdir -p run/plugins/PelbeRia
config=run/plugins/PelbeRia/config.yml
[ -f "$config" ] || sed "s#^  url: .*#  url: http://127.0.0.1:$port/v2/resources/137502/versions#" \
    src/main/resources/config.yml > "$config"
sleep 1
cd run && java -jar ../stubs/target/paper-stand-in-1.0.0.jar ../target/pelberia-1.0.0.jar
