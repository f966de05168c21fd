/*
 * Presents the media targets linked to one scanned code as swipeable pages, titled with the single
 * target's name or a "1/N" counter. onCreate binds the views, runs readIntent (which may fill the
 * notes list from a passed dataList) and then builds the NotesPagerAdapter over that list; later
 * loads clear and refill the same list and notify the adapter. The from extra picks the title-bar
 * button and the data source: modes 3 and 4 use only intent data, and other modes query the server
 * when online or the local database when offline. The static applyNotes and applyBookClub take the
 * activity and write its fields and views directly.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.mdroid.cache.CachedList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.NotesPagerAdapter;
import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.RetrofitClient;
import viewutil.DisplayUtils;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.IsliEntity;
import com.lorvolin.mprepubreader.entity.IsliNoteEntity;
import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.service.ShowIsliService;
import com.lorvolin.mprepubreader.widgets.nomal.AudioTempWidget;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 岛码展示
 */
public class ShowIsliActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    View guideLayout;
    View loadingView;
    TextView titleText;
    public NotesPagerAdapter pagerAdapter;
    /**
     * Holds NotesEntity items and is the list handed to the pager adapter, so every load clears
     * and refills it instead of assigning a new list.
     */
    public ArrayList notes;
    String isliCode;
    /**
     * Page index to open, from the position extra (default 0); it is reapplied after each reload,
     * and onPause uses it to find the current page's view.
     */
    int position;
    /**
     * Entry mode from the intent: 1 shows a cache-all button, 3 reads a note mark and license, 4
     * and 5 hide the right button, 3 and 4 skip loading, 1 and 10 request mprcode targets, and 5
     * lets applyNotes narrow the list to one matching target.
     */
    public int from = 0;
    private LicenseEntity license;
    private String bookId;
    private int filePosition;
    private TitleBarView titleBar;
    boolean guideShown = false;
    /**
     * readIntent replaces these defaults with the fileType and fileSize extras; in mode 5,
     * applyNotes compares each target's note_type and fileSize against them.
     */
    private String fileType = "1";
    private String fileSize = "1";

    NoteMarkEntity noteMark;
    LicenseEntity savedLicense;
    private TextView guideText;
    private TextView defaultText;
    private List dataList;
    /**
     * Set from the parsed code only when isliCode is non-empty, and passed to the pager adapter.
     */
    private String prefixCode;

    /**
     * Bound to the main looper; onDestroy drops its pending messages.
     */
    Handler handler = new ActivityMessageHandler(this, Looper.getMainLooper(), 28);

    /**
     * Copies the launch extras into fields. onCreate calls it after titleBar, titleText and notes
     * exist, because mode 3 writes to the title bar and a dataList refills notes.
     */
    private void readIntent() {
        isliCode = getIntent().getStringExtra("islicode");
        position = getIntent().getIntExtra("position", 0);
        bookId = getIntent().getStringExtra("bookId");
        filePosition = getIntent().getIntExtra("filePosition", 1);
        from = getIntent().getIntExtra("from", 0);

        fileType = getIntent().getStringExtra("fileType");
        fileSize = getIntent().getStringExtra("fileSize");

        if (from == 3) {
            noteMark = (NoteMarkEntity) getIntent().getSerializableExtra("isli");
            savedLicense = (LicenseEntity) getIntent().getSerializableExtra("license");
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            // No picture is set for this entry; its tap opens the code's reader page, as More does
            // on the other players.
            titleBar.getRightImage().setText(R.string.more);
        }
        // A non-empty dataList replaces notes with one NotesEntity per element. Each element is
        // cast to MultiListBean, and each converted note gets price "0" and an empty book image
        // and name.
        dataList = (List) getIntent().getSerializableExtra("dataList");
        if (dataList != null && dataList.size() > 0) {
            notes.clear();
            for (Object object : dataList) {
                NotesEntity entity = new NotesEntity();
                IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean.MultiListBean data = (IsliNoteEntity.StatusBean.VersionsBean.TargetsBean.MultiContentBean.MultiListBean) object;
                entity.m3u8_path = data.getM3u8_path();
                entity.m3u8_video_size = data.getFile_size_byte();
                entity.note_type = data.getTarget_type();
                entity.note_media_cover = data.getCover();
                entity.note_media_path = data.getContent();
                entity.note_media_length = data.getDuration();

                entity.price = "0";
                entity.bookImage = "";
                entity.bookName = "";

                notes.add(entity);
            }

            // A single note titles the page with its targtName when one is set. Several notes give
            // a counter such as "1/3" for three, because the String "1" makes '/' concatenate as a
            // character.
            if (notes.size() == 1) {
                String name = ((NotesEntity) notes.get(0)).targtName;
                if (!TextUtils.isEmpty(name)) {
                    titleText.setText(name);
                }
            } else {
                titleText.setText("1" + '/' + notes.size());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (DisplayUtils.isFastClick(1000L)) {
            return;
        }
        int id = v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_isli_layout);
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleText = (TextView) titleBar.findViewById(R.id.titlebar_text);
        guideLayout = findViewById(R.id.isli_guide_show_layout);
        guideText = findViewById(R.id.isli_guide_text);
        loadingView = findViewById(R.id.loading);
        defaultText = findViewById(R.id.default_text);
        viewPager = (ViewPager) findViewById(R.id.isli_show_viewpager);
        titleBar.setup(0, 8, 8, "");
     
        // Created before readIntent, which may clear and fill it.
        notes = new ArrayList<NotesEntity>();
        readIntent();

        // Unless the isliGuideShow preference is true, the guide overlay is shown further down
        // with its own touch and click listeners.
        guideShown = AppPrefs.getInstance().getPrefs().getBoolean("isliGuideShow", false);
        if (!TextUtils.isEmpty(isliCode)) {
            prefixCode = IsliEntity.parseIsliCode(isliCode).getPrefixCode();
        }

        // Right button: hidden for modes 4 and 5, cache-all for mode 1, and a list button for
        // every other mode except 3, which readIntent has already labelled.
        if (5 == from || 4 == from) {
            titleBar.getRightImage().setVisibility(View.GONE);
        } else if (from == 1) {
            titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_all_icon_selector, 0, 0);
            titleBar.getRightImage().setText(R.string.cache_all);
            titleBar.getRightImage().setVisibility(View.VISIBLE);
        } else if (from != 3) {
            titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_list_icon_selector, 0, 0);
            titleBar.getRightImage().setText(R.string.list);
            titleBar.getRightImage().setVisibility(View.VISIBLE);
        }

        // Built after readIntent so it receives the intent's bookId and the prefix code; the
        // network and database loads later update its source and data.
        pagerAdapter = new NotesPagerAdapter(this, notes, handler, bookId, prefixCode, filePosition);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);

        titleBar.getBackButton().setOnClickListener(new ShowIsliClickListener(this, 0));
        titleBar.getRightImage().setOnClickListener(new ShowIsliClickListener(this, 1));
        viewPager.addOnPageChangeListener(new PageChangeDispatcher(this, 5));

        if (!guideShown) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setOnTouchListener(new TouchDispatchListener(this, 10));
            guideText.setOnClickListener(new ShowIsliClickListener(this, 2));
        } else {
            guideLayout.setVisibility(View.GONE);
        }

        // Modes 3 and 4 show only what came with the intent, so the loading view is hidden and no
        // request is made.
        if (from == 3 || from == 4) {
            loadingView.setVisibility(View.GONE);
        } else {
            if (hasNetwork()) {
                loadingView.setVisibility(View.VISIBLE);
                // If the code is empty while online, the loading view stays visible and no request
                // is sent.
                if (!TextUtils.isEmpty(isliCode)) {
                    JSONObject requestParams = new JSONObject();
                    try {
                        String userId = AppPrefs.getInstance().getUserId();
                        requestParams.put("user_id", userId);
                        requestParams.put("p_version", "1");
                        requestParams.put("isli_code", isliCode);
                        requestParams.put("version_code", "");
                        requestParams.put("type", "single");
                        // Modes 1 and 10 ask for mprcode targets; every other networked mode asks
                        // for chaincode.
                        if (from == 1 || from == 10) {
                            requestParams.put("target_type", "mprcode");
                        } else {
                            requestParams.put("target_type", "chaincode");
                        }
                        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams.toString());

                        ShowIsliService apiService = RetrofitClient.getInstance().getRetrofit().create(ShowIsliService.class);
                        String url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.get.book.islicode.target");
                        // The session cookie is sent as ifm_sid=<cookie>. The request runs on the
                        // io scheduler, and its result is delivered on the main thread to an
                        // observer built with this activity.
                        apiService.getIsliTarget(url, "ifm_sid=" + AppPrefs.getInstance().getCookie(), requestBody)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new IsliResultObserver(this));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // Offline, the notes stored for this code are read from the local database, and
                // each is priced "0".
                ArrayList<NotesEntity> dbNotes = (ArrayList<NotesEntity>) DatabaseManager.getInstance().getDao5().getNotesByIsli(isliCode);
                if (dbNotes.size() > 0) {
                    for (int i = 0; i < dbNotes.size(); i++) {
                        dbNotes.get(i).price = "0";
                    }
                    loadingView.setVisibility(View.GONE);
                    defaultText.setVisibility(View.GONE);
                    notes.clear();
                    notes.addAll(dbNotes);
                    String bookId = ((NotesEntity) notes.get(0)).book_id;
                    String resource = ((NotesEntity) notes.get(0)).targtName;
                    // The first note's book_id fills bookId only when the intent gave none, but
                    // the adapter source is set from that note's book_id either way.
                    if (TextUtils.isEmpty(this.bookId) && !TextUtils.isEmpty(bookId)) {
                        this.bookId = bookId;
                    }
                    pagerAdapter.setSource(bookId);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position);

                    if (notes.size() == 1) {
                        if (!TextUtils.isEmpty(resource)) {
                            titleText.setText(resource);
                        }
                    } else {
                        // Unlike the network path, this counter reflects the start page: position
                        // 2 with 5 notes shows "3/5".
                        titleText.setText((position + 1) + "/" + notes.size());
                    }
                } else {
                    // With nothing stored, the activity shows a toast and closes.
                    loadingView.setVisibility(View.GONE);
                    showToast(R.string.no_datas_confimor);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so readIntent reads the new extras; notes change only if the new
        // intent carries a non-empty dataList.
        setIntent(intent);
        readIntent();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onPause() {
        // Finds the page tagged "position:" plus the stored index, e.g. "position:2". If that page
        // has an AudioTempWidget, the widget is paused and encrypt is called before the activity
        // pauses.
        View view = viewPager.findViewWithTag("position:" + position);
        if (view != null && view.findViewById(R.id.audio_widget) instanceof AudioTempWidget) {
            AudioTempWidget audioWidget = (AudioTempWidget) view.findViewById(R.id.audio_widget);
            audioWidget.pause();
            audioWidget.encrypt();
        }
        super.onPause();
    }

    /**
     * Stores one scan row through getDao3. Values are prefixed with "", so a null becomes the text
     * "null"; for example, a null cover is saved as "null".
     */
    private void reportScan(String bookCover) {
        HashMap<String, String> map = new HashMap();
        map.put("isli_code", "" + isliCode);
        // book_id is the ten characters at indices 6 to 15 of the code, so isliCode must be
        // non-null and at least 16 characters long, or substring throws.
        map.put("book_id", isliCode.substring(6, 16) + "");
        if (license != null) {
            map.put("book_name", "" + license.bookName);
            map.put("book_author", "" + license.bookAutor);
        } else {
            map.put("book_name", "");
            map.put("book_author", "");
        }
        map.put("book_cover", "" + bookCover);
        map.put("scanner_time", "" + DisplayUtils.getLocalTime());
        DatabaseManager.getInstance().getDao3().insertScanRecord(map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps the handler from acting on the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the spinner with the not-supported text and a toast; the pager is left unchanged.
     */
    final void showNotSupported() {
        loadingView.setVisibility(View.GONE);
        defaultText.setVisibility(View.VISIBLE);
        defaultText.setText(getString(R.string.not_support_target));
        showToast(R.string.no_datas_confimor);
    }

    /**
     * If both the parsed list and the current notes are empty, the not-supported state is shown.
     * If only the parsed list is empty, control falls through to the result_failed toast and the
     * current notes stay.
     */
    static void applyNotes(ShowIsliActivity activity, IsliTargetEntity.StatusBean status) {
        ArrayList notes = NoteJsonParser.toNotesEntities(status);
        if (notes.size() == 0 && activity.notes.size() == 0) {
            activity.showNotSupported();
            activity.titleText.setText("");
        } else {
            NotesEntity audioNote;
            // In mode 5, the parsed list shrinks to the first non-null target whose note_type and
            // fileSize match the activity's values; with no match, it is left whole.
            if (5 == activity.from) {
                audioNote = null;
                Iterator i$ = notes.iterator();

                while (i$.hasNext()) {
                    NotesEntity noteTemp = (NotesEntity) i$.next();
                    if (noteTemp != null) {
                        String temp = noteTemp.fileSize;
                        String type = noteTemp.note_type;
                        if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(type) && activity.fileType.equals(type) && activity.fileSize.equals(temp)) {
                            audioNote = noteTemp;
                            break;
                        }
                    }
                }

                if (audioNote != null) {
                    notes.clear();
                    notes.add(audioNote);
                }
            }

            // When the first target has a non-empty book_id, it updates bookId and the adapter
            // source, builds a fresh license whose book name becomes the title, and records the
            // scan.
            if (notes.size() > 0) {
                NotesEntity note = (NotesEntity) notes.get(0);
                if (!StringUtils2.isEmpty(note.book_id)) {
                    activity.bookId = note.book_id;
                    activity.pagerAdapter.setSource(activity.bookId);
                    activity.license = new LicenseEntity();
                    activity.license.bookId = activity.bookId;
                    activity.license.bookAutor = status.getBookAuth();
                    activity.license.bookName = status.getBookName();
                    activity.titleBar.getTitleText().setText(activity.license.bookName);
                    activity.reportScan(status.getBookCover());
                }

                // A single free target of type "7" opens ModelActivity, one of type "8" opens
                // TextPlayerActivity, and this activity then finishes. Free means an empty price
                // or one parsing to at most 0, so "0" is free and "1.5" is not. The empty check
                // comes first because Float.valueOf("") throws NumberFormatException.
                if (notes.size() == 1 && ((NotesEntity) notes.get(0)).note_type.equals("7") && ("".equals(((NotesEntity) notes.get(0)).price) || Float.valueOf(((NotesEntity) notes.get(0)).price) <= 0.0F)) {
                    Intent intent = new Intent(activity, ModelActivity.class);
                    intent.putExtra("from", 0);
                    intent.putExtra("isliList", notes);
                    intent.putExtra("bookentity", (Serializable) null);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (notes.size() == 1 && ((NotesEntity) notes.get(0)).note_type.equals("8") && ("".equals(((NotesEntity) notes.get(0)).price) || Float.valueOf(((NotesEntity) notes.get(0)).price) <= 0.0F)) {
                    Intent intent = new Intent(activity, TextPlayerActivity.class);
                    intent.putExtra("from", 0);
                    intent.putExtra("isliList", notes);
                    intent.putExtra("bookentity", (Serializable) null);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Otherwise the targets replace the pager's list, and the title follows the
                    // same one-name or "1/N" rule as readIntent.
                    activity.defaultText.setVisibility(View.GONE);
                    activity.notes.clear();
                    activity.notes.addAll(notes);
                    activity.loadingView.setVisibility(View.GONE);
                    activity.pagerAdapter.notifyDataSetChanged();
                    activity.viewPager.setCurrentItem(activity.position);
                    if (activity.notes.size() == 1) {
                        String temp = ((NotesEntity) activity.notes.get(0)).targtName;
                        if (!TextUtils.isEmpty(temp)) {
                            activity.titleText.setText(temp);
                        }
                    } else {
                        activity.titleText.setText("1" + '/' + activity.notes.size());
                    }
                    // notesSave is the activity's own list, so stamping bookId on its first note
                    // also changes the displayed note. The list is then cached under the class
                    // name followed by the code.
                    ArrayList notesSave = activity.notes;
                    NotesEntity noteTemp = (NotesEntity) notesSave.get(0);
                    noteTemp.book_id = activity.bookId;
                    CachedList list = new CachedList<>(ShowIsliActivity.class.getName() + activity.isliCode);
                    list.setList(notesSave);
                    list.save(MPREpubReader.getInstance().getModelCache());
                }
            } else {
                activity.showToast(R.string.result_failed);
            }
        }

    }

    /**
     * Fills a new license from the parsed book club item while keeping the current bookId, shows
     * its book name as the title, and records the scan with the book image.
     */
    static void applyBookClub(ShowIsliActivity activity, String response) {
        BookClubEntity bookClubEntity = BookClubApi.parseBookClubItem(response);
        activity.license = new LicenseEntity();
        activity.license.bookId = activity.bookId;
        activity.license.bookAutor = bookClubEntity.book.bookAuthor;
        activity.license.bookName = bookClubEntity.book.bookName;
        activity.titleBar.getTitleText().setText(activity.license.bookName);
        activity.reportScan(bookClubEntity.book.bookImage);
    }


}
