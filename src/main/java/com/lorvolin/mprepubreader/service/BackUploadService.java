/*
 * Long-running service that keeps an XMPP session and tokenizes text. onCreate logs in through
 * XmppManager when a JID is stored, and starts a background thread that builds the Lucene analyzer
 * used by splitText. Message packets passed to processPacket are broadcast to the bound clients'
 * callbacks while a client is bound; otherwise MessageProcessor handles them. Outgoing messages go
 * through sendMessage, which creates the ChatManager lazily and logs in again with stored
 * credentials when there is no connection or the server is gone. A static reference to the running
 * instance is kept for getService.
 */
package com.lorvolin.mprepubreader.service;

import app.audio.FileUtils;
import app.audio.MessageProcessor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.database.ActionUpdateDao;
import app.database.BookNoteDao;
import app.database.DatabaseManager;
import app.database.MessageDao;
import app.database.SessionDao;
import app.settings.AppPrefs;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.im.connection.ConnectionItem;
import com.lorvolin.mprepubreader.im.connection.NetworkManager;
import com.lorvolin.mprepubreader.im.connection.XmppManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import xmpp.ipc.XmppCallback;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.proxy.ProxyInfo;

public class BackUploadService extends Service {


    public  final static String ACTION_BOOK_GROUP_ADD = "com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD";
    public  final static int RETRY_MAX_TIMES = 3;
    public final static String ACTION_NOTE_PUSH="com.lorvolin.mprepubreader.ACTION_NOTE_PUSH";
    private int curIndex = 0;
    /**
     * 当前记录retry的次数
     */
    private int retryCount = 0;
    private ActionUpdateDao actionTable;
    private Object lock = new Object();
    private BackUploadBinder xService;
    private DatabaseManager mDataBase;
    private MessageDao messageTable;
    private SessionDao sessionTable;
    private BookNoteDao noteTable;
    /**
     * Set through the binder's registerCallback and disconnect; while true and a binder exists,
     * processPacket broadcasts instead of processing locally.
     */
    private boolean isClientBind = false;

    public final static int NOTIFICATION_ID = 1002;
    private NotificationManager notifyManager;

    /**
     * Shared with BackUploadBinder, which registers and unregisters client callbacks here;
     * RemoteCallbackList also drops callbacks whose process has died.
     */
    public final RemoteCallbackList<XmppCallback> mCallbacks = new RemoteCallbackList<XmppCallback>();

    /**
     * Null until InitAnalyzerTask assigns it from its worker thread; package-private so that task
     * can write it.
     */
    Analyzer mAnalyzer = null;

    /**
     * Converts the Smack message once and delivers it to every registered callback. beginBroadcast
     * must be paired with finishBroadcast, and a failing remote callback is skipped so the rest
     * still get the message.
     */
    void callback(org.jivesoftware.smack.packet.Message m) {
        com.lorvolin.mprepubreader.aidl.Message msg = new com.lorvolin.mprepubreader.aidl.Message(m);
        final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mCallbacks.getBroadcastItem(i).onMessage(msg);
            } catch (RemoteException e) {
                //ignore
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * One binder is created on the first bind and reused for all later binds.
     */
    @Override
    public IBinder onBind(Intent intent) {

        if (xService == null) {
            xService = new BackUploadBinder(this);
        }
        return xService;
    }
    private List<NotesEntity> datas;
    private NotesEntity curEntity;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getService returns this instance from here on.
        service = this;
        notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForeground();
        NetworkManager.getInstance().onInitialized();
        XmppManager.getInstance().setContext(this);
        String xmppName = AppPrefs.getInstance().getJid();
        // Auto-login runs only when a JID is stored; the password defaults to empty and the
        // resource is built from the device serial.
        if (xmppName != null && !xmppName.equals("")) {
            String xmppPwd = AppPrefs.getInstance().getPrefs().getString("xmppPwd", "");
            String xmppResource = "android_device:" + FileUtils.getDeviceSerial();
            try {
                connect(xmppName, xmppPwd, xmppResource);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        myId = CommonUtils.getSessionValue();

        // Starts the analyzer thread; splitText returns nothing until it finishes.
        initAnalyzer();
    }

    private void initAnalyzer() {
        new Thread(new InitAnalyzerTask(this)).start();
    }

    /**
     * Tokenizes text with the Lucene analyzer and returns the terms in stream order. If the
     * analyzer is not ready, it starts another load and returns an empty array. An IOException
     * mid-stream returns the terms read so far.
     */
    public String[] splitText(String text) {
        List<String> resultList = new ArrayList<String>();
        StringReader in = new StringReader(text);
        if (mAnalyzer != null) {
            try {
                TokenStream ts = mAnalyzer.tokenStream("", in);

                CharTermAttribute charTermAttribute = ts
                        .addAttribute(CharTermAttribute.class);
                // Lucene 4 wants reset() before the first incrementToken.
                ts.reset();
                while (ts.incrementToken()) {
                    resultList.add(charTermAttribute.toString());
                }
                // end() then close() finish the stream, as Lucene requires before the analyzer can
                // hand out a stream for the next call.
                ts.end();
                ts.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                in.close();
            }
        } else
            initAnalyzer();

        return resultList.toArray(new String[resultList.size()]);

    }

    /**
     * Last instance that ran onCreate; null before any service has been created.
     */
    private static BackUploadService service;
    public static BackUploadService getService(){
        return service;
    }
    @Override
    public void onDestroy() {
        NetworkManager.getInstance().onClose();
        // closed for good: a plain disconnect let the connection come back for a signed-out user
        XmppManager.getInstance().logoutConnect();
        super.onDestroy();

    }

    @SuppressLint("WrongConstant")
    private void startForeground() {
        String appName = getApplicationInfo().name;
        // Only on Android O and later does it create the high-importance channel and go
        // foreground, with a bare notification under id 1; on older versions the service is not
        // made foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "com.lorvolin.BackUploadService";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, appName, NotificationManager.IMPORTANCE_HIGH);
            notifyManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ONE_ID).build();
            startForeground(1, notification);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The DAO handles are fetched on each start command, not in onCreate, so they stay null
        // until the service is started. START_STICKY asks the system to recreate the service after
        // it is killed.
        mDataBase = DatabaseManager.getInstance();
        messageTable = mDataBase.getMessageDao();
        sessionTable = mDataBase.getSessionDao();
        actionTable = mDataBase.getActionUpdateDao();

        return START_STICKY;
    }






    /**
     * Read back from XmppManager after each connect; null when XmppManager has no connection,
     * which sendMessage treats as a reason to log in again.
     */
    public XMPPConnection xmppConnection;
    public ChatManager chatManager;
    public Chat chat;
    String myId;

    /**
     * Logs in through XmppManager with a connection item built from the JID, then reads back its
     * connection. If there is none, it logs out and tries once more with an identical item.
     */
    public void connect(String xmppName, String xmppPwd, String xmppResource)
            throws RemoteException {
        String userName = xmppName.substring(0, xmppName.indexOf("@"));
        String serviceName = xmppName.substring(xmppName.indexOf("@") + 1);
        ConnectionItem entity = new ConnectionItem(serviceName, 5222, serviceName,
                userName, xmppResource, false, xmppPwd, true, false, false,
                ProxyInfo.ProxyType.NONE, "localhost", 8080, "", "");
        XmppManager.getInstance().connect(this, entity);
        xmppConnection = XmppManager.getInstance().getXmppConnection();
        if (xmppConnection == null) {
            disconnect();
            entity = new ConnectionItem(serviceName, 5222, serviceName, userName,
                    xmppResource, false, xmppPwd, true, false, false,
                    ProxyInfo.ProxyType.NONE, "localhost", 8080, "", "");
            XmppManager.getInstance().connect(this, entity);
            xmppConnection = XmppManager.getInstance().getXmppConnection();
        }
    }

    /**
     * Also drops chatManager, so the next sendMessage rebuilds it from the current connection;
     * xmppConnection itself is left as is.
     */
    public void disconnect() {
        XmppManager.getInstance().logoutConnect();
        chatManager = null;
    }

    /**
     * Posts a notification that opens the given intent unless the isNotificationShow preference is
     * off (default on); reusing NOTIFICATION_ID replaces the previous notification instead of
     * stacking another.
     */
    public void notifyOnState(Intent intent) {
        boolean isNotificationShow = AppPrefs.getInstance().getPrefs().getBoolean(
                "isNotificationShow", true);
        if (isNotificationShow) {
            // Using the current time as the request code gives each PendingIntent its own
            // identity, so FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,(int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon_small)
                    .setTicker(getString(R.string.notify_alert)).setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.notify_alert))
                    .build();
            // The notification is removed when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE;
            notifyManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Non-message packets are ignored. With a bound client and an existing binder, the message
     * goes only to the callbacks; otherwise MessageProcessor handles it here.
     */
    public void processPacket(Packet packet) {
        if (packet instanceof org.jivesoftware.smack.packet.Message) {
            org.jivesoftware.smack.packet.Message message =
                    (org.jivesoftware.smack.packet.Message) packet;
            if (xService != null && isClientBind) {
                callback(message);
            } else {
                new MessageProcessor(this).handleMessage(new
                        com.lorvolin.mprepubreader.aidl.Message(message), true);
            }
        }
    }

    /**
     * Without a ChatManager it needs a live connection. If there is none, it shows a toast, logs
     * in again from stored credentials and returns, so this message is not sent.
     */
    public void sendMessage(com.lorvolin.mprepubreader.aidl.Message message) {
        if (chatManager == null) {
            if (xmppConnection == null) {
                Toast.makeText(this, R.string.restart_service,
                        Toast.LENGTH_SHORT).show();
                disconnect();
                String xmppResource = "android_device:" + FileUtils.getDeviceSerial();
                String xmppName = AppPrefs.getInstance().getJid();
                String xmppPwd = AppPrefs.getInstance().getPrefs().getString("xmppPwd", "");
                if (xmppName != null && !xmppName.equals("")) {
                    try {
                        connect(xmppName, xmppPwd, xmppResource);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
                return;
            }
            chatManager = xmppConnection.getChatManager();
        }

        // Chats are looked up by a thread id equal to the recipient's user part before '@'. A
        // missing chat is created with that thread id, so later messages to the same user reuse
        // it.
        if (chatManager.getThreadChat(message.getTo().
                substring(0, message.getTo().indexOf("@"))) == null) {
            chat = chatManager.createChat(message.getTo(),
                    message.getTo().substring(0, message.getTo().indexOf("@")), null);
        } else {
            chat = chatManager.getThreadChat(message.getTo().
                    substring(0, message.getTo().indexOf("@")));
        }
        try {
            org.jivesoftware.smack.packet.Message m =
                    new org.jivesoftware.smack.packet.Message();
            // The caller's packet id is kept on the outgoing Smack message.
            m.setPacketID(message.getPacketId());
            m.addBody("", message.getBody());
            chat.sendMessage(m);
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // Only this exact error text triggers a re-login; the message is not resent
            // afterwards, and any other IllegalStateException is swallowed.
            if (e.getMessage().equals("Not connected to server.")) {
                disconnect();
                String xmppResource = "android_device:"
                        + FileUtils.getDeviceSerial();
                String xmppName = AppPrefs.getInstance().getJid();
                String xmppPwd = AppPrefs.getInstance().getPrefs().getString("xmppPwd", "");
                if (xmppName != null && !xmppName.equals("")) {
                    try {
                        connect(xmppName, xmppPwd, xmppResource);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    public void setClientBind(boolean isClientBind) {
        this.isClientBind = isClientBind;
    }
}
