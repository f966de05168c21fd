/*
 * Shows an options sheet for one book comment or reply, offering reply, cancel and a button that
 * deletes the comment when it belongs to the signed-in user and reports it otherwise. Callers pass
 * identifiers through setData and, when they have it, the full CommentEntity through setComment;
 * the entity wins whenever both are set. Taps go through onClick, which hands deletes and replies
 * to the hosting BookDetailForWebView or CommentListWebView and reports to a ReportDialog, then
 * dismisses. show refreshes the name and button text on each display, because onCreate runs only
 * once.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.CommentListWebView;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ReportDialog;

import app.pay.packet.ActionGuard;

import app.settings.AppPrefs;

/**
 * 书友评论，评论回复选项.
 */
public final class CommentOptionsDialog extends Dialog implements View.OnClickListener {

    /**
     * 回复选中时调用. 发送回复
     */
    public ReplySelectListener listener;
    /**
     * 为 true 时按评论(类型1)举报，否则按类型2举报.
     */
    public boolean reportable = true;
    /**
     * 回复的username.
     */
    private String userName;
    /**
     * 评论描述
     */
    private TextView userComment;
    /**
     * 举报按钮
     */
    private TextView reportButton;
    /**
     * 举报动态框
     */
    private ReportDialog reportDialog;
    /**
     * 回复的position,点击后返回该参数.
     */
    private int position;
    /**
     * 评论ID.
     */
    private String commentId;
    /**
     * 评论信息.
     */
    private CommentEntity comment;
    /**
     * 当前Activity.
     */
    private Context context;
    /**
     * Format string from R.string.user_names, filled with one user name each time show runs.
     */
    private String userNameFormat;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CommentOptionsDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        userNameFormat = context.getString(R.string.user_names);
    }

    /**
     * 绑定评论信息.
     *
     * @param commentId 评论ID
     * @param position  位置
     * @param userName  用户名
     * @param report    举报
     */
    public final void setData(String commentId, int position, String userName, boolean report) {
        this.commentId = commentId;
        this.position = position;
        this.reportable = report;
        this.userName = userName;
    }

    /**
     * 回复/删除时获取评论数据有用.
     *
     * @param comment 评论详情
     */
    public final void setComment(CommentEntity comment) {
        // A set entity drives the delete-or-report test, the reported ids and the reply payload;
        // its commentUserid must be non-null, since equals is called on it.
        this.comment = comment;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.reports:
                // 自己的评论删除，否则举报
                if (this.comment != null && comment.commentUserid.equals(AppPrefs.getSingleton().getUserId())) {
                    // Deletion needs a passed login check and a BookDetailForWebView host, and the
                    // cast needs the context to be an Activity; from any other host the sheet only
                    // closes.
                    if (ActionGuard.checkLogin((Activity) context)) {
                        if (context instanceof BookDetailForWebView) {
                            if (comment != null) {
                                ((BookDetailForWebView) context).deleteComment(comment.commentId);
                            } else {
                                ((BookDetailForWebView) context).deleteComment(commentId);
                            }
                        }
                    }
                } else {
                    // The report dialog is built on first use and reused for later reports from
                    // this sheet.
                    if (reportDialog == null) {
                        reportDialog = new ReportDialog(context);
                    }
                    // Type 1 prefers the entity's comment and book ids; type 2 always uses the
                    // commentId from setData, even when an entity is set.
                    if (reportable) {
                        if (comment != null) {
                            reportDialog.bindReportTarget(1, comment.commentId, comment.commentBookId);
                        } else {
                            reportDialog.bindReportTarget(1, commentId, null);
                        }
                    } else {
                        reportDialog.bindReportTarget(2, commentId, null);
                    }
                    reportDialog.show();
                }
                // Closes this sheet in both branches; the report dialog is its own window, shown
                // just before.
                dismiss();
                break;
            case R.id.replace_text:
                // 回复
                if (listener != null) {
                    // The listener gets the position whenever it is set, regardless of login state
                    // and of whether an entity exists.
                    listener.onReplySelected(position);
                }
                // Posting a reply needs the full entity; with only setData values, just the
                // listener fires.
                if (comment != null) {
                    if (ActionGuard.checkLogin((Activity) context)) {
                        // 书籍详情页和评论列表页都可回复，需要判断当前页面
                        BookDetailForWebView.ReplyEntity replyEntity = new BookDetailForWebView.ReplyEntity();
                        replyEntity.replayUid = comment.commentUserid;
                        replyEntity.replyUserName = comment.commentUsername;
                        replyEntity.commentId = comment.commentId;
                        replyEntity.content = comment.commentContent;
                        // The reply goes to whichever of the two host pages opened the dialog; any
                        // other host gets nothing.
                        if (context instanceof BookDetailForWebView) {
                            ((BookDetailForWebView) context).postReply(replyEntity);
                        } else if (context instanceof CommentListWebView) {
                            ((CommentListWebView) context).postReply(replyEntity);
                        }
                    }
                }

                dismiss();
                break;
            case R.id.cancles:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_and_translate_dialog);
        findViewById(R.id.replace_text).setOnClickListener(this);
        reportButton = (TextView) findViewById(R.id.reports);
        reportButton.setOnClickListener(this);
        // This runs on first show only, so the label can go stale when the comment changes; show
        // sets it again each time.
        if (comment != null && comment.commentUserid.equals(AppPrefs.getSingleton().getUserId())) {
            reportButton.setText(R.string.delete);
        } else {
            reportButton.setText(R.string.report);
        }
        findViewById(R.id.cancles).setOnClickListener(this);
        userComment = (TextView) findViewById(R.id.user_comment);
    }

    @Override
    public final void show() {
        // super.show() must come first because the views are looked up in onCreate, which runs
        // during the first show; before that userComment and reportButton are null.
        super.show();
        if (this.comment != null) {
            // The entity's commentUsername takes precedence over the userName from setData.
            userComment.setText(String.format(userNameFormat, comment.commentUsername));
        } else {
            userComment.setText(String.format(userNameFormat, userName));
        }
        if (this.comment != null && comment.commentUserid.equals(AppPrefs.getSingleton().getUserId())) {
            reportButton.setText(R.string.delete);
        } else {
            reportButton.setText(R.string.report);
        }
    }
}
