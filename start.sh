#!/bin/bash
# Starts the program on this machine: the chat server (prosody), then SplashActivity on Robolectric (the host)
# with the backend replacement in-process and the address settings on 127.0.0.1; prints each screen it shows.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/prosody/start.sh
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
