#!/usr/bin/env bash
# Starts the project's own MariaDB (data in .db/, port 3307, lower_case_table_names=1) unless it
# already answers, then creates each database named on the command line that does not exist yet.
set -euo pipefail
cd "$(dirname "$0")/.."
DIR="$PWD/.db"
PORT=3307
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
client() { mariadb --protocol=TCP -h127.0.0.1 -P"$PORT" -uroot "$@"; }
if ! mariadb-admin --protocol=TCP -h127.0.0.1 -P"$PORT" -uroot ping >/dev/null 2>&1; then
    mkdir -p "$DIR"
    cat > "$DIR/my.cnf" <<CNF
[mysqld]
datadir=$DIR/data
socket=$DIR/mysqld.sock
pid-file=$DIR/mysqld.pid
port=$PORT
bind-address=127.0.0.1
lower_case_table_names=1
character-set-server=utf8mb4
log-error=$DIR/mysqld.log
CNF
    if [ ! -d "$DIR/data/mysql" ]; then
        mariadb-install-db --defaults-file="$DIR/my.cnf" --user=root --auth-root-authentication-method=normal >/dev/null
    fi
    (setsid mariadbd --defaults-file="$DIR/my.cnf" --user=root >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do
        mariadb-admin --protocol=TCP -h127.0.0.1 -P"$PORT" -uroot ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
for db in "$@"; do
    client -e "CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4"
done
