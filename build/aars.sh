#!/bin/sh
# Copies the Android libraries served only as AARs (build/aar-pom.xml), unpacks each under
# target/aar/ (their res/ and manifests feed aapt) and merges their classes into one jar,
# target/aar-classes.jar, that the main pom puts on the class path.
set -e
cd "$(dirname "$0")/.."
[ -f target/aar-classes.jar ] && [ target/aar-classes.jar -nt build/aar-pom.xml ] && exit 0
rm -rf target/aars target/aar target/aar-merged
mvn -B -q -f build/aar-pom.xml dependency:copy-dependencies -DincludeTypes=aar \
    -Dmdep.prependGroupId=true -DoutputDirectory="$PWD/target/aars"
mkdir -p target/aar target/aar-merged
for f in target/aars/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d target/aar-merged -x 'META-INF/*' 2>/dev/null || true
  done
done
(cd target/aar-merged && jar cf ../aar-classes.jar .)
