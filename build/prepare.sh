#!/bin/bash
# Unpacks the AARs onto the class path, makes R and target/resources.ap_ with aapt,
# the asset database from src/main/db, the TLS certificate for localhost, and
# the copy of android-all without org/apache/http for Robolectric's sandbox.
set -e
T=target
mkdir -p src/main/res src/main/assets $T/classes $T/generated-sources/r $T/assets $T/aar-x
res=()
pkgs=com.lannebex.aeris.maps:com.galnomex.composr.forum
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar-x/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || unzip -qo "$d/classes.jar" -d $T/classes
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs=$pkgs:$p
  fi
done
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
if [ -f src/main/db/fishin_app_DB.sql ]; then
  rm -f $T/assets/fishin_app_DB.sqlite
  sqlite3 $T/assets/fishin_app_DB.sqlite < src/main/db/fishin_app_DB.sql
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
if [ ! -f $T/localhost.jks ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
    -keystore $T/localhost.jks -storepass changeit -keypass changeit >/dev/null
fi
if [ ! -f $T/android-all.jar ]; then
  cp $T/android-all/android-all-*.jar $T/android-all.jar
  zip -qd $T/android-all.jar 'org/apache/http/*'
fi
