-- Prosody config of the XMPP server the app's private chat needs (the app's own XMPP server is not available):
-- Debian's Prosody, started by the build beside the API server stand-in (server.XmppServer). It listens
-- only on the API server's loopback address (ENV_API_IP) and keeps its data under target/ (ENV_PROSODY_DATA).

run_as_root = true -- CI runs as root; nothing here needs another user
daemonize = false
pidfile = ENV_PROSODY_DATA .. "/prosody.pid"
data_path = ENV_PROSODY_DATA
log = { info = ENV_PROSODY_DATA .. "/prosody.log"; error = ENV_PROSODY_DATA .. "/prosody.err" }

interfaces = { ENV_API_IP }
c2s_ports = { 5222 }
-- nothing but client connections: no other servers, no web ports, no admin socket
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "presence"; "message"; "iq"; "offline" }
modules_disabled = { "s2s"; "http"; "admin_shell"; "posix"; "tls" }

-- Smack 3.2.1 logs in with PLAIN; loopback only, so no TLS
authentication = "internal_plain"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
s2s_require_encryption = false
allow_registration = false
storage = "internal"
certificates = ENV_PROSODY_DATA -- no certificates: no TLS

VirtualHost "portal-a.example"
