#!/usr/bin/env bash
# Starts the app as a user would: BelriNiaApp and MainActivity under Robolectric, pointed at the
# stub server of stubs/ (started by IniciarApp itself). Prints the first screen's text and, where
# Robolectric's native graphics run (Linux x86_64), saves it as target/tela-inicial.png.
set -euo pipefail
cd "$(dirname "$0")"
[ -d stubs/node_modules ] || (cd stubs && npm ci --no-audit --no-fund)
graficos=LEGACY
if [ "$(uname -m)" = x86_64 ]; then graficos=NATIVE; fi
mvn -B -q test -Dtest=IniciarApp -Drobolectric.graphicsMode="$graficos"
