-- Stand-in for the app's chat server: Debian's prosody, configured for this machine.
-- start.sh copies this file next to the data folder, filling in @DATA@ and @HOST@ (the calmetix.xmpp_host setting).
-- In-band registration, PLAIN authentication without TLS, and the MUC component "muc.<host>" that
-- XmppManagerImpl looks for by its disco name "Multi User Chat". A second login with the same resource
-- replaces the first, which gets a stream error "conflict".
run_as_root = true
pidfile = "@DATA@/prosody.pid"
data_path = "@DATA@"
plugin_paths = { "@PLUGINS@" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
admins = { }
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "posix" }
modules_disabled = { "s2s", "tls" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
log = { info = "@DATA@/prosody.log" }

VirtualHost "@HOST@"
	modules_enabled = { "muc_status_order" }

Component "muc.@HOST@" "muc"
	name = "Multi User Chat"
	modules_enabled = { "muc_enablelogging" }
	restrict_room_creation = false
