#!/bin/bash
# Makes, with the JDK's keytool, the certificate that the stand-in web service presents on port 443:
# one key for every host name in stubs/hosts, kept in target/standin-keystore.p12, and a trust store
# holding its certificate (target/standin-truststore.p12) that the app's JVM is started with.
set -e
cd "$(dirname "$0")/.."
[ -f target/standin-truststore.p12 ] && [ target/standin-truststore.p12 -nt stubs/hosts ] && exit 0
mkdir -p target
rm -f target/standin-keystore.p12 target/standin-truststore.p12 target/standin.cer
san="ip:127.0.0.1$(awk '!/^#/ && NF>1 {printf ",dns:%s", $2}' stubs/hosts)"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in web service" \
  -ext "san=$san" -storetype PKCS12 -keystore target/standin-keystore.p12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore target/standin-keystore.p12 -storepass standin -file target/standin.cer
keytool -importcert -noprompt -alias standin -file target/standin.cer -storetype PKCS12 \
  -keystore target/standin-truststore.p12 -storepass standin
