#!/usr/bin/env bash
# Builds the stand-in and the mod, then runs examples/RunMod.java against them.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
export JAVA_HOME
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
"$JAVA_HOME/bin/java" -cp "target/classes:$(cat target/classpath.txt)" examples/RunMod.java
