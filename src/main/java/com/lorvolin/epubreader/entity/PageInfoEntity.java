/*
 * Holds one rendered page of a book section together with the overlay views drawn over its bitmap:
 * text selection, search highlights, note and underline marks, ISLI badges and a bookmark ribbon.
 * Each kind of overlay has its own view list, so it can be shown, hidden or removed from the page
 * frame without touching the others. Note data arrives through setNotesList, which groups the
 * notes, draws them and fills the rect lists that click tests such as getClickedLine and
 * getMixedUnderLineList read later. Positions come from the render engine as section-space rects:
 * subtracting startPos shifts them into page space, and the controller maps them onto the frame.
 * Note requests go to the server over HTTP with callbacks that are given this page, and bookmarks
 * are stored in the local database.
 */
package com.lorvolin.epubreader.entity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.epubreader.view.EpubPageView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DashedLineView;
import com.tencent.bugly.crashreport.CrashReport;

import app.database.DatabaseManager;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.HttpClient2;
import reader.popup.NoteManager;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoEntity {
    /**
     * Underline thickness in dp. The two-argument constructor converts the same 1.5 and 1.7 values
     * to pixels for lineHeight and lineHeightClicked.
     */
    public static final float LINE_HEIGHT = 1.5f;

    public static final float LINE_HEIGHT_CLICKED = 1.7f;

    /**
     * Index of the section this page belongs to. It is passed with startPos and endPos to the
     * render engine to get the page's CFIs, and it is the section key used for bookmarks.
     */
    public int sectionIndex;

    /**
     * Frame that shows the page bitmap as its background and hosts every overlay view. The
     * two-argument constructor creates it, or getFrameLayout creates it on first use.
     */
    EpubPageView frameLayout;

    /**
     * Rendered page image. getFrameLayout wraps it in a new drawable on each call.
     */
    public Bitmap bitmap;

    /**
     * Section-space y where the page begins. rect.top - startPos turns an engine rect into a page
     * offset, and together with endPos it decides which bookmark CFIs land on this page.
     */
    public int startPos;

    /**
     * Section-space y where the page ends. drawBookMark only accepts rects whose bottom is at or
     * above it.
     */
    public int endPos;

    /**
     * Stays -1 until a position is assigned. The inflate methods only attach icons and
     * own-underline strips when their pageIndex argument equals this value.
     */
    public int pageIndex = -1;

    /**
     * Selection handle rects. They stay zero-sized until a selection sets them.
     */
    public Rect startIndicator;

    public Rect endIndicator;

    private List<View> selectedViews;

    private List<View> searchHighlightViews;

    private List<View> noteViews;

    private List<View> noteUnderLineViews;

    private List<View> noteClickedViews;

    /**
     * Notes of this page as set by setNotesList. Every grouping and inflate method reads it.
     */
    private List<NoteBaseEntity> noteList;

    /**
     * Groups of non-underline notes built by groupList. Group index i is the index packed into
     * icon tags and read back by getNoteGroupItem.
     */
    private List<List<NoteBaseEntity>> noteGroupList;

    /**
     * Groups of the session user's own non-underline notes, built by groupMyList and read through
     * getUserNoteGroupItem.
     */
    private List<List<NoteBaseEntity>> usernoteGroupList;

    private List<View> userNoteViews;

    private List<View> usernoteUnderLineViews;

    /**
     * Holds the more-notes count label; each inflateMoreNoteView call adds at most one.
     */
    private List<View> moreNoteView;

    private List<View> userSelfLineViews;

    /**
     * The session user's underlines (note_type "0") on this page. Each index lines up with the
     * same index in userSelfRectList.
     */
    private List<NoteBaseEntity> userSelfLineList;

    /**
     * Merged row rects of each own underline, in section space and in the same order as
     * userSelfLineList. getClickedLine hit-tests against them, and they are stored even when a row
     * is off this page.
     */
    private List<List<Rect>> userSelfRectList;

    private List<NoteBaseEntity> isliList;

    private List<View> isliViews;

    private List<View> isliUnderLineViews;

    private List<View> isliClickedViews;

    /**
     * Merged row rects per ISLI id, in section space. drawISLIDashlineAndBradge fills it and
     * getClickedIsli searches it; drawing the same id again replaces its entry.
     */
    private HashMap<String, List<Rect>> isliSrcRectsMap;

    /**
     * Bookmark ribbon views. isMarked reports true exactly when this list is non-empty.
     */
    private List<View> bookMarkViews;

    /**
     * Keeps the CFI of the last drawn ribbon, so cancelBookMark knows which database row to
     * delete.
     */
    private BookMarkEntity bookMarkEntity;

    /**
     * Underline thickness in pixels. The values 2 and 4 are kept only by the no-arg constructor;
     * the other constructor derives both from dp.
     */
    private int lineHeight = 2;

    private int lineHeightClicked = 4;

    /**
     * Height from the first row's top to the last row's bottom of the underline last hit by
     * getClickedLine. It keeps its old value when a click misses.
     */
    private int lineUpHeight;

    RenderController mController;

    Context mContext;

    /** listen move */
    public View listenMoveView;

    /** Selected beginning */
    public View startIndicatorView;

    /** Selected end */
    public View endIndicatorView;

    /**
     * Constant true, so manageLayer never returns early.
     */
    private static final boolean API_11 = true;

    /**
     * Builds the lists only. The controller, context and frame stay null, so any method that draws
     * or uses mController needs the two-argument constructor.
     */
    public PageInfoEntity() {
        selectedViews = new ArrayList<View>();// Selected object collection
        searchHighlightViews = new ArrayList<View>();
        noteViews = new ArrayList<View>();
        noteUnderLineViews = new ArrayList<View>();
        noteClickedViews = new ArrayList<View>();
        noteList = new ArrayList<NoteBaseEntity>();
        noteGroupList = new ArrayList<List<NoteBaseEntity>>();
        usernoteGroupList = new ArrayList<List<NoteBaseEntity>>();
        userNoteViews = new ArrayList<View>();
        usernoteUnderLineViews = new ArrayList<View>();
        moreNoteView = new ArrayList<View>();
        userSelfLineViews = new ArrayList<View>();
        userSelfLineList = new ArrayList<NoteBaseEntity>();
        userSelfRectList = new ArrayList<List<Rect>>();
        isliList = new ArrayList<NoteBaseEntity>();
        isliViews = new ArrayList<View>();
        isliUnderLineViews = new ArrayList<View>();
        isliClickedViews = new ArrayList<View>();
        isliSrcRectsMap = new HashMap<>(); // This keeps isli's rects, the key is the id of isli
        bookMarkViews = new ArrayList<View>();
        bookMarkEntity = new BookMarkEntity();

        startIndicator = new Rect(0, 0, 0, 0);
        endIndicator = new Rect(0, 0, 0, 0);
    }

    /**
     * Converts the underline thicknesses to pixels for this display and creates the frame at once,
     * so the add and clear methods can use it right away.
     */
    public PageInfoEntity(RenderController controller, Context context) {
        lineHeight = DisplayUtils.dip2px(context, 1.5f);
        lineHeightClicked = DisplayUtils.dip2px(context, 1.7f);
        selectedViews = new ArrayList<View>();// Selected object collection
        searchHighlightViews = new ArrayList<View>();
        noteViews = new ArrayList<View>();
        noteUnderLineViews = new ArrayList<View>();
        noteClickedViews = new ArrayList<View>();
        noteList = new ArrayList<NoteBaseEntity>();
        noteGroupList = new ArrayList<List<NoteBaseEntity>>();
        usernoteGroupList = new ArrayList<List<NoteBaseEntity>>();
        userNoteViews = new ArrayList<View>();
        usernoteUnderLineViews = new ArrayList<View>();
        moreNoteView = new ArrayList<View>();
        userSelfLineViews = new ArrayList<View>();
        userSelfLineList = new ArrayList<NoteBaseEntity>();
        userSelfRectList = new ArrayList<List<Rect>>();
        isliList = new ArrayList<NoteBaseEntity>();
        isliViews = new ArrayList<View>();
        isliUnderLineViews = new ArrayList<View>();
        isliClickedViews = new ArrayList<View>();
        isliSrcRectsMap = new HashMap<>(); // This keeps isli's rects, the key is the id of isli
        bookMarkViews = new ArrayList<View>();
        bookMarkEntity = new BookMarkEntity();

        mController = controller;
        mContext = context;
        frameLayout = new EpubPageView(mContext);

        startIndicator = new Rect(0, 0, 0, 0);
        endIndicator = new Rect(0, 0, 0, 0);

    }

    /**
     * Tracks the view and adds it to the frame. isSelectingState is true from the first call until
     * clearSelectedViews runs.
     */
    public void addSelectedViews(View view) {
        selectedViews.add(view);
        frameLayout.addView(view);
    }

    /**
     * Only records the view; nothing is added to the frame here.
     */
    public void addSearchHighlightViews(View view) {
        searchHighlightViews.add(view);
    }

    /**
     * Switches the view to a hardware layer or to no layer. setLayerType is called only when the
     * wanted type differs from the current one.
     */
    @TargetApi(11)
    private void manageLayer(View v, boolean hardlayer) {
        if (!API_11)
            return;

        int layer = View.LAYER_TYPE_NONE;
        if (hardlayer) {
            layer = View.LAYER_TYPE_HARDWARE;
        }
        if (layer != v.getLayerType()) {
            v.setLayerType(layer, null);
        }
    }

    /**
     * Creates the frame with a hardware layer if it is missing. Then, on every call, it replaces
     * the background with a new drawable over the current bitmap, so a changed bitmap shows after
     * the next call.
     */
    public FrameLayout getFrameLayout() {
        if (frameLayout == null) {
            frameLayout = new EpubPageView(mContext);
            manageLayer(frameLayout, true);
        }
        // The old background is cleared before the new drawable is set.
        frameLayout.setBackgroundDrawable(null);
        frameLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
                bitmap));
        return frameLayout;
    }

    /**
     * Removes search highlights from the frame. The list keeps its entries, and nothing happens
     * when there is no frame.
     */
    public void clearHighlightViews() {
        if (frameLayout != null) {
            for (int i = 0; i < searchHighlightViews.size(); i++) {
                frameLayout.removeView(searchHighlightViews.get(i));
            }
        }
    }

    /**
     * Removes the selection views and both handle views. The handles are set to null so the next
     * addStart/EndIndicatorView has nothing to remove. Without a frame nothing is cleared and
     * isSelectingState keeps its answer.
     */
    public void clearSelectedViews() {
        if (frameLayout != null) {
            for (int i = 0; i < selectedViews.size(); i++) {
                frameLayout.removeView(selectedViews.get(i));
            }
            selectedViews.clear();
            if (startIndicatorView != null) {
                frameLayout.removeView(startIndicatorView);
                startIndicatorView = null;
            }
            if (endIndicatorView != null) {
                frameLayout.removeView(endIndicatorView);
                endIndicatorView = null;
            }
        }
    }

    /**
     * Replaces any earlier start handle, so at most one is on the frame. Needs a frame.
     */
    public void addStartIndicatorView(View view) {
        if (startIndicatorView != null) {
            frameLayout.removeView(startIndicatorView);
        }
        startIndicatorView = view;
        frameLayout.addView(view);
    }

    /**
     * Same replace-then-add rule as the start handle.
     */
    public void addEndIndicatorView(View view) {
        if (endIndicatorView != null) {
            frameLayout.removeView(endIndicatorView);
        }
        endIndicatorView = view;
        frameLayout.addView(view);
    }

    /**
     * Does nothing when there is no frame.
     */
    public void addListenMoveView(View view) {
        if (frameLayout != null) {
            listenMoveView = view;
            frameLayout.addView(view);
        }
    }

    /**
     * Removes the listen view and drops the reference, so a second call does nothing.
     */
    public void clearListenView() {
        if (listenMoveView != null) {
            frameLayout.removeView(listenMoveView);
            listenMoveView = null;
        }
    }

    public boolean isSelectingState() {
        return selectedViews.size() > 0;
    }

    /**
     * Removes and forgets every note-related overlay: group icons, their underlines, own-note
     * icons and underlines, clicked highlights, own-underline strips and the more-notes label.
     * Selection, search, ISLI and bookmark views stay, so notes can be redrawn while a selection
     * stays on screen.
     */
    final void clearNotesViewsWithoutSelected() {
        if (frameLayout != null) {
            for (int i = 0; i < noteViews.size(); i++) {
                frameLayout.removeView(noteViews.get(i));
            }
            noteViews.clear();
            for (int i = 0; i < noteUnderLineViews.size(); i++) {
                frameLayout.removeView(noteUnderLineViews.get(i));
            }
            noteUnderLineViews.clear();
            for (int i = 0; i < userNoteViews.size(); i++) {
                frameLayout.removeView(userNoteViews.get(i));
            }
            userNoteViews.clear();
            for (int i = 0; i < usernoteUnderLineViews.size(); i++) {
                frameLayout.removeView(usernoteUnderLineViews.get(i));
            }
            usernoteUnderLineViews.clear();
            for (int i = 0; i < noteClickedViews.size(); i++) {
                frameLayout.removeView(noteClickedViews.get(i));
            }
            noteClickedViews.clear();
            for (int i = 0; i < userSelfLineViews.size(); i++) {
                frameLayout.removeView(userSelfLineViews.get(i));
            }
            userSelfLineViews.clear();
            for (int i = 0; i < moreNoteView.size(); i++) {
                frameLayout.removeView(moreNoteView.get(i));
            }
            moreNoteView.clear();

        }
    }

    /**
     * Removes every child of the frame. It then empties the selection, note, underline, ISLI and
     * more-notes lists and the ISLI rect map, and drops both handles, so later removeView calls
     * and ISLI clicks see no stale entries.
     */
    public void clearFrame() {
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
        selectedViews.clear();
        noteViews.clear();
        noteClickedViews.clear();
        noteUnderLineViews.clear();
        userNoteViews.clear();
        usernoteUnderLineViews.clear();
        isliViews.clear();
        isliUnderLineViews.clear();
        isliClickedViews.clear();
        userSelfLineViews.clear();
        moreNoteView.clear();
        this.startIndicatorView = null;
        this.endIndicatorView = null;
        this.isliSrcRectsMap.clear();
    }

    /**
     * Shows or hides only the group icons and the more-notes label. Their underlines and the
     * own-note views are left as they are.
     */
    public void showNotes(boolean show) {
        if (show) {
            for (int i = 0; i < noteViews.size(); i++) {
                noteViews.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < moreNoteView.size(); i++) {
                moreNoteView.get(i).setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < noteViews.size(); i++) {
                noteViews.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < moreNoteView.size(); i++) {
                moreNoteView.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the ISLI marks that belong to this page
     */
    public void showISLI() {
        // Skips the per-page lookup when the manager holds no notes. Each note found for this page
        // gets dashed underlines and a badge.
        if (NoteManager.getInstance().getNotes().size() > 0) {
            List<NoteMarkEntity> list = NoteManager.getInstance().getNotesForPage(this);
            for (int i = 0; i < list.size(); i++) {
                drawISLIDashlineAndBradge(list.get(i));
            }
        }
    }

    /**
     * Show only his note
     */
    public void showMyNotes(boolean show) {
        // true shows only the user's own note icons and underlines and hides others' icons,
        // underlines and the more-notes label. false does the reverse.
        if (show) {
            for (int i = 0; i < noteViews.size(); i++) {
                noteViews.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < noteUnderLineViews.size(); i++) {
                noteUnderLineViews.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < userNoteViews.size(); i++) {
                userNoteViews.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < usernoteUnderLineViews.size(); i++) {
                usernoteUnderLineViews.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < moreNoteView.size(); i++) {
                moreNoteView.get(i).setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < noteViews.size(); i++) {
                noteViews.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < noteUnderLineViews.size(); i++) {
                noteUnderLineViews.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < userNoteViews.size(); i++) {
                userNoteViews.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < usernoteUnderLineViews.size(); i++) {
                usernoteUnderLineViews.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < moreNoteView.size(); i++) {
                moreNoteView.get(i).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Asks the server to create an underline (note_type "0") over the selection's CFI range and
     * text. The callback is built with mode 1 and this page. A JSON error goes to the crash
     * reporter and no request is sent.
     */
    final void doHttpAddUnderLine(LicenseEntity noteEntry,
                                                   final NoteMarkEntity noteEntity)   {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("goods_id", noteEntry.bookId);
            object.put("book_name", noteEntry.bookName);
            object.put("book_author", noteEntry.bookAutor);
            object.put("note_start_pos", noteEntity.startCFIStr);
            object.put("note_end_pos", noteEntity.endCFIStr);
            object.put("note_source_content", noteEntity.text);
            object.put("note_type", "0");
            object.put("p_version", "1");

            object.put("local_time", DisplayUtils.getLocalTime());

            // The URL is the server base plus a path read from the config property.
            HttpClient2.post(new NoteRequestCallback(PageInfoEntity.this,1),
                    AppEnvironment.serverUrl
                    + SystemUtils.getConfigProperty("url.killer.reader.addnote"),
                    object.toString(), true);
        } catch (JSONException e) {
            CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
        }
    }

    /**
     * Sends a delete for one note id through the note parser, and the callback is given
     * isUserNote. Any exception is reported to the crash reporter instead of being thrown.
     */
    public void deleteNote(NoteBaseEntity entity,boolean isUserNote) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("note_id", entity.note_id);
            object.put("p_version", "1");
            NoteJsonParser.requestDeleteNote(object,
                    new NotesRefreshCallback(PageInfoEntity.this, isUserNote));
        } catch (Exception e) {
            CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
        }

    }

    /**
     * Returns 1, 0 or -1 when cfi1 is after, equal to or before cfi2. It compares three parts in
     * turn: the integer before '!' (only when both strings have one), then the '/'-separated
     * integers between '!' and ':' position by position, then the integer offset after ':' when
     * both strings have one. Example: '3!4/6:12' and '3!4/6:7' tie on 3 and on 4/6, then 12 > 7
     * gives 1.
     */
    public int compareCFI(String cfi1, String cfi2) {
        int result = 0;
        try {
            String[] episodecfis1 = cfi1.split("!");
            String[] episodecfis2 = cfi2.split("!");
            if (episodecfis1.length > 1 && episodecfis2.length > 1) {
                int episodecfi1 = Integer.parseInt(episodecfis1[0]);
                int episodecfi2 = Integer.parseInt(episodecfis2[0]);
                if (episodecfi1 > episodecfi2) {
                    result = 1;
                } else if (episodecfi1 < episodecfi2) {
                    result = -1;
                }
            }
            if (result == 0) {
                String beancxfiStr1 = "";
                String beancxfiStr2 = "";
                // Without a ':' the path runs to the end of the string. An indexOf('!') of -1
                // makes it start at index 0.
                if (cfi1.indexOf(":") == -1) {
                    beancxfiStr1 = cfi1.substring(cfi1.indexOf("!") + 1,
                            cfi1.length());
                } else {
                    beancxfiStr1 = cfi1.substring(cfi1.indexOf("!") + 1,
                            cfi1.indexOf(":"));
                }
                if (cfi2.indexOf(":") == -1) {
                    beancxfiStr2 = cfi2.substring(cfi2.indexOf("!") + 1,
                            cfi2.length());
                } else {
                    beancxfiStr2 = cfi2.substring(cfi2.indexOf("!") + 1,
                            cfi2.indexOf(":"));
                }
                String[] beanxcfis1 = beancxfiStr1.split("/");
                String[] beanxcfis2 = beancxfiStr2.split("/");
                // The loop runs over cfi1's segment count. If cfi1 is a prefix of a longer cfi2,
                // the two tie at this stage.
                for (int i = 0; i < beanxcfis1.length; i++) {
                    int beanxcfi1 = Integer.parseInt(beanxcfis1[i]);
                    int beanxcfi2 = Integer.parseInt(beanxcfis2[i]);
                    if (beanxcfi1 > beanxcfi2) {
                        result = 1;
                        break;
                    } else if (beanxcfi1 < beanxcfi2) {
                        result = -1;
                        break;
                    }
                }
            }

            // Offsets are compared only when both strings have a non-empty one; otherwise the
            // result stays as it was.
            if (result == 0) {
                // Get offset
                if (cfi1.indexOf(":") != -1 && cfi2.indexOf(":") != -1) {
                    String offsetStr1 = cfi1.substring(cfi1.indexOf(":") + 1,
                            cfi1.length());
                    String offsetStr2 = cfi2.substring(cfi2.indexOf(":") + 1,
                            cfi2.length());

                    if (!TextUtils.isEmpty(offsetStr1)
                            && !TextUtils.isEmpty(offsetStr2)) {
                        if (Integer.parseInt(offsetStr1) > Integer
                                .parseInt(offsetStr2)) {
                            result = 1;
                        } else if (Integer.parseInt(offsetStr1) < Integer
                                .parseInt(offsetStr2)) {
                            result = -1;
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, such as a null argument, a non-integer segment or cfi2 having fewer
            // path segments than cfi1, counts as before (-1).
            result = -1;
        }

        return result;
    }

    /**
     * Posts a bulk delete of every overlapping note id. The callback is given the book info and
     * the selection, which has already been widened.
     */
    private void doHttpDeleteAdd(List<NoteBaseEntity> deleteList,
                                   LicenseEntity noteEntry, final NoteMarkEntity noteEntity) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", AppPrefs.getInstance().getUserId());
            JSONArray noteIds = new JSONArray();
            for (NoteBaseEntity note : deleteList) {
                noteIds.put(note.note_id);
            }
            object.put("note_ids", noteIds);
            object.put("p_version", "1");

            HttpClient2.post(new UnderLineCallback(PageInfoEntity.this,
                    noteEntry, noteEntity), AppEnvironment.serverUrl
                    + SystemUtils.getConfigProperty("url.killer.reader.note.mutidelete"), object.toString(),
                    true);
        } catch (Exception e) {
            CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
        }

    }

    /**
     * Moves one existing note to the selection's widened CFI range and text. Callback mode 2.
     */
    private void doHttpUpdateCfi(final NoteBaseEntity entity,
                                 final NoteMarkEntity noteEntity) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("note_id", entity.note_id);
            object.put("note_start_pos", noteEntity.startCFIStr);
            object.put("note_end_pos", noteEntity.endCFIStr);
            object.put("note_source_content", noteEntity.text);
            object.put("p_version","1");
            
            HttpClient2.post(new NoteRequestCallback(PageInfoEntity.this,2),AppEnvironment.serverUrl
                    + SystemUtils.getConfigProperty("url.killer.reader.note.update"), object.toString(),
                    true);
        } catch (Exception e) {
            CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
        }
    }

    /**
     * Turns the current selection into an underline. getMixedUnderLineList widens the selection in
     * place to cover every own underline it overlaps and returns those underlines. No overlap adds
     * a new underline, one overlap updates that note's range, and several go to a bulk delete.
     * Relies on userSelfLineList having been filled by inflateLineViews.
     */
    public void addUnderLine() {
        try {
            LicenseEntity noteEntry = mController
                    .getBookInfo();
            NoteMarkEntity noteEntity = mController.getCurrentSelectedSource();
            if (noteEntry == null || noteEntity == null) {
                return;
            }
            List<NoteBaseEntity> list = getMixedUnderLineList(noteEntity);
            // If exactly one underline overlaps and the widened range equals it, the selection
            // already lay inside that underline and nothing is sent. Example: an underline over
            // 3..9 and a selection 5..7 widen to 3..9, which equals it, so the method returns.
            if (list.size() == 1) {
                NoteBaseEntity uEntity = list.get(0);
                if (compareCFI(uEntity.note_start_cfi, noteEntity.startCFIStr) == 0
                        && compareCFI(uEntity.note_end_cfi, noteEntity.endCFIStr) == 0) {
                    return;
                }
            }
            if (list.size() == 0) {
                doHttpAddUnderLine(noteEntry, noteEntity);
            } else if (list.size() == 1) {
                NoteBaseEntity entity = list.get(0);
                doHttpUpdateCfi(entity, noteEntity);
            } else {
                doHttpDeleteAdd(list, noteEntry, noteEntity);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
        }
    }

    /**
     * Draws an ISLI underline for each rect that fits the page, plus a 24dp badge at the last
     * rect's bottom-right corner, moved 3dp up and left. The badge tag packs the list index, the
     * left margin and the page-space top of the last rect, joined by '-'.
     */
    @Deprecated
    private void inflateISLIViews() {
        if (noteList != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < isliList.size(); i++) {
                NoteBaseEntity noteBaseEntity = isliList.get(i);
                TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                        noteBaseEntity.note_start_cfi,
                        noteBaseEntity.note_end_cfi,
                        noteBaseEntity.note_source_content);
                if (rectEntities.length == 0) {
                    return;
                }
                // Draw a line
                for (int j = 0; j < rectEntities.length; j++) {
                    Rect rect = rectEntities[j].toAndroidRect();
                    // A rect is drawn only if it lies wholly inside the page window. Example: with
                    // startPos 2000 and canvas height 1500, a rect from 2100 to 2140 maps to
                    // 100..140 and is drawn, while one from 3480 to 3520 maps to a bottom of 1520
                    // and is skipped.
                    if ((rect.top - startPos) >= 0
                            && (rect.bottom - startPos) <= mController
                                    .getPageCanvasHeight()) {
                        View view = new View(mContext);
                        view.setBackgroundColor(Color.parseColor("#9cadc4"));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                rect.width(), lineHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        params.leftMargin = mController.transXtoPageX(rect.left);
                        params.topMargin = mController.transYtoPageY(rect.bottom
                                - startPos);
                        view.setLayoutParams(params);
                        frameLayout.addView(view);
                        isliUnderLineViews.add(view);
                    }
                }
                // isli prompt mark
                Rect rect = rectEntities[rectEntities.length - 1].toAndroidRect();
                if ((rect.top - startPos) >= 0
                        && (rect.bottom - startPos) <= mController
                                .getPageCanvasHeight()) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (DisplayUtils.dip2px(mContext,
                                    24.0f)), (DisplayUtils.dip2px(mContext,
                                    24.0f)));

                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = mController.transXtoPageX(rect.right)
                            - (DisplayUtils.dip2px(mContext, 3.0f));
                    params.topMargin = mController.transYtoPageY(rect.bottom
                            - startPos)
                            - (DisplayUtils.dip2px(mContext, 3.0f));

                    View view = inflater.inflate(R.layout.note_icon_layout,
                            null);
                    TextView textView = (TextView) view
                            .findViewById(R.id.txt_note_num);
                    view.setLayoutParams(params);
                    textView.setTag(i + "-" + params.leftMargin + "-"
                            + mController.transYtoPageY(rect.top - startPos));
                    textView.setOnClickListener(new NoteClickListener(this,1));
                    // A positive target number is shown on the badge; zero or less shows '+'.
                    if (isliList.get(i).isli_target_number > 0) {
                        textView.setText(isliList.get(i).isli_target_number + "");
                    } else {
                        textView.setText("+");
                    }
                    frameLayout.addView(view);
                    isliViews.add(view);
                }
            }
        }

    }

    /**
     * Groups non-underline notes while keeping input order. A note equal (by
     * NoteBaseEntity.equals) to a group's first entry joins that group; otherwise it starts a new
     * group at the end. Example: notes A, B, A' with A' equal to A give [[A, A'], [B]].
     */
    private List<List<NoteBaseEntity>> groupList(List<NoteBaseEntity> list) {

        List<List<NoteBaseEntity>> finalList = new ArrayList<List<NoteBaseEntity>>();
        for (int i = 0; i < list.size(); i++) {
            NoteBaseEntity noteBaseEntity = list.get(i);
            if(noteBaseEntity.note_type.equals("0")) {
                // Skip underlines
                continue;
            }
            // The i == 0 test alone would miss a first kept note that comes after skipped ones;
            // finalList.size() == 0 covers that case.
            if (i == 0 || finalList.size() == 0) {
                List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
                tempList.add(noteBaseEntity);
                finalList.add(tempList);
            } else {
                // Reaching the last group without a match appends a new group. The match test runs
                // first, so the last group is still checked.
                for (int j = 0; j < finalList.size(); j++) {
                    if (noteBaseEntity.equals(finalList.get(j).get(0))) {
                        finalList.get(j).add(noteBaseEntity);
                        break;
                    }

                    if (j == finalList.size() - 1) {
                        List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
                        tempList.add(noteBaseEntity);
                        finalList.add(tempList);
                        break;
                    }
                }
            }
        }
        return finalList;
    }

    /**
     * Same grouping as groupList, limited to notes whose user_id equals the session value.
     */
    private List<List<NoteBaseEntity>> groupMyList(List<NoteBaseEntity> list) {

        List<List<NoteBaseEntity>> finalList = new ArrayList<List<NoteBaseEntity>>();
        String userid = CommonUtils.getSessionValue();
        for (int i = 0; i < list.size(); i++) {
            NoteBaseEntity noteBaseEntity = list.get(i);
            if(!userid.equals(noteBaseEntity.user_id)) {
                // Skip notes of other users
                continue;
            }
            if(noteBaseEntity.note_type.equals("0")) {
                // Skip underlines
                continue;
            }
            if (i == 0 || finalList.size() == 0) {
                List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
                tempList.add(noteBaseEntity);
                finalList.add(tempList);
            } else {
                for (int j = 0; j < finalList.size(); j++) {
                    if (noteBaseEntity.equals(finalList.get(j).get(0))) {
                        finalList.get(j).add(noteBaseEntity);
                        break;
                    }

                    if (j == finalList.size() - 1) {
                        List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
                        tempList.add(noteBaseEntity);
                        finalList.add(tempList);
                        break;
                    }
                }
            }
        }
        return finalList;
    }

    /**
     * Same grouping as groupList, limited to notes of other users.
     */
    private List<List<NoteBaseEntity>> groupOtherList(List<NoteBaseEntity> list) {

        List<List<NoteBaseEntity>> finalList = new ArrayList<List<NoteBaseEntity>>();
        String userid = CommonUtils.getSessionValue();
        for (int i = 0; i < list.size(); i++) {
            NoteBaseEntity noteBaseEntity = list.get(i);
            if(userid.equals(noteBaseEntity.user_id)) {
                // Skip the user's own notes
                continue;
            }
            if(noteBaseEntity.note_type.equals("0")) {
                // Skip underlines
                continue;
            }
            if (i == 0 || finalList.size() == 0) {
                List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
                tempList.add(noteBaseEntity);
                finalList.add(tempList);
            } else {
                for (int j = 0; j < finalList.size(); j++) {
                    if (noteBaseEntity.equals(finalList.get(j).get(0))) {
                        finalList.get(j).add(noteBaseEntity);
                        break;
                    }

                    if (j == finalList.size() - 1) {
                        List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
                        tempList.add(noteBaseEntity);
                        finalList.add(tempList);
                        break;
                    }
                }
            }
        }
        return finalList;
    }

    /**
     * Refills userSelfLineList with the session user's underlines (note_type "0"), in list order.
     */
    private void getLineList(List<NoteBaseEntity> list) {
        userSelfLineList.clear();
        String userid = CommonUtils.getSessionValue();
        for (int i = 0; i < list.size(); i++) {
            NoteBaseEntity noteBaseEntity = list.get(i);
            if (userid.equals(noteBaseEntity.user_id)
                    && noteBaseEntity.note_type.equals("0")) {
                userSelfLineList.add(noteBaseEntity);
            }
        }
    }

    /**
     * Regroups all notes into noteGroupList. When other users have any non-underline notes, it
     * adds one bottom-left label showing their total count, visible only when the other-notes
     * preference is on. Example: other-user groups of sizes 2 and 3 give a count of 5.
     */
    private void inflateMoreNoteView() {
        if (noteList != null) {
            noteGroupList = groupList(noteList);
            List<List<NoteBaseEntity>> otherList = groupOtherList(noteList);

            if (otherList.size() > 0) {
                boolean isVisible = AppPrefs.getInstance()
                        .isOtherNoteVisible();
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(20, 5, 20, 5);
                int count = 0;
                for (int i = 0; i < otherList.size(); i++) {
                    count = count + otherList.get(i).size();
                }
                String toString = String.format(
                        mContext.getString(R.string.reader_more_note), count);
                textView.setText(toString);
                textView.setTextSize(12);
                textView.setTextColor(mController.getMainTextColor());
                textView.setBackgroundResource(R.drawable.morenoteicon_bg);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                params1.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params1.leftMargin = mController.getLeftAndRightBorder() / 2;
                params1.bottomMargin = DisplayUtils
                        .dip2px(mContext, 10.0f);
                textView.setLayoutParams(params1);
                if (isVisible) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                frameLayout.addView(textView);
                moreNoteView.add(textView);
                textView.setOnClickListener(new NoteClickListener(this,3));
            }
        }
    }

    /**
     * Returns a copy of one group, or an empty list for an out-of-range index. Changing the result
     * does not change noteGroupList.
     */
    public List<NoteBaseEntity> getNoteGroupItem(int index) {
        List<NoteBaseEntity> list = new ArrayList<NoteBaseEntity>();
        if (index > -1 && index < noteGroupList.size()) {
            list.addAll(noteGroupList.get(index));
        }
        return list;
    }

    public List<NoteBaseEntity> getUserNoteGroupItem(int index) {
        List<NoteBaseEntity> list = new ArrayList<NoteBaseEntity>();
        if (index > -1 && index < usernoteGroupList.size()) {
            list.addAll(usernoteGroupList.get(index));
        }
        return list;
    }

    /**
     * Returns null for an out-of-range index.
     */
    @Deprecated
    public NoteBaseEntity getISLIItem(int index) {
        if (index > -1 && index < isliList.size()) {
            return isliList.get(index);
        }
        return null;
    }

    /**
     * Rebuilds usernoteGroupList. For each own-note group it draws the range of the note
     * getMaxRangeNote picks: merged-row underlines, plus a 40dp icon at the last rect's
     * bottom-right, moved 17dp left and 19dp up. Underline strips are attached whatever pageIndex
     * is; the icon only when pageIndex matches this page.
     */
    private void inflateMyNoteViews(int pageIndex) {
        if (noteList != null) {
            usernoteGroupList = groupMyList(noteList);
            LayoutInflater inflater = LayoutInflater.from(mContext);

            for (int i = 0; i < usernoteGroupList.size(); i++) {
                NoteBaseEntity noteBaseEntity = getMaxRangeNote(usernoteGroupList
                        .get(i));
                TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                        noteBaseEntity.note_start_cfi,
                        noteBaseEntity.note_end_cfi,
                        noteBaseEntity.note_source_content);
                if (rectEntities.length == 0) {
                    return;
                }
                List<Rect> list = megreRects(rectEntities);
                List<NoteBaseEntity> subList = usernoteGroupList.get(i);

                // Draw a line
                for (int j = 0; j < list.size(); j++) {
                    Rect rect = list.get(j);
                    if ((rect.top - startPos) >= 0
                            && (rect.bottom - startPos) <= mController
                                    .getPageCanvasHeight()) {
                        View view = new View(mContext);
                        view.setBackgroundColor(Color.parseColor("#80dd3333"));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                rect.width(), lineHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        params.leftMargin = mController.transXtoPageX(rect.left);
                        params.topMargin = mController.transYtoPageY(rect.bottom
                                - startPos);
                        view.setLayoutParams(params);
                        view.setVisibility(View.VISIBLE);
                        frameLayout.addView(view);
                        usernoteUnderLineViews.add(view);
                    }
                }
                // My prompt icon
                Rect rect = rectEntities[rectEntities.length - 1].toAndroidRect();
                // Height of the text block, from the first rect to the last one
                int height = rectEntities[0].toAndroidRect().top;
                // This local shadows the lineHeight field from here on; the underline loop above
                // used the field's thickness. Example: a first rect top of 400 and a last rect
                // bottom of 520 give 120.
                int lineHeight = rect.bottom - height;
                if ((rect.top - startPos) >= 0
                        && (rect.bottom - startPos) <= mController
                                .getPageCanvasHeight()) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (DisplayUtils.dip2px(mContext,
                                    40.0f)), (DisplayUtils.dip2px(mContext,
                                    40.0f)));

                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = mController.transXtoPageX(rect.right)
                            - (DisplayUtils.dip2px(mContext, 17.0f));
                    params.topMargin = mController.transYtoPageY(rect.bottom
                            - startPos)
                            - (DisplayUtils.dip2px(mContext, 19.0f));

                    View view = inflater.inflate(R.layout.note_icon_layout,
                            null);
                    view.setBackgroundResource(R.drawable.note_icon_bgx);
                    TextView textView = (TextView) view
                            .findViewById(R.id.txt_note_num);
                    view.setLayoutParams(params);
                    // Tag format is 'index-left-top-height'. For example, group 2 with left 300,
                    // top 450 and height 120 gives '2-300-450-120'.
                    textView.setTag(i + "-" + params.leftMargin + "-"
                            + mController.transYtoPageY(rect.top - startPos)
                            + "-" + lineHeight);
                    textView.setOnClickListener(new NoteClickListener(this,2));

                    textView.setText("");
                    view.setVisibility(View.VISIBLE);
                    // setNotesList passes this.pageIndex, so in that call the icon is always
                    // attached.
                    if (this.pageIndex == pageIndex) {
                        frameLayout.addView(view);
                        userNoteViews.add(view);
                    }
                }
            }
        }
    }

    /**
     * Works like inflateMyNoteViews, but for all non-underline note groups. It draws underlines
     * and a 30dp count icon moved 9dp left and 15dp up, and both are hidden when the other-notes
     * preference is off.
     */
    private void inflateNoteViews(int pageIndex) {
        if (noteList != null) {
            noteGroupList = groupList(noteList);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            boolean isVisible = AppPrefs.getInstance()
                    .isOtherNoteVisible();
            for (int i = 0; i < noteGroupList.size(); i++) {
                NoteBaseEntity noteBaseEntity = getMaxRangeNote(noteGroupList
                        .get(i));
                TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                        noteBaseEntity.note_start_cfi,
                        noteBaseEntity.note_end_cfi,
                        noteBaseEntity.note_source_content);
                if (rectEntities.length == 0) {
                    return;
                }
                List<Rect> list = megreRects(rectEntities);
                List<NoteBaseEntity> subList = noteGroupList.get(i);
                // Draw a line
                for (int j = 0; j < list.size(); j++) {
                    Rect rect = list.get(j);
                    if ((rect.top - startPos) >= 0
                            && (rect.bottom - startPos) <= mController
                                    .getPageCanvasHeight()) {
                        View view = new View(mContext);
                        view.setBackgroundColor(Color.parseColor("#4c959595"));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                rect.width(), lineHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        params.leftMargin = mController.transXtoPageX(rect.left);
                        params.topMargin = mController.transYtoPageY(rect.bottom
                                - startPos);
                        view.setLayoutParams(params);
                        if (isVisible) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        frameLayout.addView(view);
                        noteUnderLineViews.add(view);
                    }
                }
                // Pop Prompt Icon
                Rect rect = rectEntities[rectEntities.length - 1].toAndroidRect();
                int height = rectEntities[0].toAndroidRect().top;
                int lineHeight = rect.bottom - height;
                if ((rect.top - startPos) >= 0
                        && (rect.bottom - startPos) <= mController
                                .getPageCanvasHeight()) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (DisplayUtils.dip2px(mContext,
                                    30.0f)), (DisplayUtils.dip2px(mContext,
                                    30.0f)));

                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = mController.transXtoPageX(rect.right)
                            - (DisplayUtils.dip2px(mContext, 9.0f));
                    params.topMargin = mController.transYtoPageY(rect.bottom
                            - startPos)
                            - (DisplayUtils.dip2px(mContext, 15.0f));

                    View view = inflater.inflate(R.layout.note_icon_layout,
                            null);
                    view.setBackgroundResource(R.drawable.note_icon_bg);
                    TextView textView = (TextView) view
                            .findViewById(R.id.txt_note_num);
                    view.setLayoutParams(params);

                    // Set Tag
                    textView.setTag(i + "-" + params.leftMargin + "-"
                            + mController.transYtoPageY(rect.top - startPos)
                            + "-" + lineHeight);// The last part is the height of the text block
                    textView.setOnClickListener(new NoteClickListener(this,4));
                    // Counts above 99 show 'N': 120 notes show N, 42 show 42.
                    if (subList.size() > 99) {
                        textView.setText("N");
                    } else {
                        textView.setText("" + subList.size());
                    }
                    if (isVisible) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    if (this.pageIndex == pageIndex) {
                        frameLayout.addView(view);
                        noteViews.add(view);
                    }
                }
            }
        }
    }

    /**
     * Refills userSelfLineList. For each own underline it draws the merged rows that fit the page,
     * then stores all its rows, including rows off this page, in userSelfRectList at the same
     * index, so getClickedLine can map a hit back to its note.
     */
    public void inflateLineViews(int pageIndex) {
        if (noteList != null) {
            getLineList(noteList);
            userSelfRectList.clear();
            for (int i = 0; i < userSelfLineList.size(); i++) {
                NoteBaseEntity noteBaseEntity = userSelfLineList.get(i);
                TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                        noteBaseEntity.note_start_cfi,
                        noteBaseEntity.note_end_cfi,
                        noteBaseEntity.note_source_content);
                if (rectEntities.length == 0) {
                    return;
                }
                List<Rect> list = megreRects(rectEntities);
                for (int j = 0; j < list.size(); j++) {
                    Rect rect = list.get(j);
                    if ((rect.top - startPos) >= 0
                            && (rect.bottom - startPos) <= mController
                                    .getPageCanvasHeight()) {
                        View view = new View(mContext);
                        view.setBackgroundColor(Color.parseColor("#80ffa2a2"));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                rect.width(), lineHeight);
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        params.leftMargin = mController.transXtoPageX(rect.left);
                        params.topMargin = mController.transYtoPageY(rect.bottom
                                - startPos);
                        view.setLayoutParams(params);
                        // A view is built for every fitting row but attached only when pageIndex
                        // matches this page.
                        if (this.pageIndex == pageIndex) {
                            frameLayout.addView(view);
                            userSelfLineViews.add(view);
                        }
                    }
                }
                userSelfRectList.add(list);
            }
        }
    }

    /**
     * Collapses rects into one rect per line. A rect sharing its top with a row's first rect joins
     * that row, unless it has zero width; any other rect starts a new row. Each row becomes
     * first.left..last.right, with the first rect's top and bottom. Example (left, top, right,
     * bottom): (10,100,50,120), (50,100,90,120), (10,130,40,150) give (10,100,90,120) and
     * (10,130,40,150). An empty array gives an empty list.
     */
    public static List<Rect> megreRects(TRectEntity[] rectEntities) {
        List<List<Rect>> finalList = new ArrayList<List<Rect>>();
        for (int i = 0; i < rectEntities.length; i++) {
            Rect rect = rectEntities[i].toAndroidRect();
            if (i == 0) {
                List<Rect> tempList = new ArrayList<Rect>();
                tempList.add(rect);
                finalList.add(tempList);
            } else {
                for (int j = 0; j < finalList.size(); j++) {
                    if (rect.top == finalList.get(j).get(0).top) {
                        if (rect.width() > 0) {
                            finalList.get(j).add(rect);
                        }
                        break;
                    }

                    if (j == finalList.size() - 1) {
                        List<Rect> tempList = new ArrayList<Rect>();
                        tempList.add(rect);
                        finalList.add(tempList);
                        break;
                    }
                }
            }
        }
        List<Rect> list = new ArrayList<Rect>();
        for (int i = 0; i < finalList.size(); i++) {
            Rect rect = new Rect();
            Rect startRect = finalList.get(i).get(0);
            Rect endRect = finalList.get(i).get(finalList.get(i).size() - 1);
            rect.top = startRect.top;
            rect.left = startRect.left;
            rect.bottom = startRect.bottom;
            rect.right = endRect.right;
            list.add(rect);
        }
        return list;
    }

    /**
     * Same row merge for plain Rects. The given Rect objects go into the rows as they are, and the
     * returned rects are new.
     */
    public List<Rect> megreRects(Rect[] rectEntities) {
        List<List<Rect>> finalList = new ArrayList<List<Rect>>();
        for (int i = 0; i < rectEntities.length; i++) {
            Rect rect = rectEntities[i];
            if (i == 0) {
                List<Rect> tempList = new ArrayList<Rect>();
                tempList.add(rect);
                finalList.add(tempList);
            } else {
                for (int j = 0; j < finalList.size(); j++) {
                    if (rect.top == finalList.get(j).get(0).top) {
                        if (rect.width() > 0) {
                            finalList.get(j).add(rect);
                        }
                        break;
                    }

                    if (j == finalList.size() - 1) {
                        List<Rect> tempList = new ArrayList<Rect>();
                        tempList.add(rect);
                        finalList.add(tempList);
                        break;
                    }
                }
            }
        }
        List<Rect> list = new ArrayList<Rect>();
        for (int i = 0; i < finalList.size(); i++) {
            Rect rect = new Rect();
            Rect startRect = finalList.get(i).get(0);
            Rect endRect = finalList.get(i).get(finalList.get(i).size() - 1);
            rect.top = startRect.top;
            rect.left = startRect.left;
            rect.bottom = startRect.bottom;
            rect.right = endRect.right;
            list.add(rect);
        }
        return list;
    }

    /**
     * Sorts a copy with NoteCfiComparator and returns its first note. The caller's list order is
     * untouched, and an empty list throws.
     */
    public NoteBaseEntity getMaxRangeNote(List<NoteBaseEntity> list) {
        List<NoteBaseEntity> tempList = new ArrayList<NoteBaseEntity>();
        tempList.addAll(list);
        Collections.sort(tempList, new NoteCfiComparator(this));
        return tempList.get(0);
    }

    /**
     * Collects the user's underlines that overlap the given selection and
     * widens the selection to cover them.
     */
    public List<NoteBaseEntity> getMixedUnderLineList(NoteMarkEntity noteEntity) {
        List<NoteBaseEntity> list = new ArrayList<NoteBaseEntity>();
        for (int i = 0; i < userSelfLineList.size(); i++) {
            NoteBaseEntity entity = userSelfLineList.get(i);
            // beginResult >= 0 means the selection starts at or after the underline; endResult >=
            // 0 means it ends at or after the underline's end.
            int beginResult = compareCFI(noteEntity.startCFIStr,
                    entity.note_start_cfi);
            int endResult = compareCFI(noteEntity.endCFIStr, entity.note_end_cfi);
            // order holds the intersection: the later of the two starts and the earlier of the two
            // ends.
            NoteMarkEntity order = new NoteMarkEntity();
            if (beginResult == 1 || beginResult == 0) {
                order.startCFIStr = noteEntity.startCFIStr;

            } else if (beginResult == -1) {
                order.startCFIStr = entity.note_start_cfi;
            }
            if (endResult == 1 || endResult == 0) {
                order.endCFIStr = entity.note_end_cfi;

            } else if (endResult == -1) {
                order.endCFIStr = noteEntity.endCFIStr;
            }
            // A non-empty or touching intersection counts as an overlap, and the selection grows
            // to the union. Example: a selection 5..8 and an underline 3..6 meet over 5..6, so the
            // selection becomes 3..8. noteEntity changes in place, so later underlines are tested
            // against the grown range.
            if (compareCFI(order.startCFIStr, order.endCFIStr) != 1) {
                if (beginResult == 1 || beginResult == 0) {
                    noteEntity.startCFIStr = entity.note_start_cfi;

                } else if (beginResult == -1) {
                    noteEntity.startCFIStr = noteEntity.startCFIStr;
                }
                if (endResult == 1 || endResult == 0) {
                    noteEntity.endCFIStr = noteEntity.endCFIStr;
                } else if (endResult == -1) {
                    noteEntity.endCFIStr = entity.note_end_cfi;
                }
                list.add(entity);
            }
        }
        return list;
    }

    public boolean isMarked() {
        return bookMarkViews != null && bookMarkViews.size() > 0;
    }

    /**
     * Does nothing if a ribbon is already drawn or the page has no front CFI. Otherwise it stores
     * the page's front CFI with book, user, section, page text, time, progress and title through
     * upsertRecord, then draws the ribbon for that CFI.
     */
    public void addBookMark() {
        if (!isMarked()) {
            final String[] cfiInfo = new String[1];
            final String[] jsonStr = new String[1];
            UserEventHandler.getAreaFrontAndBackCFI(sectionIndex, startPos,
                    endPos, cfiInfo, jsonStr);
            if (TextUtils.isEmpty(cfiInfo[0])) {
                return;
            }

            BookMarkEntity positionEntity = new BookMarkEntity();
            UserEventHandler.getPosInfo(startPos, positionEntity);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("book_mark_cfi", cfiInfo[0]);
            map.put("book_id", mController.getBookInfo().bookId);
            map.put("user_id", AppPrefs.getInstance().getUserId());
            map.put("book_mark_section", sectionIndex+"");
            map.put("book_mark_text", positionEntity.text);
            map.put("book_mark_time", DisplayUtils.getLocalTime());
            map.put("book_mark_progress", mController.getReadProgroess());
            // If the title is null, use the title of the book instead (title).
            String bookmarkTitle = "";
            if (mController.getTitle() == null) {
                bookmarkTitle = mController.getEventListener().getBookInfo().bookName;
            } else {
                bookmarkTitle = mController.getTitle().title;
            }
            map.put("book_mark_title", bookmarkTitle);

            DatabaseManager.getInstance().getBookMarkDao().upsertRecord(map);

            List<String> cfis = new ArrayList<String>();
            cfis.add(cfiInfo[0]);
            drawBookMark(cfis);
        }

    }

    /**
     * Removes the ribbons when a frame exists, then always deletes the row for the last drawn CFI
     * of this book.
     */
    public void cancelBookMark() {
        if (frameLayout != null) {
            for (int i = 0; i < bookMarkViews.size(); i++) {
                frameLayout.removeView(bookMarkViews.get(i));
            }
            bookMarkViews.clear();
        }
        DatabaseManager.getInstance().getBookMarkDao().deleteBookMark("" + bookMarkEntity.bookMarkCfi,
                mController.getBookInfo().bookId);
    }

    /**
     * Requests this page's notes between its front and back CFIs. It is skipped when either CFI is
     * empty or the book is local or not operational. The callback is built with mode 0 and this
     * page; a JSON error is printed and the request is still sent.
     */
    public void getThisPageNotesList() {
        String[] firstPosCFI = new String[1];
        String[] endPosCFI = new String[1];
        UserEventHandler.getAreaFrontAndBackCFI(sectionIndex, startPos, endPos,
                firstPosCFI, endPosCFI);
        if (TextUtils.isEmpty(firstPosCFI[0]) || TextUtils.isEmpty(endPosCFI[0])) {
            return;
        }
        // Local or non-operational books have no notes on the server
        if (mController != null) {
            LicenseEntity entity = mController.getBookInfo();
            String.valueOf(entity.isOperatl);
            if (entity.isLocalBook || !entity.isOperatl) {
                return;
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("p_version", "1");
            object.put("user_id", AppPrefs.getInstance().getUserId());
            if (mController.getBookInfo() != null) {
                object.put("goods_id", mController.getBookInfo().bookId);
            }
            object.put("start_pos", firstPosCFI[0]);
            object.put("end_pos", endPosCFI[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient2.post(new NoteRequestCallback(this,0),
                CommonUtils.appendEncoded(new StringBuilder(),AppEnvironment.serverUrl,"url.killer.reader.notes.getwithcfi"), object.toString(), true);

    }

    /**
     * Draws one ribbon for the first CFI whose located rect lies inside startPos..endPos, then
     * stops. A null list draws nothing.
     */
    private void drawBookMark(List<String> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String cfi = list.get(i);
            TRectEntity rect = new TRectEntity();
            UserEventHandler.getlocateByCFI(cfi, rect);
            if ((rect.top >= startPos)
                    && (rect.bottom <= endPos)) {
                View view = new View(mContext);
                Drawable drawable = mContext.getResources().getDrawable(
                        R.drawable.reading__shared__bookmark_highlight_bg);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // Example: screen width 1080, canvas width 960 and drawable width 40 give 1080 -
                // 60 - 40 = 980.
                params.leftMargin = DisplayUtils
                        .getScreenWidth(mContext)
                        - (DisplayUtils
                                .getScreenWidth(mContext) - mController
                                .getPageCanvasWidth()) / 2
                        - drawable.getIntrinsicWidth();// Aligned to the right edge of the text area, not of the screen
                params.topMargin = 0;
                view.setBackgroundDrawable(drawable);
                view.setLayoutParams(params);
                frameLayout.addView(view);
                bookMarkViews.add(view);
                // Remembered for cancelBookMark.
                bookMarkEntity.bookMarkCfi = cfi;
                return;
            }
        }
    }

    /**
     * Reads this book's bookmarks for the section from the database and draws the first one that
     * falls on this page. The view list is emptied first, so isMarked reflects only this draw.
     */
    public void getThisPageBookMark() {
        List list = DatabaseManager.getInstance().getBookMarkDao().getBookMarks(mController.getBookInfo().bookId, sectionIndex+"");
        List<String> cfis = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            cfis.add(((HashMap<String, String>) list.get(i)).get("book_mark_cfi"));
        }
        bookMarkViews.clear();
        drawBookMark(cfis);
    }

    /**
     * Returns the front CFI the engine writes for this page's range.
     */
    public String getThisPageCFI() {
        String[] firstPosCFI = new String[1];
        String[] endPosCFI = new String[1];
        UserEventHandler.getAreaFrontAndBackCFI(sectionIndex, startPos, endPos,
                firstPosCFI, endPosCFI);
        return firstPosCFI[0];
    }

    /**
     * True when the range lies within the page's front and back CFIs, as judged by compareCFI. A
     * parse failure returns -1, which fails the start test but passes the end test.
     */
    public boolean isCFIAreaInthisPage(String startCFI, String endCFI) {
        if(TextUtils.isEmpty(startCFI) && TextUtils.isEmpty(startCFI)){
            return false;
        }
        String[] firstPosCFI = new String[1];
        String[] endPosCFI = new String[1];
        UserEventHandler.getAreaFrontAndBackCFI(sectionIndex, startPos, endPos,
                firstPosCFI, endPosCFI);
        int beginCompare = compareCFI(startCFI, firstPosCFI[0]);
        int endCompare = compareCFI(endCFI, endPosCFI[0]);

        return beginCompare >= 0 && endCompare <= 0;
    }

    /**
     * Redraws the ISLI entry's rows with the thicker clicked height; an out-of-range index draws
     * nothing.
     */
    @Deprecated
    public void drawISLIClickedViews(int index) {
        NoteBaseEntity noteBaseEntity = getISLIItem(index);
        if (noteBaseEntity != null) {
            TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                    noteBaseEntity.note_start_cfi,
                    noteBaseEntity.note_end_cfi,
                    noteBaseEntity.note_source_content);
            if (rectEntities.length == 0) {
                return;
            }
            // Draw a line
            for (int j = 0; j < rectEntities.length; j++) {
                Rect rect = rectEntities[j].toAndroidRect();
                if ((rect.top - startPos) >= 0
                        && (rect.bottom - startPos) <= mController
                                .getPageCanvasHeight()) {
                    View view = new View(mContext);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            rect.width(), lineHeightClicked);
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = mController.transXtoPageX(rect.left);
                    params.topMargin = mController.transYtoPageY(rect.bottom
                            - startPos);
                    view.setLayoutParams(params);
                    view.setBackgroundColor(Color.parseColor("#bf6db6"));
                    frameLayout.addView(view);
                    isliClickedViews.add(view);
                }
            }
        }
    }

    @Deprecated
    public void clearISLIClickedViews() {
        if (frameLayout != null) {
            for (int i = 0; i < isliClickedViews.size(); i++) {
                frameLayout.removeView(isliClickedViews.get(i));
            }
            isliClickedViews.clear();
        }
    }

    /**
     * Draws dashed underlines and a badge for one ISLI note. It stops when the note is null, has
     * no rects, or the controller says its first rect is not on this page. Each merged row that
     * fits gets a 3dp dashed line in the text color, drawn on a software layer.
     */
    public void drawISLIDashlineAndBradge(NoteMarkEntity noteEntity) {
        if(noteEntity == null){
            return;
        }
        TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                noteEntity.startCFIStr,
                noteEntity.endCFIStr,
                noteEntity.text);
        if(rectEntities.length == 0){
            return;
        }
        if(!mController.isRectInPageRect(rectEntities[0].toAndroidRect(),this)){
            return;
        }
        
        List<Rect> rectList = megreRects(rectEntities);

        // Draw a line
        for (int j = 0; j < rectList.size(); j++) {
            Rect rect = rectList.get(j);
            if ((rect.top - startPos) >= 0
                    && (rect.bottom - startPos) <= mController
                            .getPageCanvasHeight()) {
                DashedLineView dashedLine = new DashedLineView(mContext);
                dashedLine.setColor(mController.getMainTextColor());
                dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        rect.width(), DisplayUtils.dip2px(mContext, 3f));
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = mController.transXtoPageX(rect.left);
                params.topMargin = mController.transYtoPageY(rect.bottom
                        - startPos);
                dashedLine.setLayoutParams(params);
                frameLayout.addView(dashedLine);
                isliUnderLineViews.add(dashedLine);
            }
        }
        // The map is recorded for clicks later
        isliSrcRectsMap.put(noteEntity.isliId, rectList);
        // Badge after the last rect
        Rect rect = rectEntities[rectEntities.length - 1].toAndroidRect();
        if ((rect.top - startPos) >= 0
                && (rect.bottom - startPos) <= mController
                        .getPageCanvasHeight()) {
            // The badge is as large as its word (all art is a placeholder).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The badge starts right at the last rect's bottom-right corner, with no offset.
            params.leftMargin = mController.transXtoPageX(rect.right);
            params.topMargin = mController.transYtoPageY(rect.bottom
                    - startPos);

            TextView view = new TextView(mContext);
            view.setText(R.string.reader_isli_mark);
            view.setTextSize(8);
            // Background type 0 uses the default badge, types 1 and 2 share one, and any other
            // value uses the third.
            if(mController.getBackGroundType() == 0){
                view.setBackgroundResource(R.drawable.isli_bradge);
            } else if(mController.getBackGroundType() == 1 ||mController.getBackGroundType() == 2){
                view.setBackgroundResource(R.drawable.isli_bradge_other);
            } else {
                view.setBackgroundResource(R.drawable.isli_bradge_deep);
            }
            
            view.setLayoutParams(params);
            view.setOnClickListener(new NoteClickListener(this,0));
            frameLayout.addView(view);
            isliViews.add(view);
        }
    }

    /**
     * Returns the ISLI note whose rects contain the clicked point; pos receives
     * the top and bottom of its line segment.
     */
    public NoteMarkEntity getClickedIsli(int x, int y,Point pos) {
        NoteMarkEntity lineEntry = null;
        // x and y must be in the same section space as the stored rects, with no startPos shift.
        // HashMap order is unspecified, so when ISLI rects overlap, which note wins is not fixed.
        for(Map.Entry<String, List<Rect>> entry : isliSrcRectsMap.entrySet()){
            List<Rect> list = entry.getValue();
            String isliId = entry.getKey();
            for (int i = 0; i < list.size(); i++) {
                Rect rect = list.get(i);
                if (rect.contains(x, y)) {
                    // The entry returned is looked up in NoteManager by the ISLI id.
                    lineEntry = NoteManager.getInstance().findNote(isliId);
                    break;
                }
            }
            if(lineEntry != null){
                if (pos != null) {
                    // pos.x gets the page-space top of the first row and pos.y the bottom of the
                    // last. Example: rows from 2100 to 2180 with startPos 2000 give (100, 180).
                    pos.set(list.get(0).top - startPos, list.get(list.size()-1).bottom
                            - startPos);
                }
                break;
            }
        }
        return lineEntry;

    }

    /**
     * Returns the own underline whose stored rows contain the point (section space) and sets
     * lineUpHeight to its first-top to last-bottom height. It relies on userSelfRectList and
     * userSelfLineList sharing indices, which inflateLineViews keeps.
     */
    public NoteBaseEntity getClickedLine(int x, int y) {
        NoteBaseEntity lineEntry = null;
        for (int i = 0; i < userSelfRectList.size(); i++) {
            List<Rect> list = userSelfRectList.get(i);
            for (int j = 0; j < list.size(); j++) {
                Rect rect = list.get(j);
                if (rect.contains(x, y)) {
                    lineEntry = userSelfLineList.get(i);
                    break;
                }
            }
            if (lineEntry != null) {
                lineUpHeight = list.get(list.size() - 1).bottom
                        - list.get(0).top;
                break;
            }
        }
        return lineEntry;

    }

    public boolean isLineClicked(int x, int y) {
        NoteBaseEntity lineEntry = getClickedLine(x, y);
        return lineEntry != null;
    }

    public int getLineUpHeight() {
        return lineUpHeight;
    }

    /**
     * Highlights the note group at the given index
     */
    public void drawNotesClickedViews(int index,boolean iduserview) {
        List<NoteBaseEntity> list;
        if(iduserview){
            list = getUserNoteGroupItem(index);
        } else{
            list = getNoteGroupItem(index);
        }
        if (list.size() > 0) {
            NoteBaseEntity noteBaseEntity = list.get(0);
            TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                    noteBaseEntity.note_start_cfi,
                    noteBaseEntity.note_end_cfi,
                    noteBaseEntity.note_source_content);
            if (rectEntities.length == 0) {
                return;
            }
            List<Rect> list2 = megreRects(rectEntities);
            // Draw a line
            for (int j = 0; j < list2.size(); j++) {
                Rect rect = list2.get(j);
                if ((rect.top - startPos) >= 0
                        && (rect.bottom - startPos) <= mController
                                .getPageCanvasHeight()) {
                    View view = new View(mContext);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            rect.width(), lineHeightClicked);
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.leftMargin = mController.transXtoPageX(rect.left);
                    params.topMargin = mController.transYtoPageY(rect.bottom
                            - startPos);
                    view.setLayoutParams(params);
                    view.setBackgroundColor(Color.parseColor("#f0ff4400"));
                    frameLayout.addView(view);
                    noteClickedViews.add(view);
                }
            }
        }
    }

    public void clearNotesClickedViews() {
        if (frameLayout != null) {
            for (int i = 0; i < noteClickedViews.size(); i++) {
                frameLayout.removeView(noteClickedViews.get(i));
            }
            noteClickedViews.clear();
        }
    }

    /**
     * Adds a '+1' label at the top-left of the range's last rect and animates it for 600 ms: it
     * moves 40 px right and 80 px up, fades from 1 to 0 and grows to 1.5 times its size about its
     * center. It does nothing without a controller, without a note, or when the range has no
     * rects.
     */
    public void showNoteAnimation(NoteMarkEntity noteEntity) {
        if(mController == null){
            return;
        }
        
        if(noteEntity == null){
            return;
        }
        
        TRectEntity[] rectEntities = UserEventHandler.getRangeLocateByCFI(
                noteEntity.startCFIStr,
                noteEntity.endCFIStr,
                noteEntity.text);
        if(rectEntities.length < 1){
            return;
        }
        Rect rect = rectEntities[rectEntities.length-1].toAndroidRect();
        
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = mController.transXtoPageX(rect.left);
        params.topMargin = mController.transYtoPageY(rect.top - startPos);
        TextView tv = new TextView(mContext);
        tv.setText("+1");
        tv.setTextSize(10);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.note_animation_shape);
        tv.setLayoutParams(params);
        // The label is added as INVISIBLE, and the listener is given the label.
        tv.setVisibility(View.INVISIBLE);
        
        frameLayout.addView(tv);

        // true makes the child animations share the set's decelerate interpolator.
        AnimationSet set = new AnimationSet(true);

        final int duration = 600;
        set.setDuration(duration);
        set.setRepeatMode(-1);// Repeat mode
        // Set the interpolator of the animation to go fast and slow
        set.setInterpolator(new DecelerateInterpolator());

        // The translation runs from the label's own position to absolute offsets of +40 px in x
        // and -80 px in y.
        TranslateAnimation mytranslate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 40f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -80f);// Translation animation
        AlphaAnimation alpha = new AlphaAnimation(1, 0);// Transparency animation
        ScaleAnimation mysca = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(mytranslate);
        set.addAnimation(alpha);
        set.addAnimation(mysca);
        set.setAnimationListener(new NoteAnimationListener(PageInfoEntity.this,tv));        

        tv.startAnimation(set);
        
    }

    /**
     * Parses the ISLI entries of a note list response
     */
    @Deprecated
    private List<NoteBaseEntity> pareseSimpleISLIlist(String json) {
        List<NoteBaseEntity> entities = new ArrayList<NoteBaseEntity>();
        try {

            JSONObject object1 = new JSONObject(json);
            JSONArray array = object1.optJSONArray("status");
            for (int i = 0; i < array.length(); i++) {
                if ("ISLI".equals(array.optJSONObject(i).optString("type"))) {
                    NoteBaseEntity noteEntity = new NoteBaseEntity();
                    noteEntity.note_id = array.optJSONObject(i).optString("note_id");
                    noteEntity.note_start_cfi = array
                            .optJSONObject(i).optString("note_start_pos");
                    noteEntity.note_end_cfi = array.optJSONObject(i)
                            .optString("note_end_pos");
                    noteEntity.isli_target_number = array
                            .optJSONObject(i).optInt("note_target_number");
                    noteEntity.note_source_content = array
                            .optJSONObject(i).optString("note_source_content");
                    entities.add(noteEntity);
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Parsing the simplified note map
     */
    final List<NoteBaseEntity> pareseSimpleNotelist(String json) {
        List<NoteBaseEntity> entities = new ArrayList<NoteBaseEntity>();
        try {

            JSONObject object1 = new JSONObject(json);
            JSONArray array = object1.optJSONArray("status");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);// Only entries of type "note" are added
                if ("note".equals(object.optString("type"))) {
                    NoteBaseEntity noteEntity = new NoteBaseEntity();
                    noteEntity.note_id = object.optString("note_id");
                    noteEntity.note_start_cfi = object
                            .optString("note_start_pos");
                    noteEntity.note_end_cfi = object.optString("note_end_pos");
                    noteEntity.user_id = object.optString("user_id");
                    noteEntity.note_type = object.optString("note_type");
                    noteEntity.note_source_content = object
                            .optString("note_source_content");
                    entities.add(noteEntity);
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Stores the list and draws from it in a fixed order: the more-notes label (which also fills
     * noteGroupList), the own-note icons, then the own underlines that fill the rect lists used by
     * click tests. Finally it shows all notes or only the user's notes, following the preference.
     * It does not remove earlier note views; clearNotesViewsWithoutSelected does that.
     */
    public void setNotesList(List<NoteBaseEntity> noteList) {
        this.noteList = noteList;
        int index = this.pageIndex;
        inflateMoreNoteView();
        inflateMyNoteViews(index);
        inflateLineViews(index);
        boolean isVisible = AppPrefs.getInstance().isOtherNoteVisible();
        if (isVisible) {
            showNotes(true);
        } else {
            showMyNotes(true);
        }
    }

    /**
     * Sets the ISLI list and draws it
     */
    @Deprecated
    public void setISLIList(List<NoteBaseEntity> list) {
        // Replaces the ISLI list and draws it; ISLI views already on the frame stay.
        this.isliList = list;
        inflateISLIViews();
    }
}
