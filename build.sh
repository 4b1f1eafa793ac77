#!/bin/sh
# Builds and tests a clean checkout: the AAR libraries first (build/aars.sh), then Maven.
set -e
cd "$(dirname "$0")"
build/aars.sh
exec mvn -B "$@"
