/*
 * Runs a database read off the main thread for one of three message fragments, chosen by kind, and
 * hands control back through the fragment's handler. Kind 0 loads private sessions. Kind 1 loads
 * attention updates and counts unread sessions. Any other kind loads system messages and the
 * new-message flag. Each branch stores its results directly in the fragment's fields, then sends
 * an empty message whose what value is the one the fragment's MessageHandler looks for.
 */
package app.bookshelf;

import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.database.ActionUpdateDao;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.database.SessionDao;
import app.settings.AppPrefs;

final class DataLoadThread extends Thread {
    public final int kind;
    final BaseFragment host;

    public DataLoadThread(final BaseFragment fragment, final int kind) {
        this.kind = kind;
        this.host = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final PrivateSessionFragment privateSessionFragment = (PrivateSessionFragment) this.host;
                // This thread assigns the fragment's DAO fields as well as its data, so those
                // fields are set as a side effect of the load.
                privateSessionFragment.messageStore = DatabaseManager.getInstance().getPrivateSessionDao();
                privateSessionFragment.deleteStore = DatabaseManager.getInstance().getPrivateMessageDao();
                final ReaderTableDao sessionDao = privateSessionFragment.messageStore;
                int appState = MPREpubReader.appState;
                AppPrefs.getInstance().getClass();
                privateSessionFragment.sessions = sessionDao.getPrivateSessions(AppPrefs.getUserId());
                // Sending what 0 makes MessageHandler kind 0 bind the sessions; the field is
                // written on this thread and read on the handler's thread after the message
                // arrives.
                privateSessionFragment.handler.sendEmptyMessage(0);
                return;
            }
            case 1: {
                final RecentAttentionFragment recentAttentionFragment = (RecentAttentionFragment) this.host;
                recentAttentionFragment.dataStore = recentAttentionFragment.attentionStore.getSessionDao();
                recentAttentionFragment.messageStore = recentAttentionFragment.attentionStore.getActionUpdateDao();
                final ActionUpdateDao actionDao = recentAttentionFragment.messageStore;
                recentAttentionFragment.getActivity();
                AppPrefs.getInstance().getClass();
                recentAttentionFragment.items = actionDao.loadActions(AppPrefs.getUserId());
                final SessionDao dataStore = recentAttentionFragment.dataStore;
                recentAttentionFragment.getActivity();
                AppPrefs.getInstance().getClass();
                dataStore.countUnread(AppPrefs.getUserId());
                // 2 is the what value that MessageHandler kind 1 maps to bindAdapter.
                recentAttentionFragment.handler.sendEmptyMessage(2);
                return;
            }
            default: {
                final SystemMessageFragment systemMessageFragment = (SystemMessageFragment) this.host;
                systemMessageFragment.messageStore = DatabaseManager.getInstance().getSystemMessageDao();
                final ReaderTableDao messageStore = systemMessageFragment.messageStore;
                systemMessageFragment.getActivity();
                AppPrefs.getInstance().getClass();
                systemMessageFragment.messages = messageStore.getSystemMessages(AppPrefs.getUserId());
                systemMessageFragment.getActivity();
                AppPrefs.getInstance().getClass();
                // MessageHandler reads this flag to decide whether to hide the system-message red
                // dot.
                systemMessageFragment.loaded = AppPrefs.hasNewSystemMsg();
                // Sending what 0 triggers adapter binding for the system messages.
                systemMessageFragment.handler.sendEmptyMessage(0);
                return;
            }
        }
    }
}
