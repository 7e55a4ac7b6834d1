#!/usr/bin/env bash
# Starts the project's MariaDB and the service at http://localhost:8080.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh easyweight
grep '\.directory=' src/main/resources/application.properties | cut -d= -f2 | xargs mkdir -p
exec mvn -q -B spring-boot:run
