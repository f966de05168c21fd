/*
 * Checks that calls made through XmppServiceProxy reach an XmppServiceStub subclass unchanged.
 * RecordingService logs each call as a string in arrival order and keeps the last sent Message.
 * The tests compare that log, the returned array and the received message's fields with what was
 * passed in.
 */
package xmpp.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvolin.mprepubreader.aidl.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The binder link between the screens and the chat service (job: private messages over XMPP). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppServiceIpcTest {

    /** Records what reaches the service side, as the chat service's binder would receive it. */
    static class RecordingService extends XmppServiceStub {
        /**
         * Holds one entry per call, in arrival order; splitWords adds none, so the first and last
         * entries are the login and the disconnect.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Overwritten on every send, so after a null send it is null.
         */
        Message sent;

        @Override public void connect() { calls.add("connect"); }
        @Override public void disconnect() { calls.add("disconnect"); }
        @Override public String[] splitWords(String text) { return text.split(" "); }
        @Override public void login(String jid, String password, String resource) {
            calls.add("login " + jid + " " + password + " " + resource);
        }
        /**
         * The entry embeds the callback's toString().
         */
        @Override public void registerCallback(XmppCallback callback) { calls.add("register " + callback); }
        @Override public void sendMessage(Message message) { sent = message; calls.add("send"); }
    }

    @Test
    public void callsThroughTheProxyArriveAtTheServiceIntact() throws Exception {
        RecordingService service = new RecordingService();
        XmppService remote = new XmppServiceProxy(service);

        remote.login("reader@chat.local", "secret", "android_device:1");
        remote.connect();
        Message message = new Message("friend@chat.local");
        message.setBody("see you at the book club");
        remote.sendMessage(message);
        // A null send after a real message: sent ends up null, as asserted below.
        remote.sendMessage(null);
        // The result comes back through the proxy: the stub splits on single spaces, giving three
        // words here.
        String[] words = remote.splitWords("read more books");
        remote.disconnect();

        assertEquals("login reader@chat.local secret android_device:1", service.calls.get(0));
        assertEquals("connect", service.calls.get(1));
        assertNull(service.sent);
        assertEquals("disconnect", service.calls.get(service.calls.size() - 1));
        assertArrayEquals(new String[]{"read", "more", "books"}, words);
    }

    @Test
    public void aMessageKeepsItsFieldsAcrossTheBinder() throws Exception {
        RecordingService service = new RecordingService();
        Message message = new Message("friend@chat.local");
        message.setBody("hello");
        message.setPacketId("p1");
        new XmppServiceProxy(service).sendMessage(message);

        assertEquals("friend@chat.local", service.sent.getTo());
        assertEquals("hello", service.sent.getBody());
        assertEquals("p1", service.sent.getPacketId());
        // The test never sets the code, yet 200 arrives with the message.
        assertEquals(200, service.sent.getCode());
        // asInterface on the stub itself gives back that same stub.
        assertEquals(XmppServiceStub.asInterface(service), service);
    }
}
