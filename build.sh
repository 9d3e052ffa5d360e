#!/bin/sh
# Builds the app, then runs its test.
set -e
C=node_modules/@capacitor/android/capacitor/src/main T=target
npm ci
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -retrieve "$T/lib/[artifact]-[revision].[ext]" -symlink
mkdir -p $T/res $T/aar
for a in $T/lib/*.aar; do
    d=$T/aar/$(basename $a .aar) && unzip -qo $a -d $d
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
for r in $T/aar/*/res $C/res src/main/res; do
    [ -d $r ] && aapt2 compile --dir $r -o $T/res/$(echo $r | tr / _).zip
done
awk '/class/ { t = $5 } /int/ { n = $4; if (t == "style") gsub("_", ".", n); printf "app.dravanex.buro:%s/%s = 0x%x\n", t, n, $6 }' \
    src/main/java/app/dravanex/buro/R.java > $T/ids
aapt2 link -o $T/app.apk -I $T/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml -A src/main/assets -A $C/assets \
    --java $T/gen --custom-package com.getcapacitor.android --extra-packages ${P#:} --stable-ids $T/ids $T/res/*.zip
CP=$(echo $T/lib/*.jar $T/aar/*/classes.jar | tr ' ' :)
javac -d $T/classes -cp $CP $(find src/main/java $C/java $T/gen src/test/java -name '*.java')
java -cp $T/classes:src/test/resources:$CP org.junit.runner.JUnitCore app.dravanex.buro.MainActivityTest
