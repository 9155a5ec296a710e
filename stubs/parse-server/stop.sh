#!/usr/bin/env bash
# Stops what start.sh started: Parse Server (by its pid file) and the private PostgreSQL cluster.
# The data stays for the next start.
set -uo pipefail
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
PG_BIN=/usr/lib/postgresql/15/bin
PG_DIR=${PG_DIR:-/var/tmp/parse-pg-$(printf %s "$ROOT" | md5sum | cut -c1-12)}
PIDFILE=$ROOT/run/parse-server.pid

if [ -f "$PIDFILE" ]; then
  PID=$(cat "$PIDFILE")
  if kill -0 "$PID" 2>/dev/null; then
    kill -TERM "$PID"
    for _ in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.2; done
    kill -0 "$PID" 2>/dev/null && kill -KILL "$PID"
  fi
  rm -f "$PIDFILE"
fi
if [ -s "$PG_DIR/data/PG_VERSION" ] && runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/data" status >/dev/null 2>&1; then
  runuser -u postgres -- "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -m fast -w stop >/dev/null
fi
exit 0
