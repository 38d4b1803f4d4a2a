#!/bin/sh
# Makes the stand-in server's self-signed certificate, naming every host of the hosts file.
# The keystore is both the server's key and the JVM's trust store (javax.net.ssl.trustStore).
set -e
hosts=${1:-stubs/host/hosts}; out=${2:-target/host.jks}
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
rm -f "$out"
keytool -genkeypair -keystore "$out" -storepass changeit -keypass changeit -alias host -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=dns:localhost,$san" >/dev/null 2>&1
