package com.lorvolin.mprepubreader.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.adapter.MessageListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import com.lorvolin.mprepubreader.entity.SystemMessageEntity;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.List;

public class SystemMessageFragment extends BaseFragment{
    
    private View rootView;
    ListView listView;
    DefaultView emptyView;
    List<SystemMessageEntity> messages;
    MessageListAdapter adapter;
    ReaderTableDao messageDao;
    Dialog dialog;
    boolean hasUnread = false;
    
    public static SystemMessageFragment newInstance(){
        return new SystemMessageFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A new view is inflated on every call, and the message load is started again each time.
        rootView = inflater.inflate(R.layout.system_message_layout, null);
        emptyView = (DefaultView) rootView.findViewById(R.id.recent_defualt_view);
        emptyView.iconView.setBackgroundResource(R.drawable.no_system_msg);
        emptyView.setMessage(getActivity().getString(R.string.no_system_message), "");
        listView = (ListView) rootView.findViewById(R.id.system_message_list);
        // The list shows emptyView on its own whenever the adapter is empty.
        listView.setEmptyView(emptyView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position indexes messages directly, which holds because this list has no header
                // rows.
                showDeleteDialog(position,messages.get(position).getId()+"");
                return true;
            }
        });
        loadMessages();
        return rootView;
    }
    
    /**
     * Runs on the main thread after the worker thread has filled messages and hasUnread; the
     * activity is checked first because the fragment may already be detached.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                if(getActivity()!=null){
                adapter = new MessageListAdapter(getActivity(), messages, 1);
                listView.setAdapter(adapter);
                listView.setEmptyView(emptyView);
                if(hasUnread)
                    ((MessageActivity)getActivity()).showRedDot(0);
                // Everything is marked read right after showing the list; the badge above reflects
                // the state from before.
                markAllRead();
                }
            }
        };
    };
    
    /**
     * The database is read off the main thread; messageDao is assigned here, so markAllRead and
     * deletion depend on this load having run.
     */
    public final void loadMessages(){
        new Thread(){
            @Override
            public void run() {
                messageDao = DatabaseManager.getInstance().getSystemMessageDao();
                AppPrefs.getInstance();
                messages = messageDao.getSystemMessages(AppPrefs.getUserId());
                AppPrefs.getInstance();
                hasUnread = AppPrefs.hasNewSystemMsg();
                handler.sendEmptyMessage(0);
            };
        }.start();
    }
    
    public final void markAllRead(){
        messageDao.markAllSystemMessagesRead();
    }

    public final void showDeleteDialog(final int position,final String messageId){
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.comfirm_dialog, null);
        ((TextView)view.findViewById(R.id.comfirm_text)).setText(R.string.delete_message_comfirm);
        TextView cancelText = (TextView) view.findViewById(R.id.cancel_text);
        TextView sureText = (TextView) view.findViewById(R.id.sure_text);
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                AppPrefs.getInstance();
                // The row is removed from the list only when the database reports a deleted row,
                // keeping the two in step.
                if(messageDao.deleteSystemMessage(AppPrefs.getUserId(),messageId)>0){
                    messages.remove(position);
                    adapter.notifyDataSetChanged();
                }
                AppPrefs.getInstance();
                // The badge is hidden only once no unread message remains for the user, whether or
                // not this deletion succeeded.
                if(messageDao.getUnreadCount(AppPrefs.getUserId())==0){
                    AppPrefs.getInstance();
                    AppPrefs.setNewSystemMsg(false);
                    ((MessageActivity)getActivity()).hideRedDot(0);
                }
                
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
