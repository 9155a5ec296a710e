#!/usr/bin/env bash
# Installs what the build needs and is missing, builds, and runs the tests: bash test.sh
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
bash scripts/install.sh
mvn -q -B test
