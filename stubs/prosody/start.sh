#!/bin/bash
# Starts the chat server stand-in (Debian's prosody) on 127.0.0.1:5222 in the background, as a child of this
# shell's caller, with fresh data under $1 (default /tmp/calmetix-prosody), and waits until it listens.
# The virtual host is $CALMETIX_XMPP_HOST (default 127.0.0.1), the value of the calmetix.xmpp_host setting.
# Stop it with: kill $(cat <data>/prosody.pid)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=${1:-/tmp/calmetix-prosody}
host=${CALMETIX_XMPP_HOST:-127.0.0.1}
if [ -f "$data/prosody.pid" ] && kill -0 "$(cat "$data/prosody.pid")" 2>/dev/null; then
  kill "$(cat "$data/prosody.pid")"; sleep 1
fi
rm -rf "$data"; mkdir -p "$data"
sed -e "s|@DATA@|$data|g" -e "s|@HOST@|$host|g" -e "s|@PLUGINS@|$here|g" "$here/prosody.cfg.lua" > "$data/prosody.cfg.lua"
nohup prosody -F --config "$data/prosody.cfg.lua" > "$data/console.log" 2>&1 &
for i in $(seq 1 50); do
  if (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody listening on 127.0.0.1:5222"; exit 0; fi
  sleep 0.2
done
echo "prosody did not start:"; cat "$data/console.log" "$data/prosody.log" 2>/dev/null; exit 1
