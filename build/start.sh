#!/bin/bash
# The start command: runs AppStart (src/test/java), which brings up the stand-ins, launches SplashScreen under
# Robolectric and prints the screen the app lands on; `start.sh pro` runs it as the pro app (ProAppStart).
# Robolectric's native graphics, which draw the PNG, exist for x86_64 Linux only; elsewhere the screen is
# printed without a picture.
set -e
cd "$(dirname "$0")/.."
start=AppStart
[ "$1" = pro ] && start=ProAppStart
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=$start -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode
