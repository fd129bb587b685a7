#!/usr/bin/env bash
# Starts the stand-in Paper server with the built plug-in in run/plugins and the backend stand-in (key: $MLSAC_KEY,
# default local-test-key), reading console lines from standard input: ./run.sh, or ./run.sh < script.txt.
# Builds first when the jars are missing or with --build; other options go to standin.console.StandInMain (--preset FILE).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -1)
[ -n "$JAVA_HOME" ] || { echo "no Temurin 25 JDK under /usr/lib/jvm" >&2; exit 1; }
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
if [ "${1:-}" = --build ]; then shift; BUILD=1; fi
if [ -n "${BUILD:-}" ] || ! ls plugin/target/mlsac-*.jar stubs/target/mlsac-stubs-*.jar >/dev/null 2>&1; then
  mvn -B -q -DskipTests package >&2
  rm -f run/classpath.txt
fi
mkdir -p run/plugins
rm -f run/plugins/mlsac-*.jar
cp plugin/target/mlsac-*.jar run/plugins/
[ -s run/classpath.txt ] || mvn -B -q dependency:build-classpath -pl stubs -Dmdep.outputFile="$PWD/run/classpath.txt" >&2
exec java -cp "$(ls stubs/target/mlsac-stubs-*.jar | head -1):$(cat run/classpath.txt)" standin.console.StandInMain \
  --dir run --key "${MLSAC_KEY:-local-test-key}" "$@"
