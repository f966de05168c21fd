package com.lorvolin.mprepubreader.im.connection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import app.settings.AppPrefs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One connection attempt of a ConnectionItem: connect, log in, then hand every packet to the
 * XmppManager. Its steps run one after another on its own single thread.
 */
final class ConnectionThread {
    final ConnectionItem connectionItem;
    final ConnectionConfiguration configuration;
    private final XMPPConnection xmppConnection;
    private final ExecutorService executor;
    private volatile boolean alive = true;

    ConnectionThread(ConnectionItem connectionItem) {
        this.connectionItem = connectionItem;
        this.configuration = connectionItem.createConfiguration();
        this.xmppConnection = new XMPPConnection(configuration);
        this.executor = Executors.newSingleThreadExecutor(new ConnectionThreadFactory(this));
    }

    XMPPConnection getXMPPConnection() {
        return xmppConnection;
    }

    boolean isAlive() {
        return alive;
    }

    void start() {
        run(0);
    }

    void run(int step) {
        if (!executor.isShutdown()) {
            executor.execute(new ManagedRunnable(this, new ConnectionThreadStep(this, step)));
        }
    }

    void connect() {
        try {
            // the replaced item's connection closes first (its step 4, after the step under way): one
            // still signing in would sign in after this one as the same resource, and the server would end this one
            if (connectionItem.replaced != null) {
                connectionItem.replaced.executor.awaitTermination(10, TimeUnit.SECONDS);
            }
            xmppConnection.connect();
        } catch (XMPPException | InterruptedException e) {
            connectionClosedOnError(e);
            return;
        }
        run(1);
    }

    void onConnected() {
        xmppConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                XmppManager.getInstance().processPacket(packet);
            }
        }, new AcceptAllFilter());
        run(3);
    }

    void authorization() {
        try {
            xmppConnection.login(connectionItem.userName, connectionItem.password, connectionItem.resource);
            XmppManager.getInstance().setConnected(true);
        } catch (XMPPException e) {
            connectionClosedOnError(e);
        }
    }

    /** Stops this attempt; the item then starts a new one when asked to. */
    void shutdown() {
        alive = false;
        executor.shutdown();
        // once signed in it may have announced itself, and the server then sends it the user's stored messages
        // and what is written to the user, before its answer to this ping: they reach the chat before the close
        // (not once the user signed out, as they would be kept for the next user); it says it is unavailable
        // first, so the server stores what is written to the user's bare address after that for the next one
        if (xmppConnection.isAuthenticated()
                && AppPrefs.getJid().equals(connectionItem.userName + "@" + connectionItem.serviceName)) {
            xmppConnection.sendPacket(new Presence(Presence.Type.unavailable));
            IQ ping = new IQ() {
                @Override
                public String getChildElementXML() {
                    return "<ping xmlns='urn:xmpp:ping'/>";
                }
            };
            final CountDownLatch answered = new CountDownLatch(1);
            // a listener, not a collector: listeners get the packets in order on one thread, so the messages are
            // handed on when it runs, while disconnect clears the listeners of packets still queued for them
            xmppConnection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    answered.countDown();
                }
            }, new PacketIDFilter(ping.getPacketID()));
            xmppConnection.sendPacket(ping);
            try {
                answered.await(SmackConfiguration.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // closed without the answer
            }
        }
        if (xmppConnection.isConnected()) {
            xmppConnection.disconnect();
        }
    }

    void connectionClosedOnError(Exception e) {
        LogManager.exception(connectionItem, e);
        XmppManager.getInstance().setConnected(false);
        alive = false;
        executor.shutdown();
        if (connectionItem.isManaged(this)) {
            new ConnectionThreadStep(this, 5).run();
        }
    }
}
