#!/usr/bin/env bash
# Gets PostgreSQL ready on Debian, as root: installs it if missing, starts it and creates the role and
# database of the defaults in application.properties. Running it again does no harm.
set -e
if ! dpkg -s postgresql >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
service postgresql start
as_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\""; }
for i in $(seq 30); do as_postgres "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
if [ "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'vorlagen'")" != 1 ]; then
  as_postgres "CREATE ROLE vorlagen LOGIN PASSWORD 'vorlagen'"
fi
if [ "$(as_postgres "SELECT 1 FROM pg_database WHERE datname = 'vorlagen'")" != 1 ]; then
  as_postgres "CREATE DATABASE vorlagen OWNER vorlagen"
fi
