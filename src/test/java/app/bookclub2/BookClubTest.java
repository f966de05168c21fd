package app.bookclub2;

import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ContactsTest;
import com.lorvolin.mprepubreader.activity.ContentDetailActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.activity.PrivateChatTest;
import com.lorvolin.mprepubreader.activity.ReadAllBooksActivity;
import com.lorvolin.mprepubreader.activity.ReaderNotesActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookCommentActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailTest;
import com.lorvolin.mprepubreader.bookclub.details.DynamicDetailsActivity;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.login.LoginTest;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.service.BackUploadService;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.PullToRefreshGridview;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.bookshelf.ShelfServerTest;
import viewutil.DisplayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Book club feed through the API server stand-in: a share becomes a post in a follower's feed, which likes and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class BookClubTest {
    /** The main screens a test of this class opened. */
    private static final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void endScreens() {
        ShelfServerTest.end(screens);
    }

    /** Signs in with an account of the seed (Ann and Bo; Bo follows Ann) on the login screen. */
    static void logInAs(String account, String password) throws InterruptedException {
        LoginActivity login = LoginTest.openLogin(true);
        LoginTest.logIn(login, account, password);
        waitUntil(login::isFinishing);
    }

    /** The main screen on the book club tab; the chat service does not run under Robolectric. */
    static MainActivity openClubTab() {
        MPREpubReader app = MPREpubReader.getInstance();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        MainActivity main = controller.get();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("item", 2));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The feed row whose review text is this, or null while it is not shown. */
    static View row(MainActivity main, String review) {
        return row(main, R.id.tv_book_club_user_comment, review);
    }

    /** The feed row whose text view with this id shows this text, or null while it is not shown. */
    static View row(MainActivity main, int id, String shown) {
        BookClubFragment club = (BookClubFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2");
        ListView list = club.listView.getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // a row bound again to a post without a review only hides the review's view
            if (text != null && text.getVisibility() == View.VISIBLE && shown.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** True when a text view under this view shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the feed row with this review and opens the post's detail screen once it shows the post; then its title bar menu. */
    static DynamicDetailsActivity openPostMenu(MainActivity main, String review) throws InterruptedException {
        row(main, review).findViewById(R.id.ll_book_club_item).performClick();
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> shows(detail.getWindow().getDecorView(), review));
        ((TitleBarView) detail.findViewById(R.id.tbv_title_bar)).getRightImage().performClick();
        return detail;
    }

    static View menu() {
        return shadowOf(MPREpubReader.getInstance()).getLatestPopupWindow().getContentView();
    }

    static String count(MainActivity main, String review, int id) {
        View row = row(main, review);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Writes a note on a passage of a book (writing it shares it, without a review) and shares it again with this review from the list of one's notes there. */
    static void shareNote(String text, String review) throws InterruptedException {
        LicenseEntity book = new LicenseEntity();
        book.bookId = "2001";
        book.bookName = "The Quiet Harbour";
        book.bookAutor = "Ann Reed";
        NoteMarkEntity passage = new NoteMarkEntity();
        passage.startCFIStr = "epubcfi(/6/4!/4/2/1:0)";
        passage.endCFIStr = "epubcfi(/6/4!/4/2/1:30)";
        passage.text = "This is chapter one of The Quiet Harbour";
        passage.noteSrcType = "note";
        MPREpubReader app = MPREpubReader.getInstance();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, new Intent(app, AddNoteActivity.class)
                .putExtra("bookinfo", book).putExtra("noteMark", (Parcelable) passage)).setup().get();
        ((EditText) add.findViewById(R.id.note_content)).setText(text);
        add.findViewById(R.id.save_text).performClick();
        waitUntil(add::isFinishing);

        ReaderNotesActivity notes = Robolectric.buildActivity(ReaderNotesActivity.class, new Intent(app, ReaderNotesActivity.class)
                .putExtra("bookinfo", book).putExtra("noteMark", (Parcelable) passage)).setup().get();
        ListView rows = ((PullToRefreshListView) notes.findViewById(R.id.note_list)).getRefreshableView();
        View[] written = new View[1];
        waitUntil(() -> {
            for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (text.equals(((TextView) row.findViewById(R.id.note_text_txt)).getText().toString())) {
                    written[0] = row;
                }
            }
            return written[0] != null;
        });
        written[0].findViewById(R.id.note_share_img).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        ((EditText) share.findViewById(R.id.comment_input_edittext)).setText(review);
        share.findViewById(R.id.titlebar_right_text).performClick();
        waitUntil(share::isFinishing);
        assertEquals(share.getString(R.string.share_suc), LoginTest.toast());
    }

    /** True when a row of the message centre's second tab (updates on one's posts) shows all these texts. */
    static boolean listsUpdate(MessageActivity messages, String... texts) {
        ListView list = messages.findViewById(R.id.recent_list);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (java.util.Arrays.stream(texts).allMatch(text -> shows(row, text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSharedNoteReachesAFollowersFeedWhereALikeAndACommentAreCounted() throws Exception {
        LoginTest.afterConsent();
        String review = "Worth reading " + System.nanoTime();
        String text = "The harbour at dawn " + System.nanoTime();
        logInAs("ann@example.com", "ann12345");
        // the chat service runs from here on (the club tab only keeps it from being bound again), so Ann hears of the like
        screens.add(PrivateChatTest.startChat());
        shareNote(text, review);
        PrivateChatTest.logOut();

        logInAs("bo@example.com", "bo123456");
        MainActivity main = openClubTab();
        waitUntil(() -> row(main, review) != null);
        // the note's cell shows the note kept under the shared id, and the book it is on
        assertEquals(text, count(main, review, R.id.note_text_txt));
        assertEquals("《The Quiet Harbour》", count(main, review, R.id.tv_note_book_name));
        assertEquals("0", count(main, review, R.id.tv_book_club_praise_num));
        row(main, review).findViewById(R.id.iv_book_club_praise_img).performClick();
        waitUntil(() -> "1".equals(count(main, review, R.id.tv_book_club_praise_num)));

        row(main, review).findViewById(R.id.iv_book_club_comment_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup input = main.findViewById(R.id.main_input_layout);
        ((EditText) input.getChildAt(0)).setText("Lovely note");
        input.getChildAt(1).performClick();
        waitUntil(() -> "1".equals(count(main, review, R.id.tv_book_club_comment_count)));

        // Ann signs in again: the notice of Bo's like waited for her, and her message centre's second tab shows it on her note
        PrivateChatTest.logOut();
        logInAs("ann@example.com", "ann12345");
        PrivateChatTest.waitForChat();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("position", 1)).setup().get();
        waitUntil(() -> listsUpdate(messages, "Bo", messages.getString(R.string.action_liked), text));
    }

    @Test
    public void aPostStaysOutOfTheFeedOfAReaderWhoDoesNotFollowItsWriter() throws Exception {
        LoginTest.afterConsent();
        String review = "For followers " + System.nanoTime();
        logInAs("ann@example.com", "ann12345");
        shareNote("A note for followers", review);
        // the seed reader follows no one: the feed answers empty and the tab says so
        logInAs("reader@example.com", "reader123");
        MainActivity main = openClubTab();
        DefaultView empty = ((BookClubFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:2"))
                .getView().findViewById(R.id.recent_defualt_view);
        waitUntil(() -> main.getString(R.string.bf_intruduce).equals(empty.titleText.getText().toString()));
        assertNull(row(main, review));
    }

    @Test
    public void aForwardRefusedForTextOfOnlySpacesIsSentOnceTheTextIsMended() throws Exception {
        LoginTest.afterConsent();
        String review = "Pass it on " + System.nanoTime();
        logInAs("ann@example.com", "ann12345");
        shareNote("A note to pass on", review);
        logInAs("bo@example.com", "bo123456");
        MainActivity main = openClubTab();
        waitUntil(() -> row(main, review) != null);
        row(main, review).findViewById(R.id.iv_book_club_share_img).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText words = share.findViewById(R.id.comment_input_edittext);
        words.setText("   ");
        ContactsTest.tap(share, share.findViewById(R.id.titlebar_send));
        LoginTest.waitForToast(share.getString(R.string.text_can_not_empty));
        // the forward bar's send button still takes a tap once the text is mended
        words.setText("Worth a second look");
        ContactsTest.tap(share, share.findViewById(R.id.titlebar_send));
        waitUntil(share::isFinishing);
    }

    @Test
    public void onlyItsWriterIsOfferedToDeleteAPostAndTheDeletedPostLeavesTheFeed() throws Exception {
        LoginTest.afterConsent();
        String review = "Soon gone " + System.nanoTime();
        String text = "A passing thought " + System.nanoTime();
        logInAs("ann@example.com", "ann12345");
        shareNote(text, review);

        // a follower's menu of the post offers a report, not deletion
        logInAs("bo@example.com", "bo123456");
        MainActivity main = openClubTab();
        waitUntil(() -> row(main, review) != null);
        openPostMenu(main, review);
        assertEquals(View.GONE, menu().findViewById(R.id.delete_text).getVisibility());
        assertEquals(View.VISIBLE, menu().findViewById(R.id.select_report).getVisibility());
        // the follower reports it with the first reason
        menu().findViewById(R.id.select_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        GridView reasons = report.findViewById(R.id.gridview);
        waitUntil(() -> reasons.getChildCount() > 0);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        report.findViewById(R.id.comment_btn).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null && main.getString(R.string.report_success).equals(LoginTest.toast()));

        // the writer's menu offers deletion; once confirmed the post leaves the feed, also when it loads again
        logInAs("ann@example.com", "ann12345");
        MainActivity own = openClubTab();
        waitUntil(() -> row(own, review) != null);
        DynamicDetailsActivity post = openPostMenu(own, review);
        assertEquals(View.VISIBLE, menu().findViewById(R.id.delete_text).getVisibility());
        menu().findViewById(R.id.delete_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        waitUntil(post::isFinishing);
        waitUntil(() -> row(own, review) == null);
        MainActivity again = openClubTab();
        // the post writing the note made (no review) shows the same note; the feed kept from before may show both a moment
        waitUntil(() -> row(again, R.id.note_text_txt, text) != null);
        waitUntil(() -> row(again, review) == null);
    }

    /** Ann shares the free EPUB from its detail screen with this review; Bo, her follower, opens her page from the post in his feed. */
    static ContactInfoActivity openWritersPage(String review) throws InterruptedException {
        LoginTest.afterConsent();
        logInAs("ann@example.com", "ann12345");
        // the detail screen's share dialog shares the book to the book club
        BookDetailForWebView book = BookDetailTest.open("2001", "epub", "101");
        book.findViewById(R.id.iv_shell).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.book_friend).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(MPREpubReader.getInstance()).getNextStartedActivity()).setup().get();
        ((EditText) share.findViewById(R.id.comment_input_edittext)).setText(review);
        share.findViewById(R.id.titlebar_right_text).performClick();
        waitUntil(share::isFinishing);

        // a follower opens the writer's page from the post in the feed, then the post: it came from the book's shop
        logInAs("bo@example.com", "bo123456");
        MainActivity main = openClubTab();
        waitUntil(() -> row(main, review) != null);
        row(main, review).findViewById(R.id.iv_book_club_user_logo).performClick();
        return Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** As openWritersPage; then Bo opens the post from her page. */
    static ContentDetailActivity openSharedBooksPost(String review) throws InterruptedException {
        ContactInfoActivity page = openWritersPage(review);
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.person_info_listview)).getRefreshableView();
        View[] shared = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < posts.getChildCount(); i++) {
                shared[0] = shows(posts.getChildAt(i), review) ? posts.getChildAt(i) : shared[0];
            }
            return shared[0] != null;
        });
        ContactsTest.tap(page, shared[0].findViewById(R.id.ll_state_item));
        return Robolectric.buildActivity(ContentDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aSharedBooksPostNamesTheBooksShop() throws Exception {
        ContentDetailActivity post = openSharedBooksPost("A book for the harbour " + System.nanoTime());
        TextView from = post.findViewById(R.id.bookfriend_context_item_share_from);
        waitUntil(() -> "Harbour Press".equals(from.getText().toString()));
    }

    @Test
    public void theWritersBooksShowInTheirGridAndComeBackOnAPullDown() throws Exception {
        ContactInfoActivity page = openWritersPage("A book on my list " + System.nanoTime());
        waitUntil(() -> page.findViewById(R.id.ll_read_books).getVisibility() == View.VISIBLE);
        // her page's count of books opens the grid of all of them
        ReflectionHelpers.setStaticField(DisplayUtils.class, "lastClickTime", 0L);
        page.findViewById(R.id.ll_all_read_books).performClick();
        ReadAllBooksActivity all = Robolectric.buildActivity(ReadAllBooksActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        PullToRefreshGridview books = all.findViewById(R.id.booklist_grid);
        GridView grid = books.getRefreshableView();
        waitUntil(() -> shows(grid, "The Quiet Harbour"));
        // a pull down drops the books and tells the grid at once, so no scroll lays out one of them before the answer
        books.setRefreshing();
        assertEquals(0, grid.getCount());
        waitUntil(() -> !books.isRefreshing() && shows(grid, "The Quiet Harbour"));
    }

    @Test
    public void aCommentIsPostedFromTheNativeDetailOfAPostsBook() throws Exception {
        ContentDetailActivity post = openSharedBooksPost("A book to talk about " + System.nanoTime());
        // the post's book card opens the book's native detail, whose comment bar opens the comment screen
        View card = post.findViewById(R.id.ll_book_club_book_item);
        waitUntil(() -> shows(card, "《The Quiet Harbour》"));
        card.performClick();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.book_name);
        waitUntil(() -> "The Quiet Harbour".equals(name.getText().toString()));
        detail.findViewById(R.id.add_comments).performClick();
        BookCommentActivity write = Robolectric.buildActivity(BookCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) write.findViewById(R.id.comment_edit)).setText("A quiet book for a long evening.");
        write.findViewById(R.id.post_text).performClick();
        LoginTest.waitForToast(write.getString(R.string.comment_success));
    }

    @Test
    public void aGifNoteWhoseImageIsNotCachedYetOpensAnEmptyViewer() {
        LoginTest.afterConsent();
        // as a post's GIF opens it (MediaClickListener), tapped before the image reached the cache
        Intent open = new Intent(MPREpubReader.getInstance(), com.lorvolin.mprepubreader.activity.PlayGifImgActivity.class)
                .putExtra("url", "https://portal-a.example/files/notes/not-cached-" + System.nanoTime() + ".gif");
        android.app.Activity viewer = Robolectric.buildActivity(com.lorvolin.mprepubreader.activity.PlayGifImgActivity.class, open).setup().get();
        assertEquals(0, ((ViewGroup) viewer.findViewById(R.id.gif_layout)).getChildCount());
    }
}
