/*
 * Keeps the notes of the open book in one list and serves them filtered by page or by section,
 * caching each filtered result. fetchNotes posts the user id and goods id to the server with a
 * PanelLoadCallback. parseNotes turns a reply's status.isli_sources array into note entities,
 * replaces the list and both caches, then notifies the listener. A listener must be set when a
 * reply is parsed, because parseNotes ignores replies while none is set; clear drops the listener
 * again.
 */
package reader.popup;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoteManager {
    private static NoteManager instance = null;
    private NoteChangeListener listener;
    /**
     * Per-section note lists keyed by section index, filled lazily by getNotesForSection.
     */
    private SparseArray sectionNotes = new SparseArray();
    private ArrayList notes = new ArrayList();
    /**
     * Per-page note lists keyed by section_page_start_end strings, filled lazily by
     * getNotesForPage.
     */
    private HashMap pageNotes = new HashMap();

    private NoteManager() {
    }

    static void parseNotes(NoteManager manager, String response) {
        manager.getClass();
        ArrayList parsed = new ArrayList();

        try {
            // Any error, such as a missing status object or isli_sources array, is swallowed by
            // the empty catch and leaves the current notes untouched.
            JSONObject status = (new JSONObject(response)).optJSONObject("status");
            String displayType = status.optString("display_type");
            JSONArray sources = status.optJSONArray("isli_sources");

            for (int i = 0; i < sources.length(); ++i) {
                NoteMarkEntity note = new NoteMarkEntity();
                note.isliId = sources.optJSONObject(i).optString("isli_source_id");
                note.startCFIStr = sources.optJSONObject(i).optString("cfi_start_pos");
                note.endCFIStr = sources.optJSONObject(i).optString("cfi_end_pos");
                note.isliEditorName = sources.optJSONObject(i).optString("editor_name");
                note.isliEditorText = sources.optJSONObject(i).optString("source_desc");
                note.isliEditorUrl = sources.optJSONObject(i).optString("editor_logo");
                note.text = sources.optJSONObject(i).optString("source_content");
                // Every note takes the one display type given in status.
                note.isliDisplayType = displayType;
                parsed.add(note);
            }

            // An empty result or an absent listener keeps the old notes and caches. Otherwise the
            // list and both derived caches are reset together under the list's lock, and the
            // listener is told after the lock is released.
            if (manager.listener != null && parsed.size() > 0) {
                ArrayList lock = manager.notes;
                synchronized (lock) {
                    manager.notes.clear();
                    manager.notes.addAll(parsed);
                    manager.pageNotes.clear();
                    manager.sectionNotes.clear();
                }

                manager.listener.onNotesChanged();
            }
        } catch (Exception e) {
        }

    }

    public static NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }

        return instance;
    }

    /**
     * Also unsets the listener, so later replies are ignored until setListener is called again.
     */
    public final void clear() {
        this.notes.clear();
        this.sectionNotes.clear();
        this.listener = null;
    }

    public final void fetchNotes(String goodsId) {
        JSONObject request = new JSONObject();

        try {
            request.put("p_version", "1");
            int appState = MPREpubReader.appState;
            AppPrefs.getInstance().getClass();
            request.put("user_id", AppPrefs.getUserId());
            request.put("goods_id", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if building it stopped part way, since a JSONException is only
        // logged.
        HttpClient2.post(new PanelLoadCallback(this, 3), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.islisrc"), request.toString(), true);
    }

    public final ArrayList getNotes() {
        return this.notes;
    }

    /**
     * Results are cached under a key of section_page_start_end, for example "2_5_0_1200". That
     * cached entry is built from the notes present on the first lookup; parseNotes drops it when
     * new notes arrive.
     */
    public final ArrayList getNotesForPage(PageInfoEntity page) {
        ArrayList result = new ArrayList();
        if (page == null) {
            return result;
        } else {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(page.sectionIndex).append("_").append(page.pageIndex).append("_").append(page.startPos).append("_").append(page.endPos);
            String key = keyBuilder.toString();
            List cached = (List) this.pageNotes.get(key);
            if (cached != null) {
                result.addAll(cached);
                return result;
            } else {
                // getAreaFrontAndBackCFI returns the page's bounding CFIs through these
                // one-element arrays.
                String[] frontCfi = new String[1];
                String[] backCfi = new String[1];
                UserEventHandler.gotoSection(page.sectionIndex);
                UserEventHandler.getAreaFrontAndBackCFI(page.sectionIndex, page.startPos, page.endPos, frontCfi, backCfi);
                // If either CFI is empty nothing is cached, so the next call for this page repeats
                // the lookup.
                if (!TextUtils.isEmpty(frontCfi[0]) && !TextUtils.isEmpty(backCfi[0])) {
                    // Keep the notes that overlap the page's CFI range.
                    for (int i = 0; i < this.notes.size(); ++i) {
                        NoteMarkEntity note = (NoteMarkEntity) this.notes.get(i);
                        // A note is dropped only when it ends before the page's front CFI or
                        // starts after its back CFI. A compareCFI result of 0 at either edge still
                        // counts as overlapping.
                        boolean endsBefore = page.compareCFI(note.endCFIStr, frontCfi[0]) < 0;
                        boolean startsAfter = page.compareCFI(note.startCFIStr, backCfi[0]) > 0;
                        if (!endsBefore && !startsAfter) {
                            result.add(note);
                        }
                    }

                    this.pageNotes.put(key, result);
                    return result;
                } else {
                    return result;
                }
            }
        }
    }

    public final List getNotesForSection(int sectionIndex) {
        if (this.sectionNotes.get(sectionIndex) == null) {
            ArrayList sectionList = new ArrayList();

            for (int i = 0; i < this.notes.size(); ++i) {
                NoteMarkEntity note = (NoteMarkEntity) this.notes.get(i);
                // The section index is the part of startCFIStr before the first '!', so a note
                // starting at 4!/2/6 belongs to section 4. A CFI without '!' is skipped, and a
                // non-numeric prefix is logged and skipped.
                String[] parts = note.startCFIStr.split("!");
                if (parts.length > 1) {
                    try {
                        if (sectionIndex == Integer.parseInt(parts[0])) {
                            sectionList.add(note);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // With no notes loaded the empty list is returned without being cached, so the section
            // is scanned again once notes exist.
            if (this.notes.size() <= 0) {
                return sectionList;
            }

            this.sectionNotes.put(sectionIndex, sectionList);
        }

        return (List) this.sectionNotes.get(sectionIndex);
    }

    public final NoteMarkEntity findNote(String isliId) {
        // Linear scan returning the first note with a matching id, or null when none matches.
        for (int i = 0; i < this.notes.size(); ++i) {
            if (((NoteMarkEntity) this.notes.get(i)).isliId.equals(isliId)) {
                return (NoteMarkEntity) this.notes.get(i);
            }
        }

        return null;
    }

    /**
     * Also empties the note list and the page cache, so the new listener starts from an empty list
     * until the next reply.
     */
    public final void setListener(NoteChangeListener listener) {
        this.listener = listener;
        this.notes.clear();
        this.pageNotes.clear();
    }
}
