#!/usr/bin/env bash
# Builds and runs the tests against a fresh database easyweight_test on the project's MariaDB and
# the stand-ins of stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mariadb --protocol=TCP -h127.0.0.1 -P3307 -uroot -e "DROP DATABASE IF EXISTS easyweight_test; CREATE DATABASE easyweight_test CHARACTER SET utf8mb4"
rm -rf target/test-images
grep '\.directory=' src/test/resources/application-test.properties | cut -d= -f2 | xargs mkdir -p
bash scripts/stubs.sh
mvn -B test
