/*
 * Dispatches clicks from the reader's menus and popups: each listener is built with one action
 * number, and onClick switches on it to act through the shared ReaderMenuController, meaning its
 * activity, render controller, popups, buttons and preferences. Selection-popup actions add a
 * note, share, underline or look up the chosen text; underline-popup actions edit, share or delete
 * the note stored in that popup's view tag; other actions cover ISLI, search navigation, the notes
 * list, bookmarks, purchase and background themes. Adding a note, sharing a selection, confirming
 * an order and buying first check the user id, sending "3" to login and "5" to phone binding.
 * Theme actions persist the choice under "background" and keep buttons, brightness and the night
 * flag in step.
 */
package reader.popup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import app.settings.AppPrefs;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;
import com.lorvolin.mprepubreader.activity.NotesListActivity;
import com.lorvolin.mprepubreader.activity.ReaderIsliActivity;
import com.lorvolin.mprepubreader.activity.ReadrSearchActivity;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.widgets.nomal.BuyDialog;
import app.util.ToastUtils;

import java.util.ArrayList;

final class ReaderMenuClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; selects which switch branch runs, so one listener instance serves
     * exactly one button.
     */
    public final int action;
    final ReaderMenuController toolPanel;

    public ReaderMenuClickListener(ReaderMenuController toolPanel, int action) {
        this.action = action;
        this.toolPanel = toolPanel;
    }

    /**
     * Cases are not in numeric order and default sits in the middle, but a switch still uses
     * default only for numbers with no case; action 10 matches a case and does nothing.
     */
    @Override
    public final void onClick(View v) {
        ReaderMenuController controller = toolPanel;
        switch (action) {
            case 0:
                Intent noteStepIntent;
                // User id "3" is sent to login with request code 4145 and "5" to phone binding
                // with 4369; only other users reach the note screen.
                if (CommonUtils.isCurrentUserId("3")) {
                    noteStepIntent = new Intent(controller.activity, LoginActivity.class);
                    controller.activity.startActivityForResult(noteStepIntent, 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    noteStepIntent = new Intent(controller.activity, BindingPhoneOtherActivity.class);
                    controller.activity.startActivityForResult(noteStepIntent, 4369);
                } else {
                    noteStepIntent = new Intent(controller.activity, AddNoteActivity.class);
                    noteStepIntent.putExtra("bookinfo", controller.activity.getLicense());
                    // The note mark is the current selection passed as a Parcelable; the selection
                    // popup is dismissed only on this path, so it stays open while login or
                    // binding is shown.
                    noteStepIntent.putExtra("noteMark", (Parcelable) controller.activity.renderController.getCurrentSelectedSource());
                    controller.activity.startActivityForResult(noteStepIntent, 4607);
                    controller.dismissSelectPopup();
                }
                return;
            case 1:
                Intent shareStepIntent;
                if (CommonUtils.isCurrentUserId("3")) {
                    shareStepIntent = new Intent(controller.activity, LoginActivity.class);
                    controller.activity.startActivityForResult(shareStepIntent, 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    shareStepIntent = new Intent(controller.activity, BindingPhoneOtherActivity.class);
                    controller.activity.startActivityForResult(shareStepIntent, 4369);
                } else {
                    shareStepIntent = new Intent(controller.activity, ShareActivity.class);
                    shareStepIntent.putExtra("sharetype", 3);
                    // Start CFI, end CFI and text all come from the current selection, and the
                    // share screen is started for a result with 4606.
                    shareStepIntent.putExtra("startcfi", controller.activity.renderController.getCurrentSelectedSource().startCFIStr);
                    shareStepIntent.putExtra("endcfi", controller.activity.renderController.getCurrentSelectedSource().endCFIStr);
                    shareStepIntent.putExtra("noteSource", controller.activity.renderController.getCurrentSelectedSource().text);
                    shareStepIntent.putExtra("bookid", controller.activity.getLicense().bookId);
                    shareStepIntent.putExtra("from", 2);
                    controller.activity.startActivityForResult(shareStepIntent, 4606);
                    controller.dismissSelectPopup();
                }
                return;
            case 2:
                // The underline is added from the current selection before the selection is
                // cleared; the popup is dismissed even when there is no render controller.
                if (controller.activity.renderController != null) {
                    controller.activity.renderController.addUnderLine();
                    controller.activity.renderController.clearSelectedState();
                }
                controller.dismissSelectPopup();
                return;
            case 3: // Select popup: look up the selected text
                if (controller.activity.renderController != null) {
                    String currentSource = controller.activity.renderController.getCurrentSelectedSource().text;
                    // Text that is null or only whitespace shows a toast instead of a lookup, e.g.
                    // "  " trims to "" and is rejected; the selection is cleared either way.
                    if (currentSource != null && !currentSource.trim().isEmpty()) {
                        controller.menuHelper.search(currentSource);
                    } else {
                        ToastUtils.show(R.string.dictionary_character_not_effect, Toast.LENGTH_SHORT);
                    }
                    controller.activity.renderController.clearSelectedState();
                }
                controller.dismissSelectPopup();
                return;
            case 6:
                // Delete note:
                Object tag = controller.underlinePopup.getContentView().getTag();
                if (tag != null && (tag instanceof NoteBaseEntity)) {
                    NoteBaseEntity entity = (NoteBaseEntity) tag;
                    PageInfoEntity pageInfo = controller.activity.renderController.getLoopPageInfoBuffer().getCurrent();
                    if (pageInfo != null) {
                        // The note is deleted through the current page's info, and only when a
                        // current page exists.
                        pageInfo.deleteNote(entity, true);
                    }
                }
                controller.dismissUnderlinePopup();
                return;
            case 5: // Share note:
                Object shareTag = controller.underlinePopup.getContentView().getTag();
                if (shareTag != null && (shareTag instanceof NoteBaseEntity)) {
                    NoteBaseEntity entity = (NoteBaseEntity) shareTag;
                    // The note is recorded on the controller before sharing; unlike the selection
                    // share, this one uses startActivity and expects no result.
                    controller.setCurrentNote(entity);
                    Intent intent = new Intent(controller.activity, ShareActivity.class);
                    intent.putExtra("sharetype", 3);
                    intent.putExtra("startcfi", entity.note_start_cfi);
                    intent.putExtra("endcfi", entity.note_end_cfi);
                    intent.putExtra("noteSource", entity.note_source_content);
                    intent.putExtra("bookid", controller.activity.getLicense().bookId);
                    intent.putExtra("from", 2); // Share from reader
                    controller.activity.startActivity(intent);
                    controller.activity.renderController.clearSelectedState();
                }
                controller.dismissUnderlinePopup();
                return;
            case 4: // Edit note:
                Object editTag = controller.underlinePopup.getContentView().getTag();
                if (editTag != null && (editTag instanceof NoteBaseEntity)) {
                    NoteBaseEntity entity = (NoteBaseEntity) editTag;
                    controller.setCurrentNote(entity);
                    // A mark is rebuilt from the stored note's CFI range and source text and
                    // tagged "note", so the add-note screen opens on the existing passage with
                    // request code 4607.
                    NoteMarkEntity noteMark = new NoteMarkEntity();
                    noteMark.startCFIStr = entity.note_start_cfi;
                    noteMark.endCFIStr = entity.note_end_cfi;
                    noteMark.text = entity.note_source_content;
                    noteMark.noteSrcType = "note";
                    Intent intent = new Intent(controller.activity, AddNoteActivity.class);
                    intent.putExtra("bookinfo", controller.activity.getLicense());
                    intent.putExtra("noteMark", (Parcelable) noteMark);
                    controller.activity.startActivityForResult(intent, 4607);
                }
                controller.dismissUnderlinePopup();
                return;
            case 7: // Open the ISLI page for the current mark
                // Audio widgets are released before leaving; the ISLI fields are copied from
                // currentNoteMark, so this action needs that mark to have been set.
                controller.releaseAudioWidgets();
                NoteMarkEntity isliMark = new NoteMarkEntity();
                isliMark.noteSrcType = "ISLI"; // Identifier of isli note
                isliMark.isliId = controller.currentNoteMark.isliId;
                isliMark.text = controller.currentNoteMark.text;
                isliMark.isliEditorName = controller.currentNoteMark.isliEditorName;
                isliMark.isliEditorText = controller.currentNoteMark.isliEditorText;
                isliMark.isliEditorUrl = controller.currentNoteMark.isliEditorUrl;
                Intent isliIntent = new Intent(controller.activity, ReaderIsliActivity.class);
                isliIntent.putExtra("bookinfo", controller.activity.getLicense());
                isliIntent.putExtra("noteMark", (Parcelable) isliMark);
                controller.activity.startActivity(isliIntent);
                return;
            case 8:
                // Actions 8 and 9 both just dismiss the cancel-collection popup.
                controller.cancelCollectionPopup.dismiss();
                return;
            case 9:
                controller.cancelCollectionPopup.dismiss();
                return;
            case 10:
                break;
            case 11: // Previous search result
                // SearchNavigator is a shared singleton that keeps the result position; a null
                // previous result shows the first-result toast, otherwise the reader jumps to the
                // result's start CFI and redraws search highlights.
                SearchResultEntity result = SearchNavigator.getInstance().previousResult();
                if (result == null) {
                    ToastUtils.show(R.string.reader_search_first_tip, Toast.LENGTH_SHORT);
                    break;
                }
                controller.activity.gotoCfiChecked(result.startCFIStr);
                controller.activity.renderController.drawSearchHight();
                break;
            case 12: // Next search result
                SearchResultEntity nextResult = SearchNavigator.getInstance().nextResult();
                // A null next result shows the last-result toast and leaves the page where it is.
                if (nextResult == null) {
                    ToastUtils.show(R.string.reader_search_last_tip, Toast.LENGTH_SHORT);
                } else {
                    controller.activity.gotoCfiChecked(nextResult.startCFIStr);
                    controller.activity.renderController.drawSearchHight();
                }
                return;
            case 14:
                // Highlights on the current page are cleared before the search screen opens, and
                // the night-mode flag is passed under "neightmode".
                controller.activity.renderController.getLoopPageInfoBuffer().getCurrent().clearHighlightViews();
                controller.dismissSearchPopup();
                Intent searchIntent = new Intent(controller.activity, ReadrSearchActivity.class);
                searchIntent.putExtra("neightmode", controller.nightMode);
                controller.activity.startActivity(searchIntent);
                return;
            case 15:
                Intent noteIntent = new Intent(controller.activity, NotesListActivity.class);
                noteIntent.putExtra("bookId", controller.activity.book.bookId);
                noteIntent.putExtra("bookName", controller.activity.book.bookName);
                noteIntent.putExtra("isOpenFromReader", true);
                // The reader menu is toggled before the notes list for this book starts.
                controller.toggleReaderMenu();
                controller.activity.startActivity(noteIntent);
                return;
            case 16:
                controller.toggleCenterDialog();
                return;
            case 17:
                controller.toggleReaderMenu();
                // The menu is toggled before the activity finishes.
                controller.activity.finish();
                return;
            case 13:
                // The buy popup may not exist yet, so it is dismissed only when non-null.
                if (controller.buyPopup != null) {
                    controller.buyPopup.dismiss();
                }
                return;

            case 20: // Confirm order
                Intent intent4;
                Bundle bundle;
                ArrayList BookEntitys;
                if (CommonUtils.isCurrentUserId("3")) {
                    intent4 = new Intent(controller.activity, LoginActivity.class);
                    controller.activity.startActivityForResult(intent4, 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    intent4 = new Intent(controller.activity, BindingPhoneOtherActivity.class);
                    controller.activity.startActivityForResult(intent4, 4369);
                } else {
                    // The order screen receives a one-element list holding orderEntity under
                    // "mBookEntity" and a flag marking the order as coming from the reader.
                    intent4 = new Intent(controller.activity, ConfirmOrderActivity.class);
                    bundle = new Bundle();
                    BookEntitys = new ArrayList();
                    BookEntitys.add(controller.orderEntity);
                    bundle.putSerializable("mBookEntity", BookEntitys);
                    intent4.putExtras(bundle);
                    intent4.putExtra("isReader_order", true);
                    controller.activity.startActivity(intent4);
                    if (controller.buyPopup != null) {
                        controller.buyPopup.dismiss();
                    }
                }
                return;
            case 22: // Buy purchase: Close button
                // Closing from the purchase popup finishes the reader and then dismisses the
                // popup.
                controller.activity.finish();
                if (controller.buyPopup != null) {
                    controller.buyPopup.dismiss();
                }
                return;
            case 28: // Purchase: Purchase button
                // Builds the same order bundle as action 20, but skips the user check, starts for
                // a result with 4605 and dismisses the limited-free popup.
                Intent intent5 = new Intent(controller.activity, ConfirmOrderActivity.class);
                Bundle bundle2 = new Bundle();
                ArrayList BookEntitys2 = new ArrayList();
                BookEntitys2.add(controller.orderEntity);
                bundle2.putSerializable("mBookEntity", BookEntitys2);
                intent5.putExtras(bundle2);
                intent5.putExtra("isReader_order", true);
                controller.activity.startActivityForResult(intent5, 4605);
                if (controller.limitedFreePopup != null) {
                    controller.limitedFreePopup.dismiss();
                }
                return;
            default:
                // Any action number without its own case finishes the activity and dismisses the
                // limited-free popup if it exists.
                controller.activity.finish();
                if (controller.limitedFreePopup != null) {
                    controller.limitedFreePopup.dismiss();
                }
                return;

            case 19: // Toggle bookmark
                if (controller.activity.renderController != null) {
                    // The current page's mark state picks the direction: a marked page loses its
                    // bookmark, an unmarked one gains it, and the icon is swapped to match the new
                    // state.
                    boolean markStatus = controller.activity.renderController.getLoopPageInfoBuffer().getCurrent().isMarked();
                    if (markStatus) {
                        controller.activity.renderController.cancelBookMark();
                        controller.bookmarkIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.read_bookmark_selector, 0, 0);
                    } else {
                        controller.activity.renderController.addBookMark();
                        controller.bookmarkIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.reading__shared__bookmark_highlight, 0, 0);
                    }
                }
                controller.toggleReaderMenu();
                return;
            case 18: // Buy books
                Intent intent7;
                if (CommonUtils.isCurrentUserId("3")) {
                    intent7 = new Intent(controller.activity, LoginActivity.class);
                    controller.activity.startActivityForResult(intent7, 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    intent7 = new Intent(controller.activity, BindingPhoneOtherActivity.class);
                    controller.activity.startActivityForResult(intent7, 4369);
                } else {
                    // The buy dialog needs both an order entity and a network; if either is
                    // missing, the no-network toast shows. The menu is toggled in both cases.
                    if (controller.orderEntity != null && controller.activity.hasNetwork()) {
                        new BuyDialog(controller.activity, controller.orderEntity, controller.nightMode).show();
                    } else {
                        controller.activity.showToast(R.string.not_notework);
                    }
                    controller.toggleReaderMenu();
                }
                return;
            case 26: // Background: night mode
                // The night button's selected state works as the switch. Turning night mode on
                // saves the current theme in lastBackground and applies theme 4.
                if (!controller.nightBgButton.isSelected()) {
                    controller.nightMode = true;
                    controller.lastBackground = controller.backgroundTheme;
                    controller.activity.renderController.setBackgroudResid(4);
                    SharedPreferences.Editor nightBgEditor = controller.worldPrefs.edit();
                    nightBgEditor.putInt("background", 4);
                    nightBgEditor.commit();
                    controller.yellowBgButton.setSelected(false);
                    controller.greenBgButton.setSelected(false);
                    controller.blueBgButton.setSelected(false);
                    controller.whiteBgButton.setSelected(false);
                    controller.nightBgButton.setSelected(true);
                    controller.brightnessSeek.setProgress(controller.readBrightness());
                    controller.backgroundTheme = 4;
                } else { // Turn off night mode here
                    controller.nightMode = false;
                    // Turning night mode off restores the saved theme, e.g. yellow (1), then
                    // night, then off writes 1 back and reselects the yellow button.
                    controller.backgroundTheme = controller.lastBackground;
                    controller.activity.renderController.setBackgroudResid(controller.backgroundTheme);
                    SharedPreferences.Editor dayBgEditor = controller.worldPrefs.edit();
                    dayBgEditor.putInt("background", controller.backgroundTheme);
                    dayBgEditor.commit();
                    controller.nightBgButton.setSelected(false);
                    // Theme numbers map to buttons as 0 white, 1 yellow, 2 green and 3 blue; any
                    // other stored value leaves no day button selected.
                    switch (controller.backgroundTheme) {
                        case 0:
                            controller.whiteBgButton.setSelected(true);
                            break;
                        case 1:
                            controller.yellowBgButton.setSelected(true);
                            break;
                        case 2:
                            controller.greenBgButton.setSelected(true);
                            break;
                        case 3:
                            controller.blueBgButton.setSelected(true);
                            break;
                    }
                    // On the day path a negative stored brightness is clamped to 0 for the seek
                    // bar.
                    controller.brightnessSeek.setProgress(controller.readBrightness() < 0 ? 0 : controller.readBrightness());
                }
                // Any manual background choice turns off the automatic daily night mode, and the
                // menu fragment, if present, is re-themed.
                AppPrefs.getSingleton().setAutoNightModeEveryDay(false);
                if (controller.activity.getMenuFragment() != null) {
                    controller.activity.getMenuFragment().applyTheme(controller.nightMode);
                }
                controller.activity.refreshPage();
                return;
            // Each day theme follows the same steps: clear nightMode, apply the theme number,
            // commit it synchronously under "background", select only its button, record it in
            // backgroundTheme and clamp brightness to 0 or more.
            case 25: /*blue*/
                controller.nightMode = false;
                controller.activity.renderController.setBackgroudResid(3);
                SharedPreferences.Editor blueEditor = controller.worldPrefs.edit();
                blueEditor.putInt("background", 3);
                blueEditor.commit();
                controller.yellowBgButton.setSelected(false);
                controller.greenBgButton.setSelected(false);
                controller.blueBgButton.setSelected(true);
                controller.whiteBgButton.setSelected(false);
                controller.nightBgButton.setSelected(false);
                controller.activity.refreshPage();
                controller.backgroundTheme = 3;
                controller.brightnessSeek.setProgress(controller.readBrightness() < 0 ? 0 : controller.readBrightness());
                AppPrefs.getSingleton().setAutoNightModeEveryDay(false);
                if (controller.activity.getMenuFragment() != null) {
                    controller.activity.getMenuFragment().applyTheme(controller.nightMode);
                }
                controller.activity.refreshPage();
                return;
            // Same steps as the blue theme, with theme number 0.
            case 21: /*white*/
                controller.nightMode = false;
                controller.activity.renderController.setBackgroudResid(0);
                SharedPreferences.Editor whiteEditor = controller.worldPrefs.edit();
                whiteEditor.putInt("background", 0);
                whiteEditor.commit();
                controller.yellowBgButton.setSelected(false);
                controller.greenBgButton.setSelected(false);
                controller.blueBgButton.setSelected(false);
                controller.whiteBgButton.setSelected(true);
                controller.nightBgButton.setSelected(false);
                controller.activity.refreshPage();
                controller.backgroundTheme = 0;
                controller.brightnessSeek.setProgress(controller.readBrightness() < 0 ? 0 : controller.readBrightness());
                AppPrefs.getSingleton().setAutoNightModeEveryDay(false);
                if (controller.activity.getMenuFragment() != null) {
                    controller.activity.getMenuFragment().applyTheme(controller.nightMode);
                }
                controller.activity.refreshPage();
                return;
            // Same steps as the blue theme, with theme number 2.
            case 24: /*green*/
                controller.nightMode = false;
                controller.activity.renderController.setBackgroudResid(2);
                SharedPreferences.Editor greenEditor = controller.worldPrefs.edit();
                greenEditor.putInt("background", 2);
                greenEditor.commit();
                controller.yellowBgButton.setSelected(false);
                controller.greenBgButton.setSelected(true);
                controller.blueBgButton.setSelected(false);
                controller.whiteBgButton.setSelected(false);
                controller.nightBgButton.setSelected(false);
                controller.activity.refreshPage();
                controller.backgroundTheme = 2;
                controller.brightnessSeek.setProgress(controller.readBrightness() < 0 ? 0 : controller.readBrightness());
                AppPrefs.getSingleton().setAutoNightModeEveryDay(false);
                if (controller.activity.getMenuFragment() != null) {
                    controller.activity.getMenuFragment().applyTheme(controller.nightMode);
                }
                controller.activity.refreshPage();
                return;
            // Same steps as the blue theme, with theme number 1.
            case 23: /*yellow*/
                controller.nightMode = false;
                controller.activity.renderController.setBackgroudResid(1);
                SharedPreferences.Editor yellowEditor = controller.worldPrefs.edit();
                yellowEditor.putInt("background", 1);
                yellowEditor.commit();
                controller.yellowBgButton.setSelected(true);
                controller.greenBgButton.setSelected(false);
                controller.blueBgButton.setSelected(false);
                controller.whiteBgButton.setSelected(false);
                controller.nightBgButton.setSelected(false);
                controller.activity.refreshPage();
                controller.backgroundTheme = 1;
                controller.brightnessSeek.setProgress(controller.readBrightness() < 0 ? 0 : controller.readBrightness());
                AppPrefs.getSingleton().setAutoNightModeEveryDay(false);
                if (controller.activity.getMenuFragment() != null) {
                    controller.activity.getMenuFragment().applyTheme(controller.nightMode);
                }
                controller.activity.refreshPage();
                return;
            case 27:
                // Action 27 only hides the dictionary popup.
                controller.hideDictionaryPopup();
                return;
        }
    }
}
