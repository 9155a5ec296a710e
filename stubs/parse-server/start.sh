#!/usr/bin/env bash
# Starts the local Parse backend: installs what is missing (Debian's PostgreSQL 15, npm ci from the
# lock), runs a private PostgreSQL cluster on 127.0.0.1:$PG_PORT as user postgres, then Parse
# Server on http://127.0.0.1:$PORT/parse, and waits until it is healthy. Run as root; stop.sh
# stops both. The cluster lives outside the checkout (in /var/tmp, one per checkout), where the
# postgres user can enter it wherever the checkout lies.
set -euo pipefail
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
PG_BIN=/usr/lib/postgresql/15/bin
PG_PORT=${PG_PORT:-55432}
PG_DIR=${PG_DIR:-/var/tmp/parse-pg-$(printf %s "$ROOT" | md5sum | cut -c1-12)}
PORT=${PORT:-1337}
RUN=$ROOT/run
export DATABASE_URI="postgres://parse:parse@127.0.0.1:$PG_PORT/parse" PORT

if [ ! -x "$PG_BIN/postgres" ] || ! command -v curl >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends postgresql-15 curl >/dev/null
  # Debian's package may start its own cluster on 5432; this one is not used.
  pg_ctlcluster 15 main stop 2>/dev/null || true
fi

mkdir -p "$RUN" "$PG_DIR"
chown postgres:postgres "$PG_DIR"
pg() { runuser -u postgres -- "$@"; }
if [ ! -s "$PG_DIR/data/PG_VERSION" ]; then
  pg "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres -E UTF8 --locale=C.UTF-8 \
    --auth-local=peer --auth-host=scram-sha-256 >"$RUN/initdb.log"
fi
if ! pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" status >/dev/null 2>&1; then
  pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/postgres.log" -w -t 60 \
    -o "-p $PG_PORT -k $PG_DIR -c listen_addresses=127.0.0.1" start >/dev/null
fi
psql_su() { pg "$PG_BIN/psql" -h "$PG_DIR" -p "$PG_PORT" -U postgres -d postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(psql_su -c "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] \
  || psql_su -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(psql_su -c "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] \
  || psql_su -c "CREATE DATABASE parse OWNER parse"

cd "$ROOT"
if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
  npm ci --no-audit --no-fund --loglevel=error >&2
fi

if ! { [ -f "$RUN/parse-server.pid" ] && kill -0 "$(cat "$RUN/parse-server.pid")" 2>/dev/null; }; then
  nohup node index.js >>"$RUN/parse-server.log" 2>&1 </dev/null &
  echo $! >"$RUN/parse-server.pid"
fi
PID=$(cat "$RUN/parse-server.pid")
for _ in $(seq 1 120); do
  if curl -fsS "http://127.0.0.1:$PORT/parse/health" 2>/dev/null | grep -q '"ok"'; then
    exit 0
  fi
  kill -0 "$PID" 2>/dev/null || { echo "parse-server died:" >&2; tail -20 "$RUN/parse-server.log" >&2; exit 1; }
  sleep 0.5
done
echo "parse-server not healthy after 60 s, see $RUN/parse-server.log" >&2
exit 1
