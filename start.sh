#!/usr/bin/env bash
# Starts the app: the portal stand-in on loopback + MainActivity under Robolectric, printing what
# the screen shows. Taps as arguments: accept | decline (privacy dialog), deny (phone-state
# permission), start (start-game button), update (portal has a newer version). Needs aapt and
# android-framework-res (.ci/run installs them).
cd "$(dirname "$0")" && exec mvn -q -B test -Dtest=StartApp -Dtaps="$*"
