#!/usr/bin/env bash
# Starts the project's MariaDB, the stand-ins of stubs/ and the service at http://localhost:8080.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh easyweight
grep '\.directory=' src/main/resources/application.properties | cut -d= -f2 | xargs mkdir -p
bash scripts/stubs.sh
exec mvn -q -B spring-boot:run
