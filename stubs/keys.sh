#!/bin/sh
# Makes the server stand-in's key store and the trust store the app's JVM is given (target/, at build time).
set -e
[ -f target/truststore.p12 ] && exit 0
san=$(awk '{for(i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" \
  -keystore target/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore target/keystore.p12 -storepass changeit -file target/server.cer
keytool -importcert -noprompt -alias server -file target/server.cer -keystore target/truststore.p12 -storetype PKCS12 -storepass changeit
