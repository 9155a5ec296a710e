#!/usr/bin/env bash
# Installs what the build needs and is missing, starts the local Parse backend, builds, runs the
# tests and stops the backend: bash test.sh
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
bash scripts/install.sh
trap 'bash stubs/parse-server/stop.sh' EXIT
bash stubs/parse-server/start.sh
mvn -q -B test
