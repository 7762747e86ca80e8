#!/bin/bash
# Makes, with keytool, the stand-in backend's key store (self-signed, its SANs naming every host of the
# hosts file) and a trust store holding only its certificate (-Djavax.net.ssl.trustStore).
# args: <output dir> <hosts file> <keytool>
set -euo pipefail
out=$1 hosts=$2 keytool=${3:-keytool}
mkdir -p "$out"
if [ -s "$out/truststore.p12" ] && [ "$out/server.p12" -nt "$hosts" ] && [ "$out/server.p12" -nt "$0" ]; then exit 0; fi
rm -f "$out/server.p12" "$out/backend.crt" "$out/truststore.p12"
san=$(awk '!/^#/ && NF == 2 { printf "dns:%s,", $2 }' "$hosts")
"$keytool" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend.example" \
  -ext "SAN=${san}dns:localhost,ip:127.0.0.1,ip:127.0.0.2" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -rfc -alias backend -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
  -file "$out/backend.crt"
"$keytool" -importcert -noprompt -alias backend -file "$out/backend.crt" \
  -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
