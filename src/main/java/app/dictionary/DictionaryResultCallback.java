/*
 * Forwards dictionary responses to the lookup's view, cast to ReaderMenuController.
 */
package app.dictionary;

import http.ResultCallback;

import readermenu.ReaderPageListener;

import reader.popup.ReaderMenuController;

final class DictionaryResultCallback implements ResultCallback {
    final DictionaryLookup owner;

    DictionaryResultCallback(DictionaryLookup lookup) {
        this.owner = lookup;
    }

    @Override
    public final void onSuccess(String response) {
        DictionaryLookup lookup = owner;
        ReaderPageListener view = lookup.view;
        // Read when the reply arrives, not when the request was sent.
        int source = lookup.source;
        ReaderMenuController controller = (ReaderMenuController) view;

        controller.renderDictionaryResult(source, response);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String error) {
        ((ReaderMenuController) owner.view).showNoNetwork();
    }
}
