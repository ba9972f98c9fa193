#!/bin/bash
# Starts the stub server (the stand-in for the app's server and the maker's web hosts, see
# StubServer.java) on 127.0.0.1:443; it stops when the command that ran this script (Maven) ends. On
# first use it makes the server's key, the app's trust store and the hosts file that points the hosts
# at this machine (all in .keys/).
set -e
cd "$(dirname "$0")"
k=.keys
mkdir -p $k
names="localhost www.vendor.example www.app-publisher.example www.company.example www.app-maker.example"
if [ ! -f $k/trust.p12 ]; then
  san=$(for h in $names; do printf 'dns:%s,' $h; done)ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=$san \
    -keystore $k/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias stub -keystore $k/server.p12 -storepass changeit -file $k/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $k/stub.cer -keystore $k/trust.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
fi
for h in $names; do echo "127.0.0.1 $h"; done > $k/hosts
rm -rf $k/classes
javac -d $k/classes *.java
nohup java -Djava.awt.headless=true -cp $k/classes StubServer . $k/server.p12 443 $PPID > $k/server.log 2>&1 &
echo $! > $k/pid
for i in $(seq 50); do
  kill -0 "$(cat $k/pid)" 2>/dev/null || break
  grep -q "stub server on" $k/server.log && exit 0
  sleep 0.2
done
echo "stub server did not start; see stubs/server/.keys/server.log" >&2
exit 1
