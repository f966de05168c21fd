/*
 * System message list page. onCreateView builds the list with its empty view, wires only a
 * long-press handler in mode 3, and starts a background load in mode 2. Deleting goes through a
 * confirm dialog whose sure button runs ConfirmDeleteListener in its system message branch. That
 * branch reads this page's package-visible store, messages, adapter and dialog fields.
 */
package app.bookshelf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.database.ReaderTableDao;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MessageListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.List;

public class SystemMessageFragment extends BaseFragment {
    ReaderTableDao messageStore;
    ListView messageList;
    List messages;
    MessageListAdapter adapter;
    Handler handler = new MessageHandler(this, 2);
    Dialog dialog;
    DefaultView emptyView;
    boolean loaded = false;
    private View rootView;

    public final void loadMessages() {
        new DataLoadThread(this, 2).start();
    }

    /**
     * Each call replaces the dialog field, and the confirm listener dismisses whatever dialog that
     * field holds when it is clicked.
     */
    public final void showDeleteDialog(int position, String messageId) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        this.dialog = dialog;
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewInflate = LayoutInflater.from(getActivity()).inflate(R.layout.comfirm_dialog, (ViewGroup) null);
        ((TextView) viewInflate.findViewById(R.id.comfirm_text)).setText(R.string.delete_message_comfirm);
        ((TextView) viewInflate.findViewById(R.id.cancel_text)).setOnClickListener(new ViewClickListener(this, 3));
        ((TextView) viewInflate.findViewById(R.id.sure_text)).setOnClickListener(new ConfirmDeleteListener(this, messageId, position, 1));
        this.dialog.setContentView(viewInflate);
        this.dialog.show();
    }

    public final void clearMessages() {
        this.messageStore.markAllSystemMessagesRead();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.system_message_layout, (ViewGroup) null);
        DefaultView defaultView = (DefaultView) this.rootView.findViewById(R.id.recent_defualt_view);
        this.emptyView = defaultView;
        defaultView.iconView.setBackgroundResource(R.drawable.no_system_msg);
        this.emptyView.setMessage(getActivity().getString(R.string.no_system_message), "");
        ListView listView = (ListView) this.rootView.findViewById(R.id.system_message_list);
        this.messageList = listView;
        // The list shows emptyView by itself whenever its adapter holds no rows.
        listView.setEmptyView(this.emptyView);
        // No item click listener is set, so tapping a row has no handler from this page.
        this.messageList.setOnItemLongClickListener(new ItemLongClickListener(this, 3));
        // Loading starts only after the views and the listener are in place.
        loadMessages();
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
