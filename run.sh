#!/usr/bin/env bash
# Starts the app at its launcher under Robolectric, pointed at the stand-in in stubs/ (started for
# it); with a guest code, logs in with it. Prints the path of a PNG of the screen it reaches.
cd "$(dirname "$0")" && mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dder.code="${1:-}" 2>&1 | grep -E "Screen saved|ERROR|FAIL"
