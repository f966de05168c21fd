/*
 * Runs on the main looper and turns each Message from RequestCallback into a call on
 * AnalysisBriefActivity: onDataLoaded for a non-empty list, showError(1) for an empty one, and
 * showError(0) for a non-zero return code, a parse exception, a failure or a cancel.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

import java.util.List;

import org.json.JSONObject;

final class ResultHandler extends Handler {
    final BriefDataLoader owner;

    ResultHandler(BriefDataLoader loader, Looper looper) {
        super(looper);
        owner = loader;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                BaseBundle bundle = message.getData();
                if (bundle != null) {
                    String resultStr = (String) bundle.get("result");
                    try {
                        JSONObject jsonObj = new JSONObject(resultStr);
                        // A reply whose return_code is missing or null is ignored, leaving the
                        // screen as it was.
                        if (!jsonObj.isNull("return_code")) {
                            if (jsonObj.optInt("return_code") == 0) {
                                // parseStatisticList parses the whole reply again with Gson and
                                // never returns null.
                                List<AnalysisBookEntity.ReadingStatisticInfo> statusList = owner.parseStatisticList(resultStr);
                                if (statusList != null) {
                                    if (statusList.size() > 0) {
                                        ((AnalysisBriefActivity) (BriefView) owner.viewRef.get()).onDataLoaded(statusList);
                                    } else if (statusList.size() == 0) {
                                        ((AnalysisBriefActivity) (BriefView) owner.viewRef.get()).showError(1, "暂无记录数据");
                                    }
                                }
                            } else {
                                ((AnalysisBriefActivity) (BriefView) owner.viewRef.get()).showError(0, "加载数据失败");
                            }
                        }
                    } catch (Exception e) {
                        // This also catches exceptions thrown from onDataLoaded itself, which then
                        // also report a load failure.
                        e.printStackTrace();
                        ((AnalysisBriefActivity) (BriefView) owner.viewRef.get()).showError(0, "加载数据失败");
                    }
                }
                break;
            // Failure and cancel both show the network-error state and differ only in the toast
            // text.
            case -1:
                ((AnalysisBriefActivity) (BriefView) owner.viewRef.get()).showError(0, "网络请求错误");
                break;
            case -2:
                ((AnalysisBriefActivity) (BriefView) owner.viewRef.get()).showError(0, "网络请求取消");
                break;
            default:
                break;
        }
    }
}
