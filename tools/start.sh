#!/usr/bin/env bash
# The start: the panel stand-in (stubs/panel) on a free local port, then MainActivity launched under
# Robolectric with the panel setting pointing at it. PNGs of what the screen shows land in
# target/screenshots/: the first screen, then one after each label given, tapped in order.
#   tools/start.sh ["label to tap" ...]     e.g. tools/start.sh "INICIAR ACCESO BIOMÉTRICO" "M1: Patrulla"
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null; then
  apt-get install -y aapt unzip || { apt-get update && apt-get install -y aapt unzip; }
fi
log=$(mktemp)
java stubs/panel/PanelStub.java 0 > "$log" &
stub=$!
trap 'kill $stub 2>/dev/null; rm -f "$log"' EXIT
port=""
for _ in $(seq 100); do
  port=$(grep -o '[0-9]\+$' "$log" || true)
  [ -n "$port" ] && break
  sleep 0.2
done
[ -n "$port" ] || { echo "the panel stand-in did not start" >&2; exit 1; }
taps=$(IFS='|'; echo "$*")
mvn -q test -Dtest=ScreenshotLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlaunch.panel="http://localhost:$port" -Dlaunch.taps="$taps"
echo "Screens saved in target/screenshots/"
