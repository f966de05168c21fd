/*
 * Handles the response to a report submission. The body is read as JSON, and a success toast
 * appears only when resultCode is "00000000" and resultMsg is "SUCCESS"; any other reply gives a
 * failure toast. The report dialog is then closed.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.ToastUtils;

final class CommitObserver implements Observer {
	final ReportDialog dialog;
	
	CommitObserver(ReportDialog dlg) {
		dialog = dlg;
	}

	@Override
	public void onSubscribe(Disposable d) {
	}

	@Override
	public void onNext(Object value) {
		ResponseBody body = (ResponseBody)value;
		try {
			String response = body.string();
			JSONObject resultJo = new JSONObject(response);
			String code = resultJo.optString("resultCode");
			String msg = resultJo.optString("resultMsg");
			if ("00000000".equals(code) && "SUCCESS".equals(msg)) {
				ToastUtils.show(R.string.report_success, Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show(R.string.commit_fail, Toast.LENGTH_SHORT);
			}
			// The dialog is dismissed only after the reply was parsed. If reading or parsing
			// fails, the catch shows the failure toast and the dialog stays open.
			dialog.dismiss();
		} catch (Exception e) {
			ToastUtils.show(R.string.commit_fail, Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Throwable e) {
		ToastUtils.show(R.string.commit_fail, Toast.LENGTH_SHORT);
		dialog.dismiss();
		e.getMessage();
	}

	@Override
	public void onComplete() {
	}
}
