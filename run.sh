#!/usr/bin/env bash
# Runs the app on the simulated device with FILE.lua as the game's main Lua file, with the local
# Parse backend started before and stopped after:
#   bash run.sh examples/main.lua
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: bash run.sh FILE.lua" >&2; exit 2; }
lua_file=$(realpath "$1")
cd "$(dirname "${BASH_SOURCE[0]}")"
bash scripts/install.sh
trap 'bash stubs/parse-server/stop.sh' EXIT
bash stubs/parse-server/start.sh
mvn -q -B test-compile exec:java -Dexec.args="$lua_file"
