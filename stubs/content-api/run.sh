#!/usr/bin/env bash
# Stand-in for the fortune content API: launcher for server.py.
# Usage (from the project root): bash stubs/content-api/run.sh <command...>
# Makes a fresh self-signed certificate for the API host names, starts the stand-in on
# 127.0.0.1:443, runs the command, stops the server and exits with the command's status.
set -euo pipefail
[ $# -gt 0 ] || { echo "usage: bash stubs/content-api/run.sh <command...>" >&2; exit 2; }

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
dir="$(cd "$here/../.." && pwd)/target/stub-api"
hosts=(app-api.contents.example api-test-new.contents.example api-test.example
       api-test.fortune-app.example img.contents.example app.contents.example)
mkdir -p "$dir"
rm -f "$dir/truststore.p12" "$dir/cert.pem" "$dir/key.pem"

san="$(printf 'dns:%s,' "${hosts[@]}")"
keytool -genkeypair -alias content-api -keyalg RSA -keysize 2048 -validity 30 \
    -dname "CN=${hosts[0]}" -ext "SAN=${san%,}" \
    -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
openssl pkcs12 -in "$dir/truststore.p12" -passin pass:changeit -nokeys -out "$dir/cert.pem"
openssl pkcs12 -in "$dir/truststore.p12" -passin pass:changeit -nocerts -nodes -out "$dir/key.pem"
echo "127.0.0.1 ${hosts[*]}" > "$dir/hosts"

if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    echo "127.0.0.1:443 is already in use; not starting the content API stand-in" >&2; exit 1
fi
python3 "$here/server.py" 127.0.0.1 443 "$dir/cert.pem" "$dir/key.pem" "$dir" &
server_pid=$!
trap 'kill "$server_pid" 2>/dev/null; wait "$server_pid" 2>/dev/null || true' EXIT

for _ in $(seq 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then ready=1; break; fi
    kill -0 "$server_pid" 2>/dev/null || break
    sleep 0.1
done
[ "${ready:-0}" = 1 ] || { echo "content API stand-in did not start on 127.0.0.1:443" >&2; exit 1; }

set +e
"$@"
status=$?
exit "$status"
