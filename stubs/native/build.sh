#!/usr/bin/env bash
# Builds the native library stand-ins (see README) into the folder given as $1: one shared library
# per C file here, each forwarding its JNI methods to a Java stand-in in stubs/java/standin.
set -e
mkdir -p "$1"
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
for source in "$(dirname "$0")"/*.c; do
	gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
		-o "$1/lib$(basename "$source" .c).so" "$source"
done
