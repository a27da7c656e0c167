#!/usr/bin/env bash
# Stand-in for the app's own XMPP server: Debian's prosody with mod_hyim.lua beside this file.
#   stubs/xmpp/server.sh start   writes the config and demo data into a fresh temporary folder,
#                                starts prosody on 127.0.0.1:5222 and waits until it answers
#   stubs/xmpp/server.sh stop    stops it again by its pid
# Demo accounts (password = name + 123): alice, bob, carol, each other's friends (shared roster),
# with vCards (displayName, avatarUrl); demouser is the group relay (Constants.TO); room "team"
# (natural name Team) has alice as owner and bob and carol as members.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=${HYIM_XMPP_DATA:-/tmp/hyim-xmpp}
DOMAIN=xmpp.example

stop() {
	if [ -f "$DATA/prosody.pid" ]; then
		local pid
		pid=$(cat "$DATA/prosody.pid")
		kill "$pid" 2>/dev/null || true
		while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
		rm -f "$DATA/prosody.pid"
	fi
}

start() {
	stop
	rm -rf "$DATA"
	local host_dir="$DATA/xmpp%2eexample"
	mkdir -p "$host_dir/accounts" "$host_dir/vcard" "$DATA/certs"
	cat > "$DATA/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$DATA/prosody.pid"
data_path = "$DATA"
plugin_paths = { "$HERE" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
log = { ${HYIM_XMPP_LOG:-info} = "$DATA/prosody.log" }
modules_enabled = { "roster", "saslauth", "vcard", "offline", "ping", "disco", "groups", "hyim" }
modules_disabled = { "s2s" }
groups_file = "$DATA/groups.txt"
VirtualHost "$DOMAIN"
Component "conference.$DOMAIN" "muc"
	modules_enabled = { "hyim" }
	hyim_rooms = { team = { name = "Team", owner = "alice@$DOMAIN", members = { "bob@$DOMAIN", "carol@$DOMAIN" } } }
CFG
	echo "[Friends]" > "$DATA/groups.txt"
	for user in alice bob carol demouser; do
		printf 'return { ["password"] = "%s123"; };\n' "$user" > "$host_dir/accounts/$user.dat"
	done
	for user in alice bob carol; do
		local name="$(tr a-z A-Z <<< "${user:0:1}")${user:1}"
		echo "$user@$DOMAIN=$name" >> "$DATA/groups.txt"
		cat > "$host_dir/vcard/$user.dat" <<VCARD
return { ["name"] = "vCard"; ["attr"] = { ["xmlns"] = "vcard-temp"; };
	{ ["name"] = "displayName"; ["attr"] = {}; "$name"; };
	{ ["name"] = "avatarUrl"; ["attr"] = {}; "http://127.0.0.1:1/avatar/$user.png"; };
};
VCARD
	done
	prosody --config "$DATA/prosody.cfg.lua" > "$DATA/stdout.log" 2>&1 &
	echo $! > "$DATA/prosody.pid"
	for _ in $(seq 1 60); do
		if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
			echo "stand-in XMPP server up on 127.0.0.1:5222 (data in $DATA)"
			return 0
		fi
		sleep 0.5
	done
	echo "stand-in XMPP server did not start:" >&2
	cat "$DATA/stdout.log" "$DATA/prosody.log" >&2
	return 1
}

case "$1" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
