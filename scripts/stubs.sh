#!/usr/bin/env bash
# Starts the stand-ins in stubs/ for SAP (port 8091), the e-way bill API (8092) and the weighbridge
# scale (5518) in the background, each unless its port already answers. The scale serves the
# weight in kilograms written into .db/scale-weight.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p .db
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
start() {
    local port=$1; shift
    up "$port" || (setsid java "$@" >> .db/stubs.log 2>&1 &)
}
start 8091 stubs/SapStub.java stubs/sap.properties
start 8092 stubs/EWayBillStub.java stubs/ewaybill.properties
start 5518 stubs/ScaleStub.java .db/scale-weight.txt
for port in 8091 8092 5518; do
    for _ in $(seq 1 60); do up "$port" && break; sleep 0.5; done
done
