// Stand-in for the app's XMPP server (not available): starts Debian's Prosody with stubs/prosody/prosody.cfg.lua and makes its accounts.
package server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The build starts this beside the API server (exec-maven-plugin, asynchronously) and then runs it
 * with {@code --await} until Prosody answers on port 5222 of {@code api.ip}. Prosody runs as its
 * child and ends with it: when the Maven process that started it is gone, or when this ends.
 * The API server calls {@link #register} when a user first asks for the XMPP account, and
 * {@link #notice} (or {@link #noticeOtherDevices}, for a user's other devices) for the system notices the
 * app reads from headline messages (code 400).
 */
public final class XmppServer {

    static final int PORT = 5222;
    static final Path CONFIG = Paths.get("stubs", "prosody", "prosody.cfg.lua");
    static final Path DATA = Paths.get("target", "prosody");

    private XmppServer() {
    }

    public static void main(String[] args) throws Exception {
        String ip = System.getProperty("api.ip", "127.0.0.1");
        if (args.length > 0 && args[0].equals("--await")) {
            long end = System.currentTimeMillis() + Integer.parseInt(args.length > 1 ? args[1] : "60") * 1000L;
            while (!answers(ip, PORT) && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            if (!answers(ip, PORT)) {
                System.err.println("XMPP server: no answer on " + ip + ":" + PORT + "; see " + DATA.resolve("console.log") + " and prosody.err");
                System.exit(1);
            }
            System.exit(0);
        }
        if (ip.equals("0.0.0.0") || !ip.startsWith("127.")) {
            throw new IllegalArgumentException("api.ip must be a loopback address, not " + ip);
        }
        // the accounts of an earlier run are gone with the API server's users
        deleteTree(DATA);
        Files.createDirectories(DATA);
        Process prosody = command("prosody", ip).redirectErrorStream(true)
                .redirectOutput(DATA.resolve("console.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        System.out.println("XMPP server (Prosody) on " + ip + ":" + PORT + ", data in " + DATA);
        System.exit(prosody.waitFor());
    }

    /** Makes (or re-keys) the XMPP account user@domain with prosodyctl. */
    static void register(String user, String domain, String password) throws IOException, InterruptedException {
        Process process = command("prosodyctl", System.getProperty("api.ip", "127.0.0.1"), "register", user, domain, password)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("prosodyctl register " + user + "@" + domain + " failed: " + output);
        }
        if (!user.equals("system")) {
            try {
                // followed from the start, so a note's sync reaches the user's other devices already online
                watch(user + "@" + domain);
            } catch (XMPPException e) {
                throw new IOException("the API server's XMPP account can't follow " + user, e);
            }
        }
    }

    /** The API server's own account, which sends the notices; it follows each user's presence. */
    private static XMPPConnection system;
    /** Notices waiting for their user to come online (Prosody drops headlines to offline users). */
    private static final Map<String, List<String>> waiting = new LinkedHashMap<>();

    /** The XMPP resource of the device each API session signed in on (the app's "android_device:" and terminal serial). */
    static final Map<String, String> resources = new java.util.concurrent.ConcurrentHashMap<>();

    /** Sends a headline notice to the user now when online, else when the user comes online. */
    static synchronized void notice(String jid, String body) throws Exception {
        waiting.computeIfAbsent(jid, j -> new ArrayList<>()).add(body);
        watch(jid);
        if (system.getRoster().getPresence(jid).isAvailable()) {
            flush(jid);
        }
    }

    /** Sends a headline to each of the user's devices online but the session's own (one offline reloads its notes anyway). */
    static synchronized void noticeOtherDevices(String jid, String session, String body) throws Exception {
        watch(jid);
        for (Iterator<Presence> devices = system.getRoster().getPresences(jid); devices.hasNext(); ) {
            Presence device = devices.next();
            if (device.isAvailable() && !StringUtils.parseResource(device.getFrom()).equals(resources.get(session))) {
                Message message = new Message(device.getFrom(), Message.Type.headline);
                message.setBody(body);
                system.sendPacket(message);
            }
        }
    }

    /** Signs the server's own account in once, then asks for the user's presence unless it has it. */
    private static synchronized void watch(String jid) throws IOException, InterruptedException, XMPPException {
        if (system == null) {
            String password = State.get().token(8);
            register("system", ApiServer.XMPP_DOMAIN, password);
            ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("api.ip", "127.0.0.1"), PORT, ApiServer.XMPP_DOMAIN);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            XMPPConnection connection = new XMPPConnection(config);
            connection.connect();
            connection.login("system", password, "api-server");
            connection.getRoster().addRosterListener(new RosterListener() {
                @Override public void entriesAdded(java.util.Collection<String> addresses) { }
                @Override public void entriesUpdated(java.util.Collection<String> addresses) { }
                @Override public void entriesDeleted(java.util.Collection<String> addresses) { }
                @Override public void presenceChanged(Presence presence) {
                    if (presence.isAvailable()) {
                        flush(StringUtils.parseBareAddress(presence.getFrom()));
                    }
                }
            });
            system = connection;
        }
        Roster roster = system.getRoster();
        RosterEntry entry = roster.getEntry(jid);
        if (entry == null) {
            // the app's Smack accepts every subscription request, so the user's presence reaches the server
            roster.createEntry(jid, jid, null);
        } else if (entry.getType() != RosterPacket.ItemType.to && entry.getType() != RosterPacket.ItemType.both) {
            // asked again: a request sent before the account existed may have been dropped
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(jid);
            system.sendPacket(subscribe);
        }
    }

    private static synchronized void flush(String jid) {
        List<String> bodies = waiting.remove(jid);
        if (bodies != null) {
            for (String body : bodies) {
                Message message = new Message(jid, Message.Type.headline);
                message.setBody(body);
                system.sendPacket(message);
            }
        }
    }

    private static ProcessBuilder command(String program, String ip, String... args) {
        List<String> command = new ArrayList<>(List.of(program, "--config", CONFIG.toAbsolutePath().toString()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("API_IP", ip);
        builder.environment().put("PROSODY_DATA", DATA.toAbsolutePath().toString());
        return builder;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (java.util.stream.Stream<Path> paths = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    /** True once something accepts connections at ip:port. */
    static boolean answers(String ip, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
