/*
 * Starts the next page load when a pull-to-refresh list on one of many screens is scrolled to its
 * end, choosing the screen by listType and casting the stored activity to match. On each scroll
 * state change a branch checks whether the last row is visible. If the activity is not already
 * loading and has more data, it usually shows a loading footer, moves the list to its end and
 * calls that screen's loader with false. Several branches also close the soft keyboard or input
 * areas on any scroll state change. A listType that matches no case is treated as
 * SearchAttentionActivity.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import app.note.parser.NoteJsonParser;
import viewutil.DisplayUtils;

/**
 * Listener for automatic list loading
 */
final class LoadMoreListener implements AbsListView.OnScrollListener {
    /**
     * Must match the concrete activity: 1 BooKCommentListActivity, 7 MyNotesActivity, 12
     * ReaderIsliActivity, 11 QRIsliActivity, 14 ReplayNoteListActivity, 9 NotesListActivity, 4
     * MainNotesActivity, 13 ReaderNotesActivity, 10 OtherReaderNotesActivity, 0 AllBookActivity, 5
     * MessageDetailActivity, 2 BookPraiseListActivity, 3 ContentDetailActivity, 6 MyFocusActivity,
     * 8 NetworkBookSearchActivity, and anything else SearchAttentionActivity; a mismatch throws
     * ClassCastException on the first scroll state change.
     */
    public final int listType;
    final Activity activity;

    public LoadMoreListener(Activity activity, int listType) {
        this.listType = listType;
        this.activity = activity;
    }

    /**
     * Left empty because loading is decided only when the scroll state changes, not on every
     * scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // The platform calls this for each state change, such as the start of a touch scroll, a
        // fling and the return to idle, so one gesture can reach the end check more than once; the
        // loading and hasMore flags are what stop a second request for the same page. Setting the
        // selection to the adapter's item count moves the list to its bottom while the footer is
        // shown.
        switch (listType){
            case 1:
                // Only the page request depends on this end check; the reply target reset, input
                // hide and keyboard hide that follow run on every scroll state change.
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((BooKCommentListActivity) activity).loading && ((BooKCommentListActivity) activity).hasMore){
                        ((BooKCommentListActivity) activity).loadingLayout.setVisibility(View.VISIBLE);
                        ((BooKCommentListActivity) activity).listView.getRefreshableView().setSelection(((BooKCommentListActivity) activity).adapter.getCount());
                        ((BooKCommentListActivity) activity).loadComments(false);
                    }
                }
                ((BooKCommentListActivity) activity).replyTarget = null;
                ((BooKCommentListActivity) activity).hideInput();
                DisplayUtils.hideKeyboard(view);
                return;
            case 7:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    // This screen shows no loading footer, and its guard flag is named requesting
                    // rather than loading.
                    if(!((MyNotesActivity) activity).requesting && ((MyNotesActivity) activity).hasMore){
                        ((MyNotesActivity) activity).noteGridView.getRefreshableView().setSelection(((MyNotesActivity) activity).notesAdapter.getCount());
                        ((MyNotesActivity) activity).loadNotes(false);
                    }
                }
                return;
            case 12:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((ReaderIsliActivity) activity).loading && ((ReaderIsliActivity) activity).hasMore){
                        ((ReaderIsliActivity) activity).loadingView.setVisibility(View.VISIBLE);
                        ((ReaderIsliActivity) activity).pullListView.getRefreshableView().setSelection(((ReaderIsliActivity) activity).adapter.getCount());
                        ((ReaderIsliActivity) activity).loadNotes(false);
                    }
                }
                return;
            case 11:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    // Besides the usual flags, more is requested only when isliList is null or
                    // already holds at least 10 entries: with 7 entries this listener asks for
                    // nothing, with 10 it does. This branch calls loadMore with no argument.
                    if((((QRIsliActivity) activity).isliList == null || ((QRIsliActivity) activity).isliList.size() >= 10) && !((QRIsliActivity) activity).loading && ((QRIsliActivity) activity).hasMore){
                        ((QRIsliActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((QRIsliActivity) activity).noteList.getRefreshableView().setSelection(((QRIsliActivity) activity).adapter.getCount());
                        ((QRIsliActivity) activity).loadMore();
                    }
                }
                return;
            case 14:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((ReplayNoteListActivity) activity).loading && ((ReplayNoteListActivity) activity).hasMore){
                        ((ReplayNoteListActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((ReplayNoteListActivity) activity).listView.getRefreshableView().setSelection(((ReplayNoteListActivity) activity).adapter.getCount());
                        ((ReplayNoteListActivity) activity).loadNotes(false);
                    }
                }
                // Every state change also hides the input layout and turns off the adapter's
                // replying mode, whether or not a page was requested.
                DisplayUtils.hideKeyboard(view);
                ((ReplayNoteListActivity) activity).hideInputLayout();
                ((ReplayNoteListActivity) activity).adapter.setReplying(false);
                return;
            case 9:
                // Hiding the keyboard below sits outside the end check, so any scroll of this list
                // closes it; the same holds for the branches with types 4 and 2.
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((NotesListActivity) activity).loading && ((NotesListActivity) activity).hasMore){
                        ((NotesListActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((NotesListActivity) activity).notesListView.getRefreshableView().setSelection(((NotesListActivity) activity).notesAdapter.getCount());
                        ((NotesListActivity) activity).requestNotes(false);
                    }
                }
                DisplayUtils.hideKeyboard(view);
                return;
            case 4:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((MainNotesActivity) activity).loading && ((MainNotesActivity) activity).hasMore){
                        ((MainNotesActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((MainNotesActivity) activity).listView.getRefreshableView().setSelection(((MainNotesActivity) activity).adapter.getCount());
                        ((MainNotesActivity) activity).requestNotes(false);
                    }
                }
                DisplayUtils.hideKeyboard(view);
                return;
            case 13:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    // Any scroll state change also hides the keyboard and, through the activity's
                    // static helper, its input layout.
                    if(!((ReaderNotesActivity) activity).loading && ((ReaderNotesActivity) activity).hasMore){
                        ((ReaderNotesActivity) activity).loadingView.setVisibility(View.VISIBLE);
                        ((ReaderNotesActivity) activity).pullListView.getRefreshableView().setSelection(((ReaderNotesActivity) activity).adapter.getCount());
                        ((ReaderNotesActivity) activity).loadNotes(false);
                    }
                }
                DisplayUtils.hideKeyboard(view);
                ReaderNotesActivity.hideInputLayout((ReaderNotesActivity) activity);
                return;
            case 10:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    // As with type 13, any scroll state change hides the keyboard and the note
                    // input through a static helper.
                    if(!((OtherReaderNotesActivity) activity).loading && ((OtherReaderNotesActivity) activity).hasMore){
                        ((OtherReaderNotesActivity) activity).loadingStateView.setVisibility(View.VISIBLE);
                        ((OtherReaderNotesActivity) activity).notesListView.getRefreshableView().setSelection(((OtherReaderNotesActivity) activity).notesAdapter.getCount());
                        ((OtherReaderNotesActivity) activity).loadNotes(false);
                    }
                }
                DisplayUtils.hideKeyboard(view);
                OtherReaderNotesActivity.hideNoteInput((OtherReaderNotesActivity) activity);
                return;
            case 0:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((AllBookActivity) activity).isLoading && ((AllBookActivity) activity).hasMore){

                        ((AllBookActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((AllBookActivity) activity).listView.getRefreshableView().setSelection(((AllBookActivity) activity).adapter.getCount());
                        ((AllBookActivity) activity).loadBooks(false);
                    }
                }
                return;
            case 5:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((MessageDetailActivity) activity).loading && ((MessageDetailActivity) activity).hasMore){
                        ((MessageDetailActivity) activity).loadingLayout.setVisibility(View.VISIBLE);
                        ((MessageDetailActivity) activity).listView.getRefreshableView().setSelection(((MessageDetailActivity) activity).listAdapter.getCount());
                        // The comment source is the first non-null id in the order noteId, mpId,
                        // goodsId; when all three are null, nothing is requested.
                        if(((MessageDetailActivity) activity).noteId != null)
                            ((MessageDetailActivity) activity).loadNoteComments(false);
                        else if(((MessageDetailActivity) activity).mpId != null)
                            ((MessageDetailActivity) activity).loadMpComments(false);
                        else if(((MessageDetailActivity) activity).goodsId != null)
                            ((MessageDetailActivity) activity).loadGoodsComments(false);
                    }
                }
                return;
            case 2:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((BookPraiseListActivity) activity).loading && ((BookPraiseListActivity) activity).hasMore){
                        ((BookPraiseListActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((BookPraiseListActivity) activity).listView.getRefreshableView().setSelection(((BookPraiseListActivity) activity).adapter.getCount());
                        ((BookPraiseListActivity) activity).loadData(false);
                    }
                }
                DisplayUtils.hideKeyboard(view);
                return;
            case 3:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    // Before loading, the no-more text is hidden. A club contentType of 0 loads
                    // the content comments and any other value loads the user comments, both
                    // through static helpers.
                    if(!((ContentDetailActivity) activity).loading && ((ContentDetailActivity) activity).hasMore){
                        ((ContentDetailActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((ContentDetailActivity) activity).noMoreText.setVisibility(View.GONE);
                        ((ContentDetailActivity) activity).listView.getRefreshableView().setSelection(((ContentDetailActivity) activity).commentAdapter.getCount());
                        if(((ContentDetailActivity) activity).club.contentType == 0){
                            ContentDetailActivity.loadComments((ContentDetailActivity) activity,false);
                        }else {
                            ContentDetailActivity.loadUserComments((ContentDetailActivity) activity,false);
                        }
                    }
                }
                return;
            case 6:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((MyFocusActivity) activity).loading && ((MyFocusActivity) activity).hasMore){
                        ((MyFocusActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((MyFocusActivity) activity).focusListView.getRefreshableView().setSelection(((MyFocusActivity) activity).focusAdapter.getCount());
                        ((MyFocusActivity) activity).requestFocusList(false);
                    }
                }
                return;
            case 8:
                // When pageType is 2 this screen never loads more on scroll. Otherwise the next
                // page is searched with the current text of searchInput, so editing the box
                // without searching changes what the next page queries.
                if(2 != ((NetworkBookSearchActivity) activity).pageType && view.getLastVisiblePosition()==view.getCount()-1){
                    if(!((NetworkBookSearchActivity) activity).isLoading && ((NetworkBookSearchActivity) activity).hasMore){
                        ((NetworkBookSearchActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((NetworkBookSearchActivity) activity).resultList.getRefreshableView().setSelection(((NetworkBookSearchActivity) activity).resultAdapter.getCount());

                        ((NetworkBookSearchActivity) activity).search(((NetworkBookSearchActivity) activity).searchInput.getText().toString(), false);
                    }
                }
                return;

            default:
                if(view.getLastVisiblePosition()==view.getCount()-1){
                    // Besides the flags, DisplayUtils.isActivityValid must accept the activity
                    // before any request is made.
                    if(!((SearchAttentionActivity) activity).loading && ((SearchAttentionActivity) activity).hasMore && DisplayUtils.isActivityValid((SearchAttentionActivity) activity)){
                        ((SearchAttentionActivity) activity).loadingStateLayout.setVisibility(View.VISIBLE);
                        ((SearchAttentionActivity) activity).resultList.getRefreshableView().setSelection(((SearchAttentionActivity) activity).adapter.getCount());
                        String keyword = ((SearchAttentionActivity) activity).keyword;
                        // pageIndex is pre-incremented, so the field already holds the requested
                        // page when the call is made: 1 becomes 2 and page 2 is asked for. This
                        // branch issues the request itself and sets loading to true right after,
                        // which stops it from requesting again while the flag stays true.
                        NoteJsonParser.requestAccountSearch(SearchAttentionActivity.buildSearchParams(++ ((SearchAttentionActivity) activity).pageIndex,keyword),((SearchAttentionActivity) activity).textListener);
                        ((SearchAttentionActivity) activity).loading = true;
                    }
                }
                return;
        }
    }
}
