/*
 * Handles taps on note-related views, with behaviour chosen by the actionType fixed at
 * construction. Type 0 does nothing. Type 3 asks the native engine for the CFIs bounding the
 * page's range and opens OtherReaderNotesActivity with them. Type 1 parses the view tag and passes
 * it to the controller as an ISLI click, and type 2 or any other value passes it on as a note
 * click.
 */
package com.lorvolin.epubreader.entity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.mprepubreader.activity.OtherReaderNotesActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class NoteClickListener implements View.OnClickListener {
	final PageInfoEntity pageInfo;
	public final int actionType;

	public NoteClickListener(PageInfoEntity pageInfo, int actionType) {
		this.actionType = actionType;
		this.pageInfo = pageInfo;
	}

	public final void onClick(View v) {
		switch (actionType) {
		case 0:
			break;
		case 3:
			// 他人笔记
			String[] cfi = new String[1];
			String[] cfi2 = new String[1];
			// The native call writes into element 0 of each one-element array, so cfi[0] and
			// cfi2[0] hold the range's start and end CFI afterwards.
			UserEventHandler.getAreaFrontAndBackCFI(
					pageInfo.sectionIndex, pageInfo.startPos,
					pageInfo.endPos, cfi, cfi2);
			// If either CFI comes back null or empty, no activity is started.
			if (TextUtils.isEmpty(cfi[0]) || TextUtils.isEmpty(cfi2[0])) {
				break;
			}

			Intent intent = new Intent(pageInfo.mContext, OtherReaderNotesActivity.class);
			intent.putExtra("bookinfo", pageInfo.mController.getBookInfo());
			intent.putExtra("start_cfi", cfi[0]);
			intent.putExtra("end_cfi", cfi2[0]);
			intent.putExtra("type", "0");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			MPREpubReader.getInstance().startActivity(intent);
			break;
		case 1:
			// ISLI 标记
			String[] tagStrs = (v.getTag()
					.toString()).split("-");
			pageInfo.mController.onISLIClicked(Integer
					.parseInt(tagStrs[0]), Integer
					.parseInt(tagStrs[1]),
					Integer.parseInt(tagStrs[2]));
			break;
		case 2:
			// 笔记
			String[] tagStrings = (v.getTag()
					.toString()).split("-");
			pageInfo.mController.onNotesClicked(
					Integer.parseInt(tagStrings[0]),
					Integer.parseInt(tagStrings[1]),
					Integer.parseInt(tagStrings[2]),
					Integer.parseInt(tagStrings[3]));
			break;
		// Any actionType other than 0, 1 or 3 is handled exactly like case 2.
		default:
			String[] tagStrings1 = (v.getTag()
					.toString()).split("-");
			pageInfo.mController.onNotesClicked(
					Integer.parseInt(tagStrings1[0]),
					Integer.parseInt(tagStrings1[1]),
					Integer.parseInt(tagStrings1[2]),
					Integer.parseInt(tagStrings1[3]));
			break;
		}
	}
}
