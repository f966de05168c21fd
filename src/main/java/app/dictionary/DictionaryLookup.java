/*
 * Picks a dictionary for a text selection and sends the lookup. Chinese text uses one of two keys
 * depending on length, plain Latin letters use a third, and anything else fails at once. The
 * dictionary window and loading state are shown before that choice, and the chosen source is left
 * in a field for DictionaryResultCallback to read when the response arrives.
 */
package app.dictionary;

import app.settings.AppHelper;

import lookup.DictionaryRequest;

import readermenu.ReaderPageListener;

import reader.popup.ReaderMenuController;

import java.util.regex.Pattern;

public final class DictionaryLookup {

    /**
     * Written by search before the request is sent and read by the callback afterwards: 1 English,
     * 2 single Chinese character, 3 longer Chinese text.
     */
    int source;
    ReaderPageListener view;

    private DictionaryResultCallback callback;
    private DictionaryRequest searchTask;

    public DictionaryLookup(ReaderPageListener view) {
        this.view = view;
        callback = new DictionaryResultCallback(this);
    }

    /**
     * Each call replaces the request and the source. A reply to an earlier request is therefore
     * rendered with the latest source.
     */
    public final void search(String selection) {
        searchTask = new DictionaryRequest(callback);

        ((ReaderMenuController) view).showDictionaryWindow();
        ((ReaderMenuController) view).showDictionaryLoading();

        String dictName = "error";
        String charsetPattern = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
        String englishPattern = "^[A-Za-z]+$";

        Pattern chinesePattern = Pattern.compile(charsetPattern);
        Pattern ePattern = Pattern.compile(englishPattern);

        String key;
        // The selection is trimmed only for matching. The untrimmed text is what gets sent. The
        // pattern covers the Unicode CJK unified and compatibility ideograph ranges.
        if (chinesePattern.matcher(selection.trim()).matches()) {
            // For example, one character gives source 2 and two or more characters give source 3.
            if (selection.trim().length() < 2) {
                key = AppHelper.getAppKeyProperty("app.key.xinhua");
                source = 2;
            } else {
                key = AppHelper.getAppKeyProperty("app.key.diction");
                source = 3;
            }
        } else if (ePattern.matcher(selection.trim()).matches()) {
            key = AppHelper.getAppKeyProperty("app.key.iciba");
            source = 1;
        } else {
            key = "error";
        }

        // Mixed input such as "abc123" matches neither pattern, leaves the key at "error" and ends
        // here.
        if (key.equals(dictName)) {
            // 弹出提示
            ((ReaderMenuController) view).showSearchFailed();
        } else {
            searchTask.send(key, selection);
        }
    }
}
