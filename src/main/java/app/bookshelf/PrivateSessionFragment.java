/*
 * Private message session list page. onCreateView inflates the list with its empty view, wires
 * click and long-press handlers in mode 1, and starts a background load in mode 0. Its
 * package-visible fields are the shared state that the listener classes in this package read and
 * change. onActivityResult patches the entry at selectedIndex from a child screen's result.
 */
package app.bookshelf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.database.ReaderTableDao;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MessageListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.List;

public class PrivateSessionFragment extends BaseFragment {
    ReaderTableDao messageStore;
    AppPrefs userSession;
    ReaderTableDao deleteStore;
    ListView sessionList;
    List sessions;
    MessageListAdapter adapter;
    Handler handler = new MessageHandler(this, 0);
    Dialog dialog;
    /**
     * Index into sessions that onActivityResult updates or removes. It must still point at the row
     * the child screen was opened for.
     */
    int selectedIndex;
    private View rootView;

    private DefaultView emptyView;

    public final void loadSessions() {
        new DataLoadThread(this, 0).start();
    }

    /**
     * Each call replaces the dialog field, and ConfirmDeleteListener dismisses that field after
     * deleting, so only the latest dialog is closed by it.
     */
    public final void showDeleteDialog(int position, String sessionId) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        this.dialog = dialog;
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewInflate = LayoutInflater.from(getActivity()).inflate(R.layout.comfirm_dialog, (ViewGroup) null);
        ((TextView) viewInflate.findViewById(R.id.comfirm_text)).setText(R.string.delete_private);
        ((TextView) viewInflate.findViewById(R.id.cancel_text)).setOnClickListener(new ViewClickListener(this, 1));
        ((TextView) viewInflate.findViewById(R.id.sure_text)).setOnClickListener(new ConfirmDeleteListener(this, sessionId, position, 0));
        this.dialog.setContentView(viewInflate);
        this.dialog.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch reads resultCode, not requestCode. Code 1 copies the nickname and logo from
        // the userInfo extra and saves the session. Code 2 writes new content for the sessionId
        // extra to the store and to the selected row. Code 3 drops the selected row. Any other
        // code changes nothing here.
        switch (resultCode) {
            case 1:
                PrivateSessionEntity privateSessionEntity = (PrivateSessionEntity) this.sessions.get(this.selectedIndex);
                // For code 1, data and its userInfo extra must both be present, or this throws a
                // NullPointerException.
                UserInfoEntity userInfoEntity = (UserInfoEntity) data.getSerializableExtra("userInfo");
                privateSessionEntity.setName(userInfoEntity.userInfoNickname);
                privateSessionEntity.setIconUrl(userInfoEntity.userInfoLogo);
                this.messageStore.savePrivateSession(privateSessionEntity);
                this.adapter.notifyDataSetChanged();
                break;
            case 2:
                String sessionId = data.getStringExtra("sessionId");
                String content = data.getStringExtra("content");
                this.messageStore.updatePrivateSessionContent(sessionId, content);
                ((PrivateSessionEntity) this.sessions.get(this.selectedIndex)).setContent(content);
                this.adapter.notifyDataSetChanged();
                break;
            case 3:
                // This branch removes the row only from the in-memory list; nothing is deleted
                // from the store.
                this.sessions.remove(this.selectedIndex);
                this.adapter.notifyDataSetChanged();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.private_session_layout, (ViewGroup) null);
        this.userSession = AppPrefs.getInstance();
        DefaultView defaultView = (DefaultView) this.rootView.findViewById(R.id.recent_defualt_view);
        this.emptyView = defaultView;
        defaultView.iconView.setBackgroundResource(R.drawable.no_session_msg);
        this.emptyView.setMessage(getActivity().getString(R.string.no_private_message), "");
        ListView listView = (ListView) this.rootView.findViewById(R.id.private_session_list);
        this.sessionList = listView;
        // The list shows the empty view by itself whenever its adapter has no rows.
        listView.setEmptyView(this.emptyView);
        this.sessionList.setOnItemClickListener(new ListItemClickListener(this, 1));
        this.sessionList.setOnItemLongClickListener(new ItemLongClickListener(this, 1));
        // Loading starts last, after the list and its listeners exist.
        loadSessions();
        return this.rootView;
    }
}
