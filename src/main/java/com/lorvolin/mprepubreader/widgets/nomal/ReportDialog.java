/*
 * Full-screen dialog for reporting a comment: the user picks a reason in a grid, may add text, and
 * submits. bindReportTarget sets the target and loads the reasons, either from the model cache
 * under "key_report_page" or by a request. The reply to that request reaches parseReportList
 * through a ReportResponseHandler of type 1, which also refreshes the cache. onCreate builds the
 * views and the grid adapter around reportList, which is cleared and refilled in place rather than
 * replaced. The choice is tracked by each ReportEnitty's isSelect flag and by selectedReport;
 * submitting posts the report through Retrofit, and dismiss clears every selection flag.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.PostCommentService;
import com.lorvolin.mprepubreader.entity.ReportEnitty;

import app.adapter.FeedbackAdapter;
import app.bookclub.BookClubApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.RetrofitClient;
import viewutil.DisplayUtils;
import app.util.ToastUtils;

import com.lorvolin.epubreader.entity.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportDialog extends Dialog implements View.OnClickListener {
    public static final int NO_SELECTION = 0;
    private View commentButton;
    /**
     * Handler of type 1 that receives the reply to the reason-list request made in
     * bindReportTarget.
     */
    private Handler resultHandler;
    private ReportKnowDialog explainDialog;
    Context context;
    /**
     * Sent as the reportType field as a decimal string; it stays 1 until bindReportTarget sets it.
     */
    public int reportType = 1;
    FeedbackAdapter reportAdapter;
    public String commentId;
    public String goodsId;
    private ArrayList reportList;
    /**
     * The reason to submit. It is null until a click or the submit button's scan finds one, and
     * dismiss resets it to null.
     */
    ReportEnitty selectedReport;
    TextView contentCounter;
    private EditText contentInput;
    String reportNote = "";

    public ReportDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        new ReportResponseHandler(this, 0);
        this.resultHandler = new ReportResponseHandler(this, 1);
        this.context = context;
        // The list is created here, and later code only clears and refills it.
        if (this.reportList == null) {
            this.reportList = new ArrayList();
        } else {
            this.reportList.clear();
        }
    }

    /**
     * Stores the report target and fills reportList. A null or empty commentId closes the dialog
     * and loads nothing. A non-empty cached list is copied in; otherwise the reasons are
     * requested, and parseReportList fills the list when the reply arrives. reportAdapter is null
     * before onCreate, so a call made before the dialog is shown only fills the list.
     */
    public final void bindReportTarget(int reportType, String commentId, String goodsId) {
        this.reportType = reportType;
        this.commentId = commentId;
        this.goodsId = goodsId;
        if (TextUtils.isEmpty(commentId)) {
            dismiss();
            return;
        }
        CachedList cachedList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "key_report_page", CachedList.class);
        if (cachedList != null && cachedList.size() > 0) {
            if (this.reportList == null) {
                this.reportList = new ArrayList();
            } else {
                this.reportList.clear();
            }
            this.reportList.addAll(cachedList.getList());
            if (this.reportAdapter != null) {
                this.reportAdapter.notifyDataSetChanged();
            }
        } else {
            JSONObject reportParams = new JSONObject();
            try {
                reportParams.put("p_version", "1");
                reportParams.put("user_id", AppPrefs.getInstance().getUserId());
                // If building or sending the request throws, the error is only logged and the list
                // stays as it was.
                BookClubApi.requestReportData(reportParams, resultHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                dismiss();
                return;
            case R.id.comment_btn:
                // A reason recorded earlier is used first. Otherwise the adapter's items are
                // scanned for one whose isSelect flag is set.
                if (this.selectedReport == null) {
                    this.selectedReport = getSelectedReport();
                }
                if (this.selectedReport == null) {
                    ToastUtils.show(R.string.report_select, Toast.LENGTH_SHORT);
                    return;
                }
                // Without a network connection, only a toast is shown and nothing is sent.
                if (DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                    HashMap reportData = new HashMap();
                    String sessionValue = CommonUtils.getSessionValue();
                    try {
                        // goodsId is sent only when it is non-empty. The session value is used
                        // both as reportUserId and as the last segment of the report URL.
                        if (!TextUtils.isEmpty(this.goodsId)) {
                            reportData.put("goodsId", this.goodsId);
                        }
                        reportData.put("p_version", "1");
                        reportData.put("reportUserId", sessionValue);
                        reportData.put("commentId", this.commentId);
                        reportData.put("reportType", reportType + "");
                        reportData.put("reasonType", this.selectedReport.reportId);
                        reportData.put("reportContent", this.contentInput.getText().toString());
                        // The post runs on an io thread, and its result is delivered to
                        // CommitObserver on the main thread.
                        RetrofitClient.getInstance().getRetrofit().create(PostCommentService.class).postReport(AppEnvironment.apiGatewayUrl + "/pfrs/v1/report/" + sessionValue, reportData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new CommitObserver(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(R.string.no_aviliable_network, Toast.LENGTH_SHORT);
                }
                return;
            case R.id.titlebar_right_img:
                // The explanation dialog is built on the first click and reused on later ones.
                if (this.explainDialog == null) {
                    this.explainDialog = new ReportKnowDialog(this.context);
                }
                this.explainDialog.show();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans when the keyboard opens, so the input stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.comment_report_dialog);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_dialog_view);
        titleBarView.findViewById(R.id.titlebar_mid_img).setVisibility(View.GONE);
        TextView image = (TextView) titleBarView.findViewById(R.id.titlebar_right_img);
        image.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.explain_icon, 0, 0);
        image.setText(R.string.help);
        image.setOnClickListener(this);
        titleBarView.getRightText().setVisibility(View.GONE);
        titleBarView.findViewById(R.id.titlebar_back).setOnClickListener(this);
        ((TextView) titleBarView.findViewById(R.id.titlebar_text)).setText(R.string.report);
        this.contentCounter = (TextView) findViewById(R.id.tv_problem_content_input_number);
        this.contentInput = (EditText) findViewById(R.id.et_problem_description_content);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // The grid shows reportList. Item clicks go to a ListItemClickListener of type 1, and text
        // changes go to an InputWatcher of type 0.
        this.reportAdapter = new FeedbackAdapter(this.context, this.reportList, 1);
        gridView.setAdapter(this.reportAdapter);
        this.commentButton = findViewById(R.id.comment_btn);
        this.commentButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new ListItemClickListener(this, 1));
        this.contentInput.addTextChangedListener(new InputWatcher(this, 0));
    }

    /**
     * Sets isSelect on each adapter item whose reportId equals the given one and clears it on all
     * others. With ids a, b and c and b given, only b ends up selected.
     */
    static void markSelected(ReportDialog reportDialog, ReportEnitty reportEnitty) {
        for (int i = 0; i < ((ArrayList) reportDialog.reportAdapter.items).size(); i++) {
            ReportEnitty item = (ReportEnitty) ((ArrayList) reportDialog.reportAdapter.items).get(i);
            if (item.reportId.equals(reportEnitty.reportId)) {
                item.isSelect = true;
            } else {
                item.isSelect = false;
            }
        }
    }

    /**
     * Replaces reportList with the entries of the response's "status" array, each built from
     * report_id and report_text. An empty response changes nothing. A JSON error keeps the entries
     * read before it: with three entries whose second lacks report_text, only the first is kept.
     * Invalid JSON or a missing array leaves the list empty.
     */
    static void parseReportList(ReportDialog reportDialog, String response) {
        ArrayList reportResults = null;
        if (!TextUtils.isEmpty(response)) {
            reportResults = new ArrayList();
            try {
                JSONArray reportArray = new JSONObject(response).optJSONArray("status");
                if (reportArray != null) {
                    for (int i = 0; i < reportArray.length(); i++) {
                        ReportEnitty reportEnitty = new ReportEnitty();
                        JSONObject reportObj = reportArray.optJSONObject(i);
                        reportEnitty.reportId = reportObj.getString("report_id");
                        reportEnitty.reportText = reportObj.getString("report_text");
                        reportResults.add(reportEnitty);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reportResults != null) {
            if (reportDialog.reportList == null) {
                reportDialog.reportList = new ArrayList();
            } else {
                reportDialog.reportList.clear();
            }
            reportDialog.reportList.addAll(reportResults);
            // After a reload, any earlier choice is cleared, both on selectedReport and on the
            // adapter items.
            if (reportDialog.selectedReport != null) {
                reportDialog.selectedReport.isSelect = false;
                for (int i = 0; i < reportDialog.reportList.size(); i++) {
                    ((ReportEnitty) ((ArrayList) reportDialog.reportAdapter.items).get(i)).isSelect = false;
                }
            }
            if (reportDialog.reportAdapter != null) {
                reportDialog.reportAdapter.notifyDataSetChanged();
            }
            // Only a non-empty result is cached, so an empty reply leaves the previous cache in
            // place for the next bindReportTarget.
            if (reportResults.size() > 0) {
                CachedList cachedList = new CachedList("key_report_page");
                cachedList.setList(reportResults);
                cachedList.save(MPREpubReader.getInstance().getModelCache());
            }
        }
    }

    /**
     * Clears selectedReport and every item's isSelect before closing, so the next showing starts
     * with no reason chosen.
     */
    @Override
    public final void dismiss() {
        if (this.selectedReport != null) {
            this.selectedReport = null;
        }
        if (!(this.reportAdapter == null || (ArrayList) this.reportAdapter.items == null)) {
            for (int i = 0; i < ((ArrayList) this.reportAdapter.items).size(); i++) {
                ReportEnitty reportEnitty = (ReportEnitty) ((ArrayList) this.reportAdapter.items).get(i);
                if (reportEnitty.isSelect) {
                    reportEnitty.isSelect = false;
                }
            }
        }
        super.dismiss();
    }

    /**
     * Returns the first adapter item with isSelect set, or null when none is set or the adapter
     * does not exist yet.
     */
    private ReportEnitty getSelectedReport() {
        if (!(this.reportAdapter == null || (ArrayList) this.reportAdapter.items == null)) {
            for (int i = 0; i < ((ArrayList) this.reportAdapter.items).size(); i++) {
                ReportEnitty reportEnitty = (ReportEnitty) ((ArrayList) this.reportAdapter.items).get(i);
                if (reportEnitty.isSelect) {
                    return reportEnitty;
                }
            }
        }
        return null;
    }
}
