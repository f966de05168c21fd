/*
 * Drives the popups, dialogs and floating windows laid over the reader page, plus the read-aloud
 * flow that pages through the book. The constructor only wires callbacks. initPopups must run next
 * to inflate the views and create the windows, then initReaderSettings, because most other methods
 * use those fields without null checks. The show and hide branches of toggleReaderMenu,
 * dismissReaderMenu, toggleVoicePause and stopVoicePlay call readerCallback.toggleFullscreen as
 * they flip menuVisible or voicePaused, which keeps fullscreen paired with those flags. Read-aloud
 * starts from the voice icon: startTtsPlayback gathers the on-screen page's sentences for the
 * SpeechSynth, which calls back through beginListenNextPage and playingtextData as it turns pages
 * and highlights text, while license and purchase checks can halt it. Reading settings and the
 * saved position live in the epubreader_setting preferences, with the position keys scoped to book
 * and user by getPrefSuffix.
 */
package reader.popup;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.TRectEntity;
import com.lorvolin.epubreader.entity.TextSentenceEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.BooKCommentListActivity;
import com.lorvolin.mprepubreader.activity.FeedBackActivity;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.activity.ReadrSearchActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.entity.dictionary.DictionEntity;
import com.lorvolin.mprepubreader.entity.dictionary.IcibaEntity;
import com.lorvolin.mprepubreader.entity.dictionary.XinhuaEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.reader.notify.NotitySettingActivity;
import com.lorvolin.mprepubreader.ttsvoice.SpeechSynth;
import com.lorvolin.mprepubreader.ttsvoice.interfaces.ListenBook;
import com.lorvolin.mprepubreader.ttsvoice.interfaces.OnTimeCompleteListener;
import com.lorvolin.mprepubreader.ttsvoice.view.Anticlockwise;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.AudioView;
import com.lorvolin.mprepubreader.widgets.nomal.FontStyleSetSeekBar;
import com.lorvolin.mprepubreader.widgets.nomal.IsliAudioWidget;
import com.lorvolin.mprepubreader.widgets.nomal.ReaderProgressSeekBar;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.AudioPlayerManager;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import app.bookclub.ReaderRequests;
import app.database.DatabaseManager;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.HttpClient2;
import app.dictionary.DictionaryLookup;
import viewutil.DisplayUtils;

/**
 * 阅读器菜单控制器
 *
 * 创建并管理阅读页面上的各类弹窗：顶部/底部工具栏、阅读设置（亮度、字号、背景）、高级字体设置、
 * 更多菜单、笔记面板、搜索面板、选择工具条、划线工具条、词典面板、购买/限时免费/结尾页弹窗，
 * 以及听书（TTS）控制栏和放大镜视图。
 */
public final class ReaderMenuController implements readermenu.ReaderPageListener, View.OnClickListener, ListenBook
{
    // === UI 工具栏区域 ===
    private View topControlView;           // 顶部控制栏布局
    /**
     * Shown at the top by toggleReaderMenu while menuVisible is true. initTopBar refills its
     * content before every show, so the night-mode icons and the copy-only state are current each
     * time it opens.
     */
    private PopupWindow topBarPopup;       // 顶部弹窗容器
    private View bottomControlView;        // 底部控制栏布局
    /**
     * Shown at the bottom, offset by popupOffsetY, together with topBarPopup. Both are dismissed
     * together in the hide branch of toggleReaderMenu and in dismissReaderMenu.
     */
    private PopupWindow bottomBarPopup;    // 底部弹窗容器
    /**
     * Package-private so helper classes can reach the title popup's content. showTitlePopup opens
     * it 120 dp above the bottom of the reader.
     */
    View titlePopupView;                   // 标题弹窗布局
    /**
     * Closed together with the bars when the menu hides, but only if it is showing at that moment.
     */
    private PopupWindow titlePopup;        // 标题弹窗容器
    private View centerPopupView;          // 居中弹窗布局
    /**
     * initIsliContent refreshes its content view each time toggleCenterDialog shows or hides it,
     * and it is dismissed whenever the menu bars close. initPopups sizes it to three quarters of
     * the screen width by half the screen height.
     */
    private Dialog centerDialog;           // 居中对话框（显示 ISLI 内容）

    // === TTS语音控制 ===
    private View voiceControlView;         // 语音控制栏布局
    /**
     * Open only while voicePaused is true. toggleVoicePause shows it on pause and dismisses it on
     * resume, and stopVoicePlay closes it when speech stops during a pause.
     */
    private PopupWindow voicePopup;        // 语音控制栏弹窗
    /**
     * The four countdowns share timeCompleteListener. setSleepTimer shows and restarts exactly one
     * of them and stops the other three, and resetTimingButtons hides and stops all four.
     */
    private Anticlockwise timer15;         // 定时器15分钟
    private Anticlockwise timer30;         // 定时器30分钟
    private Anticlockwise timer60;         // 定时器60分钟
    private Anticlockwise timer90;         // 定时器90分钟
    /**
     * Each label is hidden while its own countdown runs and visible otherwise. A click on a label
     * reaches onClick, which starts the matching timer.
     */
    private TextView label15;              // 15分钟标签
    private TextView label30;              // 30分钟标签
    private TextView label60;              // 60分钟标签
    private TextView label90;              // 90分钟标签
    /**
     * Exactly one of defaultVoicesView and otherVoicesView is visible. initPopups chooses by
     * whether an informant preference is stored, and the two voice buttons in onClick swap them.
     */
    private View defaultVoicesView;        // 默认语音列表
    private View otherVoicesView;          // 其他语音列表
    /**
     * Enabled, with the timer background, only while a countdown runs. resetTimingButtons disables
     * it and puts back the plain background.
     */
    private View timingCloseView;          // 定时关闭视图

    // === 笔记面板 ===
    View notesView;                        // 笔记弹窗布局
    /**
     * Created at WRAP_CONTENT in initPopups and placed beside the tapped note by showNotePopup.
     * Every dismiss path calls showNotesLoading first, so the next show starts in the loading
     * state.
     */
    PopupWindow notesPopup;                // 笔记弹窗容器
    public NoteMarkEntity currentNoteMark; // 当前激活的笔记标记
    /**
     * When set, startAddNote builds the note mark from this note's start and end CFIs and source
     * text instead of from the current text selection.
     */
    private NoteBaseEntity currentNote = null; // 当前选中的笔记

    // === 搜索面板 ===
    private PopupWindow searchPopup;       // 搜索弹窗

    // === 页面进度条 ===
    ReaderProgressSeekBar pageProgressSeek; // 页面进度拖动条
    /**
     * Shows the stored progress divided by ten with a percent sign, using integer division: a
     * progress of 537 shows as 53%.
     */
    TextView pageProgressText;              // 页面进度百分比文本

    // === 书签与亮度 ===
    TextView bookmarkIcon;                 // 书签图标
    /**
     * Cleared at the start of every startTtsPlayback. If it is null or empty at the end of that
     * method, playback stops.
     */
    private TextSentenceEntity[] currentSentences; // 当前TTS播放句子列表
    /**
     * Runs from 0 to 253 once initPopups sets its maximum. initReaderSettings and setBackground
     * load its value through readBrightness.
     */
    public SeekBar brightnessSeek;         // 亮度调节滑块
    /**
     * Progress is the font scale minus 0.9, times 100, on a 0 to 60 bar. A scale of 1.2 maps to
     * 30, and the top of the bar stands for 1.5.
     */
    private FontStyleSetSeekBar fontSizeSeek; // 字号调节滑块
    /**
     * Filled from activity.renderController on the first voice click. The read-aloud methods go
     * through this field, while the other methods use activity.renderController directly.
     */
    private RenderController renderController; // 渲染控制器引用

    // === 高级字体设置 ===
    private PopupWindow fontPopup;         // 高级字体设置弹窗
    /**
     * Leading and margin each store a value from 1 to 5, shown as value*10-10 on a 0 to 40 bar, so
     * the default 3 sits at 20.
     */
    private FontStyleSetSeekBar leadingSeek; // 行距调节滑块
    private FontStyleSetSeekBar marginSeek;  // 页边距调节滑块

    // === 设置面板 ===
    PopupWindow settingPopup;              // 设置面板弹窗
    /**
     * Opens the same epubreader_setting file as settingPrefs, with mode 32768. The page position
     * is written through this object and read back through settingPrefs.
     */
    SharedPreferences worldPrefs;          // 阅读设置（模式 32768）
    /**
     * Opened in private mode on first need by initPopups, getSettingPrefs or initReaderSettings.
     * restoreReadPosition does nothing while it is still null.
     */
    private SharedPreferences settingPrefs; // 阅读设置

    // === 笔记气泡样式 ===
    private int[] noteBgDrawables = { com.lorvolin.mprepubreader.R.drawable.epubreader_note_bg0,
            com.lorvolin.mprepubreader.R.drawable.epubreader_note_bg1, com.lorvolin.mprepubreader.R.drawable.epubreader_note_bg2,
            com.lorvolin.mprepubreader.R.drawable.epubreader_note_bg3, com.lorvolin.mprepubreader.R.drawable.epubreader_note_bg4 };
    /**
     * Indexed by backgroundTheme, like noteBgDrawables, and used when the note popup is flipped
     * above the text. Both arrays must keep one entry for each theme from 0 to 4.
     */
    private int[] noteBottomBgDrawables = { com.lorvolin.mprepubreader.R.drawable.epubreader_note_bottom_bg0,
            com.lorvolin.mprepubreader.R.drawable.epubreader_note_bottom_bg1,
            com.lorvolin.mprepubreader.R.drawable.epubreader_note_bottom_bg2,
            com.lorvolin.mprepubreader.R.drawable.epubreader_note_bottom_bg3,
            com.lorvolin.mprepubreader.R.drawable.epubreader_note_bottom_bg4 };

    // === 阅读器状态 ===
    private File recordFile;               // 添加笔记时附带的文件
    ReaderActivity activity;               // 阅读器Activity引用
    /**
     * Placed above or below the selection by showSelectPopup. It is one of the four popups counted
     * by isAnyPopupShowing.
     */
    private PopupWindow selectPopup;       // 选择工具条弹窗
    private View selectView;               // 选择工具条布局
    /**
     * Starts true, so the first toggleReaderMenu shows the bars. toggleReaderMenu sets it false on
     * show, and both toggleReaderMenu and dismissReaderMenu set it true on hide.
     */
    private boolean menuVisible = true;    // 为 true 时菜单处于隐藏状态
    /**
     * Paired with voicePopup: it is true exactly while the voice bar is open and speech is paused.
     */
    private boolean voicePaused = false;   // 语音是否暂停
    /**
     * Vertical offset from the bottom, used both for the menu's bottom bar and for the voice bar.
     */
    int popupOffsetY = 0;                  // 弹窗Y偏移量
    /**
     * Rectangles of the sentence last drawn by playingtextData. They are kept so the next
     * sentence, or stopVoicePlay, can erase that highlight.
     */
    private TRectEntity[] highlightRects = null; // 当前朗读句子的高亮区域
    int[] imageLocation = null;
    // === 定时器完成回调 ===
    OnTimeCompleteListener timeCompleteListener = new VoicePlayCallbacks(this);
    int lastPageIndex = 0;
    int timerMinutes = 0;
    // === 词典面板 ===
    private PopupWindow dictionaryPopup;   // 词典弹窗
    private LinearLayout dictionaryLayout; // 词典内容布局
    private TextView wordText;             // 词语文本
    private TextView pinyinText;           // 拼音文本
    private TextView explanationText;      // 释义文本
    private TextView failText;             // 查询失败文本
    private ProgressBar loadingBar;        // 加载进度条
    /**
     * Set once by initPopups and passed to initTopBar and initBottomBar each time the menu opens.
     * In copy-only mode this hides the logo, the notes icon and the more entry.
     */
    private boolean copyEnabled;           // 是否仅复制模式（选择工具条只显示复制）
    /**
     * Created on the first voice click in onClick and kept afterwards. Most callers test it for
     * null because listening may never have been started.
     */
    SpeechSynth speechSynth;               // TTS语音合成引擎
    // === 语速调节监听 ===
    private SeekBar.OnSeekBarChangeListener voiceSpeedListener = new ReaderSeekBarListener(this, 0);
    /**
     * Index into noteBgDrawables and noteBottomBgDrawables. initReaderSettings overwrites this
     * starting value with the stored background, whose own default is 0.
     */
    public int backgroundTheme = 3;        // 背景主题 0=白 1=黄 2=绿 3=蓝 4=夜间
    // === 放大镜 ===
    private int mirrorWidth;               // 镜像视图宽度
    private int mirrorHeight;              // 镜像视图高度
    /**
     * Both start at -1, so on the first showMirrorAt a touch at 19 pixels or more from the origin
     * on either axis counts as a move and captures the page.
     */
    private int lastMirrorX = -1;          // 上次镜像X坐标
    private int lastMirrorY = -1;          // 上次镜像Y坐标
    /**
     * Handed to the AudioView in initPopups as its message handler.
     */
    private Handler mirrorHandler = new PanelMessageHandler(this, 1);
    /**
     * Read by the init methods to choose night or day icons and colors. Popups built only once in
     * initPopups keep the colors chosen then, while the top, bottom and more bars are rebuilt on
     * each show.
     */
    public boolean nightMode;              // 日间/夜间模式
    private View morePopupView;            // 更多菜单视图
    /**
     * setBackground stores here the theme that was in effect just before the switch.
     */
    public int lastBackground;             // 切换前的背景主题
    // === 背景颜色选择按钮 ===
    TextView whiteBgButton;
    TextView yellowBgButton;
    TextView greenBgButton;
    TextView blueBgButton;
    TextView nightBgButton;
    /**
     * The first showMirrorAt adds it to the activity window and removeMirror takes it off. A
     * non-null parent means it is currently on screen.
     */
    private View mirrorView;               // 镜像放大视图
    Handler menuHandler = new PanelMessageHandler(this, 0);
    /**
     * If this bubble is set when initPopups runs, the shared player's autoPlay flag is cleared
     * there.
     */
    AudioPlayBubble audioPlayBubble;       // 音频播放气泡
    /**
     * Each time showUnderlinePopup shows it, the note being acted on is stored as the tag of its
     * content view.
     */
    PopupWindow underlinePopup;            // 划线选择弹窗
    private View underlineView;            // 划线弹窗布局
    private TextView logoIcon;             // 顶部Logo图标
    private TextView voiceIcon;            // 顶部语音图标
    /**
     * updateBuyIcon shows or hides it from the book's purchase fields each time the top bar is
     * rebuilt.
     */
    private TextView shoppingCartIcon;     // 顶部购物车图标
    private TextView myNoteIcon;           // 顶部我的笔记图标
    private View cancelCollectionView;     // 取消收藏确认布局
    /**
     * Full-screen confirmation. showCancelCollectionPopup rebinds its delete button to the chosen
     * collection id before each show.
     */
    PopupWindow cancelCollectionPopup;     // 取消收藏确认弹窗
    /**
     * initMoreSubBar replaces it with a fresh PopupWindow every time it runs.
     */
    private PopupWindow morePopup;         // 更多子菜单弹窗
    /**
     * The activity's own window manager, used only to add, move and remove the magnifier view.
     */
    private WindowManager windowManager;   // Activity 窗口管理器（放大镜）
    /**
     * Built in initPopups only outside copy-only mode: 70% of the screen width, centred
     * horizontally, 150 px from the top, without taking focus.
     */
    WindowManager.LayoutParams audioLayoutParams; // 音频界面布局参数
    /**
     * Created only outside copy-only mode. It counts as attached once it has a parent, as
     * isAudioViewAttached checks, and while it is attached showNotePopup does nothing.
     */
    AudioView audioView;                   // 音频控制视图（悬浮窗口）
    IsliAudioWidget isliAudioWidget;       // ISLI音频控制器
    PopupWindow isliMorePopup;             // ISLI更多设置弹窗
    View buyView;                          // 购买提示布局
    PopupWindow buyPopup;                  // 购买提示弹窗
    View limitedFreeView;                  // 限时免费布局
    public PopupWindow limitedFreePopup;   // 限时免费弹窗
    private View endPageView;              // 结尾页布局
    public PopupWindow endPagePopup;       // 结尾页弹窗
    public OrderEntity orderEntity;        // 订单实体（购买信息）
    public String currentCfi;              // 当前CFI位置
    ZoomImageEntity zoomImageEntity;       // 放大图像实体
    ImageLoader coverImageLoader;          // 封面图像加载器
    DictionaryLookup menuHelper;           // 菜单助手
    /**
     * The system window service fetched in initPopups. releaseAudioWidgets detaches both floating
     * audio players through it.
     */
    WindowManager overlayWindowManager;    // 系统窗口管理器（音频悬浮窗口）
    /**
     * While this is true, onPageChanged skips refreshing the ISLI content.
     */
    boolean dialogShown;                   // 对话框是否已显示

    /**
     * Its toggleFullscreen runs on each show and each hide of the menu bars and of the paused
     * voice bar, so those calls must stay paired.
     */
    private FullscreenController readerCallback; // 阅读器回调
    /**
     * The shared VoicePlayer instance. resetVoicePlayer stops everything it is playing.
     */
    VoicePlayer readerStatus;              // 语音播放器

    /**
     * Links the controller to the activity and the shared audio objects but builds no views, so
     * initPopups must run before any method that shows or reads a popup. It resets the global
     * AudioPlayerManager, turns on autoPlay for the shared VoicePlayer and registers a
     * VoicePlayCallbacks with readerCallback. That callback object is separate from the one held
     * in timeCompleteListener.
     */
    public ReaderMenuController(ReaderActivity activity, FullscreenController readerCallback)
    {
        this.activity = activity;
        this.readerCallback = readerCallback;
        this.readerStatus = VoicePlayer.getInstance();
        AudioPlayerManager.getInstance().reset();
        this.readerStatus.autoPlay = true;
        this.menuHelper = new DictionaryLookup(this);
        this.readerCallback.setListener(new VoicePlayCallbacks(this));
    }

    /**
     * Rebuilds the more panel from its layout and replaces morePopup, which is why onClick calls
     * this before each show: icons and text colors follow the current nightMode. The notes
     * checkbox gets its listener before its saved state is applied, so setChecked can fire
     * NoteCheckedListener whenever the stored value differs from the layout default.
     */
    private void initMoreSubBar()
    {
        this.morePopupView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.more_setting_sub_bar, (ViewGroup)null);
        this.morePopup = new PopupWindow(this.morePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.morePopup.setTouchable(true);
        this.morePopup.setOutsideTouchable(true);
        this.morePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.take_photo_anim);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions. A fixed color value fills that role here.
        this.morePopup.setBackgroundDrawable(new ColorDrawable(-1342177280));
        this.morePopupView.setFocusable(true);
        ImageView helperImage = (ImageView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.img_helper);
        ImageView noteImage = (ImageView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.bottombar_item_img_note);
        ImageView shareImage = (ImageView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.img_share);
        ImageView commentImage = (ImageView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.img_comment);
        ImageView adviceImage = (ImageView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.img_advice);
        TextView helperText = (TextView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.txt_helper);
        TextView noteText = (TextView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.txt_note);
        TextView shareText = (TextView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.txt_share);
        TextView commentText = (TextView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.txt_comment);
        TextView adviceText = (TextView)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.txt_advice);
        // The five rows route to onClick by view id. In their main paths the helper, comment,
        // share and feedback handlers dismiss morePopup before opening another screen, while
        // close_layout only flips the notes checkbox.
        this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.helper_layout).setOnClickListener(this);
        this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.comment_layout).setOnClickListener(this);
        this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.share_layout).setOnClickListener(this);
        this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.close_layout).setOnClickListener(this);
        this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.feedbook_layout).setOnClickListener(this);
        CompoundButton noteVisibleCheck = (CheckBox)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.reader_note_visible_ckb_all);
        noteVisibleCheck.setOnCheckedChangeListener(new NoteCheckedListener(this));
        int statusFlag = MPREpubReader.appState;
        AppPrefs.getInstance().getClass();
        if (AppPrefs.isOtherNoteVisible())
        {
            noteVisibleCheck.setChecked(true);
        }
        else
        {
            noteVisibleCheck.setChecked(false);
        }

        // Night mode uses the _neight drawables with grey text. Day mode uses the normal drawables
        // with near-white text.
        if (this.nightMode)
        {
            helperImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_helper_neight);
            noteImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_note_control_neight);
            shareImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_book_shear_neight);
            commentImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_action_comment_neight);
            adviceImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_more_advice_neight);
            helperText.setTextColor(Color.parseColor("#888888"));
            noteText.setTextColor(Color.parseColor("#888888"));
            shareText.setTextColor(Color.parseColor("#888888"));
            commentText.setTextColor(Color.parseColor("#888888"));
            adviceText.setTextColor(Color.parseColor("#888888"));
        }
        else
        {
            helperImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_helper);
            noteImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_note_control);
            shareImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_book_shear);
            commentImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_action_comment);
            adviceImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_more_advice);
            helperText.setTextColor(Color.parseColor("#f8f8f8"));
            noteText.setTextColor(Color.parseColor("#f8f8f8"));
            shareText.setTextColor(Color.parseColor("#f8f8f8"));
            commentText.setTextColor(Color.parseColor("#f8f8f8"));
            adviceText.setTextColor(Color.parseColor("#f8f8f8"));
        }
    }

    /**
     * 初始化顶部栏（设置所有点击监听器和图标）
     *
     * @param topView 顶部控制栏布局
     * @param copyOnly 是否仅复制模式
     */
    private void initTopBar(View topView, boolean copyOnly)
    {
        TextView backImage = (TextView)topView.findViewById(com.lorvolin.mprepubreader.R.id.reader_topbar_back_img);
        this.logoIcon = (TextView)topView.findViewById(com.lorvolin.mprepubreader.R.id.mpr_log);
        this.voiceIcon = (TextView)topView.findViewById(com.lorvolin.mprepubreader.R.id.reader_voice);
        this.shoppingCartIcon = (TextView)topView.findViewById(com.lorvolin.mprepubreader.R.id.reader_topbar_shopingcar);
        this.myNoteIcon = (TextView)topView.findViewById(com.lorvolin.mprepubreader.R.id.reader_topbar_mynote);
        this.bookmarkIcon = (TextView)topView.findViewById(com.lorvolin.mprepubreader.R.id.reader_topbar_booklabel);
        // Runs first so the cart icon shows the book's current purchase state each time the bar is
        // rebuilt.
        this.updateBuyIcon();
        // In copy-only mode, or without a network, the notes and logo icons are hidden. Otherwise
        // only the logo is brought back when it is gone.
        if (copyOnly || !this.activity.hasNetwork())
        {
            this.myNoteIcon.setVisibility(View.GONE);
            this.logoIcon.setVisibility(View.GONE);
        }
        else if (this.logoIcon.getVisibility() == View.GONE)
        {
            this.logoIcon.setVisibility(View.VISIBLE);
        }

        // Listeners are created anew on every rebuild. The number given to ReaderMenuClickListener
        // selects its action, and the voice icon alone is routed to this class's onClick.
        this.myNoteIcon.setOnClickListener(new ReaderMenuClickListener(this, 15));
        this.logoIcon.setOnClickListener(new ReaderMenuClickListener(this, 16));
        backImage.setOnClickListener(new ReaderMenuClickListener(this, 17));
        this.shoppingCartIcon.setOnClickListener(new ReaderMenuClickListener(this, 18));
        this.voiceIcon.setOnClickListener(this);
        // Icons are chosen on each call, so a switch into or out of night mode shows up the next
        // time the menu opens.
        if (this.nightMode)
        {
            this.shoppingCartIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.reading_shopcar_neight, 0, 0);
            this.logoIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.mar_loag_neight, 0, 0);
            this.myNoteIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.read_title_mynotes_neight, 0, 0);
            this.voiceIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.listenbook_neight, 0, 0);
        }
        else
        {
            this.shoppingCartIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.reading_shopcar, 0, 0);
            this.logoIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.mar_loag, 0, 0);
            this.myNoteIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.read_title_mynotes, 0, 0);
            this.voiceIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.listenbook, 0, 0);
        }

        this.bookmarkIcon.setOnClickListener(new ReaderMenuClickListener(this, 19));
    }

    /**
     * Runs a small state machine on the page seek bar so a jump can be undone. State 0 means no
     * jump yet; the first call saves the current value as lastValue and moves to state 1. Later
     * calls either only refresh lastValue (keepPrevious) or also shift lastValue into
     * secondMark and enter state 2. Example: current 300, then jump to 500 → lastValue 300,
     * currentValue 500.
     */
    static void updateSeekProgress(ReaderMenuController controller, int value, boolean keepPrevious)
    {
        ReaderProgressSeekBar seekBar = controller.pageProgressSeek;
        if (seekBar.seekState == 0)
        {
            seekBar.lastValue = seekBar.currentValue;
            seekBar.seekState = 1;
        }
        else if (keepPrevious)
        {
            seekBar.lastValue = seekBar.currentValue;
        }
        else
        {
            // Example: in state 1 with lastValue 300 and currentValue 500, a jump to 800 without
            // keepPrevious leaves secondMark 300, lastValue 500 and currentValue 800, in state 2.
            seekBar.secondMark = seekBar.lastValue;
            seekBar.lastValue = seekBar.currentValue;
            seekBar.seekState = 2;
        }

        // Always runs last, so lastValue and secondMark hold the values from before this call.
        seekBar.currentValue = value;
    }

    /**
     * Fills the ISLI panel and asks the server for its content. NoteContentCallback gets the web
     * view, message text, picture and frame to fill when the answer arrives. In copy-only mode
     * nothing happens. Every other call sends a new request, even when the panel content has not
     * changed.
     */
    private void initIsliContent(View contentView, boolean copyOnly)
    {
        if (!copyOnly)
        {
            View webviewLayout = contentView.findViewById(com.lorvolin.mprepubreader.R.id.webview_layout);
            View line = contentView.findViewById(com.lorvolin.mprepubreader.R.id.line);
            ImageView isliImage = (ImageView)contentView.findViewById(com.lorvolin.mprepubreader.R.id.isls_image);
            // The panel, the web view frame, the divider and the picture all follow the current
            // nightMode.
            if (this.nightMode)
            {
                contentView.setBackgroundColor(Color.parseColor("#76767b"));
                webviewLayout.setBackgroundColor(Color.parseColor("#76767b"));
                line.setBackgroundColor(Color.parseColor("#8d8d92"));
                isliImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.isli_content_bg_neight);
            }
            else
            {
                contentView.setBackgroundColor(Color.WHITE);
                webviewLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
                line.setBackgroundColor(Color.parseColor("#cfcfd2"));
                isliImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.isli_content_bg);
            }

            TextView messageText = (TextView)contentView.findViewById(com.lorvolin.mprepubreader.R.id.viden_msg);
            WebView webView = (WebView)contentView.findViewById(com.lorvolin.mprepubreader.R.id.web_view);
            // The web view is made transparent so the frame color chosen above shows through it.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setOnLongClickListener(new ConsumeLongClickListener());
            JSONObject params = new JSONObject();

            try
            {
                // Without an activity or a book, the request still goes out, only without the user
                // and goods ids.
                if (this.activity != null && this.activity.book != null)
                {
                    AppPrefs.getInstance().getClass();
                    params.put("user_id", AppPrefs.getUserId());
                    params.put("p_version", "1");
                    params.put("goods_id", this.activity.book.bookId);
                }

                // Only the put calls can throw JSONException here, so a failed put skips the
                // request entirely and the exception is just printed.
                BookClubApi.requestBookMark(params, new NoteContentCallback(this, webviewLayout, messageText, isliImage, webView));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Static entry point for helper classes. It shows the title popup 120 dp above the bottom of
     * the reader's parent view, and does nothing if the popup was never created or is already
     * showing.
     */
    static void showTitlePopup(ReaderMenuController controller)
    {
        if (controller.titlePopup != null && !controller.titlePopup.isShowing())
        {
            controller.titlePopup.showAtLocation((View)controller.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, DisplayUtils.dip2px(controller.activity, 120.0F));
        }

    }

    /**
     * Returns the voice bar to its no-timer state: countdowns hidden and stopped, labels visible,
     * close button reset and disabled. stopVoicePlay calls this too, so stopping speech also
     * cancels any sleep timer.
     */
    private void resetTimingButtons()
    {
        this.timer15.setVisibility(View.GONE);
        this.timer30.setVisibility(View.GONE);
        this.timer60.setVisibility(View.GONE);
        this.timer90.setVisibility(View.GONE);
        this.timingCloseView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.anticlockwise);
        this.timingCloseView.setEnabled(false);
        this.label15.setVisibility(View.VISIBLE);
        this.label30.setVisibility(View.VISIBLE);
        this.label60.setVisibility(View.VISIBLE);
        this.label90.setVisibility(View.VISIBLE);
        this.timer15.stop();
        this.timer30.stop();
        this.timer60.stop();
        this.timer90.stop();
    }

    /** Shows the notes popup's message area in place of the spinner once the note is in. */
    final void hideNotesLoading()
    {
        if (this.notesView != null)
        {
            this.notesView.findViewById(com.lorvolin.mprepubreader.R.id.load_view).setVisibility(View.GONE);
            this.notesView.findViewById(com.lorvolin.mprepubreader.R.id.message_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the notes popup back in its loading state: spinner shown, message, delete and operation
     * rows hidden. It is called before every dismiss of notesPopup, so the next time the popup
     * opens it waits for showNotesLoaded or hideNotesLoading.
     */
    final void showNotesLoading()
    {
        if (this.notesView != null)
        {
            this.notesView.findViewById(com.lorvolin.mprepubreader.R.id.load_view).setVisibility(View.VISIBLE);
            this.notesView.findViewById(com.lorvolin.mprepubreader.R.id.message_view).setVisibility(View.GONE);
            this.notesView.findViewById(com.lorvolin.mprepubreader.R.id.delete).setVisibility(View.GONE);
            this.notesView.findViewById(com.lorvolin.mprepubreader.R.id.pop_operation_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds currentSentences from the on-screen page and loads them into speechSynth. With
     * startNow it also begins speaking at the first sentence; with false it only queues them,
     * which is what the page-turn paths use. A page without sentences is skipped by turning toward
     * the previous or next page, according to renderController.isToPre, and those helpers call
     * back into this method. A page that cannot be found is turned past the same way, and an empty
     * result stops playback.
     */
    private void startTtsPlayback(boolean startNow)
    {
        if (this.currentSentences != null)
        {
            this.currentSentences = null;
        }

        sentencesReady:
        {
            // Without a render controller nothing can be read, so speech stops. The tail below
            // then finds no sentences and runs its own stop as well.
            if (this.renderController == null)
            {
                this.stopVoicePlay(true);
            }
            else
            {
                PageInfoEntity currentPage = this.renderController.getLoopPageInfoBuffer().getCurrent();
                if (currentPage != null)
                {
                    // Sentences of the current section that lie between the page's start and end
                    // positions.
                    TextSentenceEntity[] pageSentences = this.renderController.getCurrentSectionTextSentenceWithPos(currentPage.sectionIndex, currentPage.startPos, currentPage.endPos);
                    if (pageSentences != null && pageSentences.length > 0)
                    {
                        PageInfoEntity nextPage = this.renderController.getLoopPageInfoBuffer().getNext();
                        // With a valid license and canScrollNext returning false, or no activity
                        // at all, the queue is widened to run through the next page. Speech can
                        // then carry on across the page turn.
                        if (LicenseManager.getInstance().isLicenseValidNow())
                        {
                            ReaderActivity readerActivity = this.activity;
                            if (readerActivity == null || !readerActivity.canScrollNext())
                            {
                                if (nextPage != null)
                                {
                                    // The range ends at whichever end position is larger and stays
                                    // in the current page's section. Example: a current page from
                                    // 400 to 820 and a next page ending at 1650 queue 400 to 1650.
                                    // If the next page's end were below 820, the range would stay
                                    // 400 to 820.
                                    int endPos = currentPage.endPos;
                                    int nextEndPos = nextPage.endPos;
                                    int lastPos = nextEndPos > endPos ? nextEndPos : endPos;
                                    this.currentSentences = this.renderController.getCurrentSectionTextSentenceWithPos(currentPage.sectionIndex, currentPage.startPos, lastPos);
                                }

                                SpeechSynth synth = this.speechSynth;
                                if (synth != null)
                                {
                                    // setIndexPageEnd still receives only the current page's
                                    // sentences, which marks where the on-screen page ends inside
                                    // the longer queue.
                                    synth.setIndexPageEnd(pageSentences);
                                }

                                TextSentenceEntity[] sentences = this.currentSentences;
                                if (sentences != null && sentences.length != 0)
                                {
                                    break sentencesReady;
                                }

                                // If the widened range yielded nothing, the current page's
                                // sentences alone are used.
                                this.currentSentences = pageSentences;
                                break sentencesReady;
                            }
                        }

                        // Reached when the license is not valid or canScrollNext returned true.
                        // Only the current page is read.
                        this.currentSentences = pageSentences;
                        SpeechSynth synth = this.speechSynth;
                        if (synth != null)
                        {
                            synth.setIndexPageEnd(pageSentences);
                        }
                    }
                    else if (this.renderController.isToPre)
                    {
                        // Empty page: turn in the direction of travel. On success the nested
                        // startTtsPlayback(false) has already queued the new page, and this call
                        // then reaches the tail with those sentences, starting them if startNow is
                        // set.
                        if (!this.playPreviousPage())
                        {
                            this.currentSentences = null;
                        }
                    }
                    else if (!this.playNextPage())
                    {
                        this.currentSentences = null;
                    }
                }
                else if (this.renderController.isToPre)
                {
                    // No page info at all: turn anyway and ignore the result. The tail then
                    // decides from whatever the nested call left in currentSentences, which stays
                    // null if the turn failed.
                    this.playPreviousPage();
                }
                else
                {
                    this.playNextPage();
                }
            }
        }

        TextSentenceEntity[] sentences = this.currentSentences;
        if (sentences != null && sentences.length > 0)
        {
            // The synth receives the sentences together with the render controller's last-page
            // flag. The render controller is then given the synth's sentence rectangle list.
            this.speechSynth.setPlayData(sentences, this.renderController.isLastPage());
            RenderController controller = this.renderController;
            if (controller != null)
            {
                controller.setSentenceRectList(this.speechSynth.getSentenceRectList());
            }

            if (startNow)
            {
                this.speechSynth.initTtsOrPlayVoice();
                // Marks the first queued sentence as the current one, so the marker starts where
                // speech starts. This needs the synth's rectangle list to be non-empty once play
                // data is set.
                this.renderController.setCurTextSentenceEntity((TextSentenceEntity)this.speechSynth.getSentenceRectList().get(0));
            }
        }
        else
        {
            RenderController controller = this.renderController;
            if (controller != null)
            {
                // The render controller's sentence list is dropped before speech stops, so no
                // stale sentence list remains for it to use.
                controller.setSentenceRectList(null);
            }

            this.stopVoicePlay(true);
        }
    }

    /**
     * Starts a sleep countdown of 15, 30, 60 or 90 minutes. The matching countdown is set to
     * minutes*60 seconds (30 gives 1800), shown and restarted, and its label hidden; the other
     * three are hidden and stopped. Any other value leaves the countdowns alone but still enables
     * the close button.
     */
    private void setSleepTimer(int minutes)
    {
        long seconds = minutes * 60;
        if (15 == minutes)
        {
            this.timer15.initTime(seconds, minutes);
            this.timer15.setVisibility(View.VISIBLE);
            this.timer30.setVisibility(View.GONE);
            this.timer60.setVisibility(View.GONE);
            this.timer90.setVisibility(View.GONE);
            this.label15.setVisibility(View.GONE);
            this.label30.setVisibility(View.VISIBLE);
            this.label60.setVisibility(View.VISIBLE);
            this.label90.setVisibility(View.VISIBLE);
            this.timer15.reStart();
            this.timer30.stop();
            this.timer60.stop();
            this.timer90.stop();
        }
        else if (30 == minutes)
        {
            this.timer30.initTime(seconds, minutes);
            this.timer15.setVisibility(View.GONE);
            this.timer30.setVisibility(View.VISIBLE);
            this.timer60.setVisibility(View.GONE);
            this.timer90.setVisibility(View.GONE);
            this.label15.setVisibility(View.VISIBLE);
            this.label30.setVisibility(View.GONE);
            this.label60.setVisibility(View.VISIBLE);
            this.label90.setVisibility(View.VISIBLE);
            this.timer30.reStart();
            this.timer15.stop();
            this.timer60.stop();
            this.timer90.stop();
        }
        else if (60 == minutes)
        {
            this.timer60.initTime(seconds, minutes);
            this.timer15.setVisibility(View.GONE);
            this.timer30.setVisibility(View.GONE);
            this.timer60.setVisibility(View.VISIBLE);
            this.timer90.setVisibility(View.GONE);
            this.label15.setVisibility(View.VISIBLE);
            this.label30.setVisibility(View.VISIBLE);
            this.label60.setVisibility(View.GONE);
            this.label90.setVisibility(View.VISIBLE);
            this.timer60.reStart();
            this.timer15.stop();
            this.timer30.stop();
            this.timer90.stop();
        }
        else if (90 == minutes)
        {
            this.timer90.initTime(seconds, minutes);
            this.timer15.setVisibility(View.GONE);
            this.timer30.setVisibility(View.GONE);
            this.timer60.setVisibility(View.GONE);
            this.timer90.setVisibility(View.VISIBLE);
            this.label15.setVisibility(View.VISIBLE);
            this.label30.setVisibility(View.VISIBLE);
            this.label60.setVisibility(View.VISIBLE);
            this.label90.setVisibility(View.GONE);
            this.timer90.reStart();
            this.timer15.stop();
            this.timer30.stop();
            this.timer60.stop();
        }

        this.timingCloseView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.timing_bg);
        this.timingCloseView.setEnabled(true);
    }

    /**
     * Suffix that scopes the progress keys to book and user. With bookId 42 and user id 7 it is
     * _42_7, giving keys such as pageSeek_42_7. With no book it is empty, so the unscoped keys are
     * shared.
     */
    final String getPrefSuffix()
    {
        StringBuilder builder = new StringBuilder();
        if (this.activity.book != null)
        {
            builder.append("_");
            builder.append(this.activity.book.bookId);
            builder.append("_");
            AppPrefs.getInstance().getClass();
            builder.append(AppPrefs.getUserId());
        }

        return builder.toString();
    }

    /**
     * Rebinds the delete button to this collection id on every call, so the confirmation always
     * acts on the latest id. The full-screen confirmation is then shown centred on the reader's
     * parent.
     */
    static void showCancelCollectionPopup(ReaderMenuController controller, String collectionId)
    {
        controller.cancelCollectionView.findViewById(com.lorvolin.mprepubreader.R.id.delete_collection).setOnClickListener(new ActionClickListener(controller, collectionId, 1));
        controller.cancelCollectionPopup.showAtLocation((View)controller.activity.getReaderView().getParent(), Gravity.CENTER, 0, 0);
    }

    /**
     * Counterpart of showNotesLoading once a note has loaded: spinner hidden; message, operation
     * row and delete button shown. hideNotesLoading differs by leaving the operation and delete
     * rows as they are.
     */
    static void showNotesLoaded(ReaderMenuController controller)
    {
        View notesView = controller.notesView;
        if (notesView != null)
        {
            notesView.findViewById(com.lorvolin.mprepubreader.R.id.load_view).setVisibility(View.GONE);
            controller.notesView.findViewById(com.lorvolin.mprepubreader.R.id.message_view).setVisibility(View.VISIBLE);
            controller.notesView.findViewById(com.lorvolin.mprepubreader.R.id.pop_operation_layout).setVisibility(View.VISIBLE);
            controller.notesView.findViewById(com.lorvolin.mprepubreader.R.id.delete).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the note popup beside a tapped note. Nothing happens while the audio view is attached.
     * A tap while the popup is open only closes it, because dismissNotesPopup then returns true.
     * Otherwise the menu bars and the font, more, setting and selection popups are closed and the
     * selection is cleared before the popup is placed.
     */
    static void showNotePopup(ReaderMenuController controller, int noteIndex, int x, int y, int textHeight)
    {
        if (!controller.isAudioViewAttached() && !controller.dismissNotesPopup())
        {
            if (controller.isTopBarShowing())
            {
                controller.toggleReaderMenu();
            }

            controller.dismissFontPopup();
            controller.dismissMorePopup();
            controller.dismissSettingPopup();
            controller.activity.renderController.clearSelectedState();
            controller.dismissSelectPopup();
            PopupWindow notesPopup = controller.notesPopup;
            if (notesPopup != null)
            {
                int width = notesPopup.getWidth();
                int height = controller.notesPopup.getHeight();
                int screenWidth = DisplayUtils.getScreenWidth(controller.activity);
                int screenHeight = DisplayUtils.getScreenHeight(controller.activity);
                // NotePopupCallback sets pixel sizes; until it has, the popup is still WRAP_CONTENT
                // (-2), so its content is measured within the screen for the clamping below.
                if (width < 0 || height < 0)
                {
                    controller.notesView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
                    width = controller.notesView.getMeasuredWidth();
                    height = controller.notesView.getMeasuredHeight();
                }
                RenderController render = controller.activity.renderController;
                // The left edge centres the popup on x, shifted by half the side border, then is
                // clamped inside the margins. Example: screen 1080, border 60, width 600, x 900
                // gives 30+900-300=630. That is above 1080-600-30=450, so left becomes 450.
                int left = render.getLeftAndRightBorder() / 2 + x - width / 2;
                if (left > screenWidth - width - render.getLeftAndRightBorder() / 2)
                {
                    left = screenWidth - render.getLeftAndRightBorder() / 2 - width;
                }

                if (left < render.getLeftAndRightBorder() / 2)
                {
                    left = render.getLeftAndRightBorder() / 2;
                }

                // Preferred top is y plus half the top-bottom border, which puts the popup just
                // under the tapped text. Example: screen 1920, height 500, border 40, y 1600 gives
                // 1620, past 1420. With a text height of 50 it flips to 20+1600-500-50, minus 5
                // dp.
                int top = render.getTopAndBottomBorder() / 2 + y;
                if (top > screenHeight - height)
                {
                    // 下方放不下时显示在文字上方
                    top = render.getTopAndBottomBorder() / 2 + (y - height - textHeight) - DisplayUtils.dip2px(controller.activity, 5.0F);
                    // The flipped position uses the theme's bottom-pointing background. If even
                    // the upper spot is at or above the top edge, the popup is centred vertically
                    // instead.
                    controller.notesView.setBackgroundResource(controller.noteBottomBgDrawables[controller.backgroundTheme]);
                    if (top <= 0)
                    {
                        top = screenHeight / 2 - height / 2;
                    }
                }
                else
                {
                    controller.notesView.setBackgroundResource(controller.noteBgDrawables[controller.backgroundTheme]);
                }

                PageInfoEntity page = render.getLoopPageInfoBuffer().getCurrent();
                if (page != null)
                {
                    // ISLI highlights are cleared and this note group is drawn as clicked, so only
                    // the tapped marker looks selected.
                    page.clearISLIClickedViews();
                    page.drawNotesClickedViews(noteIndex, true);
                }

                // The mask view is shown first, then the popup opens at the computed absolute
                // position over the reader's parent.
                controller.activity.getMaskView().setVisibility(View.VISIBLE);
                controller.notesPopup.showAtLocation((View)controller.activity.getReaderView().getParent(), Gravity.NO_GRAVITY, left, top);
            }
        }
    }

    /**
     * Sends a delete request for one note, and PanelLoadCallback in mode 0 handles the reply. A
     * JSONException while building the parameters is only printed, and the request still goes out
     * with whatever was put.
     */
    static void deleteNote(ReaderMenuController controller, String noteId)
    {
        JSONObject params = new JSONObject();

        try
        {
            AppPrefs.getInstance().getClass();
            params.put("user_id", AppPrefs.getUserId());
            params.put("note_id", noteId);
            params.put("p_version", "1");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        NoteJsonParser.requestDeleteNote(params, new PanelLoadCallback(controller, 0));
    }

    /**
     * Runs on every menu show, like initTopBar. It rebinds the catalog, search and setting entries
     * to onClick, hides the more entry in copy-only mode and picks night or day icons.
     */
    private void initBottomBar(View bottomView, boolean copyOnly)
    {
        bottomView.findViewById(com.lorvolin.mprepubreader.R.id.catalog_layout).setOnClickListener(this);
        bottomView.findViewById(com.lorvolin.mprepubreader.R.id.search_layout).setOnClickListener(this);
        bottomView.findViewById(com.lorvolin.mprepubreader.R.id.setting_layout).setOnClickListener(this);
        View moreLayout = bottomView.findViewById(com.lorvolin.mprepubreader.R.id.more_layout);
        ImageView catalogImage = (ImageView)bottomView.findViewById(com.lorvolin.mprepubreader.R.id.catalog_img);
        ImageView settingImage = (ImageView)bottomView.findViewById(com.lorvolin.mprepubreader.R.id.setting_img);
        ImageView searchImage = (ImageView)bottomView.findViewById(com.lorvolin.mprepubreader.R.id.search_img);
        ImageView moreImage = (ImageView)bottomView.findViewById(com.lorvolin.mprepubreader.R.id.more_img);
        if (copyOnly)
        {
            moreLayout.setVisibility(View.GONE);
        }
        else
        {
            moreLayout.setOnClickListener(this);
        }

        if (this.nightMode)
        {
            catalogImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_catalog_neight);
            searchImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_search_neight);
            settingImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_style_neight);
            moreImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_more_neight);
        }
        else
        {
            catalogImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_catalog_normal);
            searchImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_search_normal);
            settingImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_style_normal);
            moreImage.setImageResource(com.lorvolin.mprepubreader.R.drawable.reader_select_more_normal);
        }

    }

    /**
     * Opens a saved position or the given cfi. An empty cfi restores the stored progress and CFI
     * for this book and user. keepState jumps there keeping the page state; else gotoCfiChecked sets
     * it by the licence. When the target is not valid, the current page is just redrawn.
     */
    public final void restoreReadPosition(String cfi, boolean save, boolean keepState)
    {
        if (this.settingPrefs != null)
        {
            String targetCfi;
            if (TextUtils.isEmpty(cfi))
            {
                // Reads go through settingPrefs, while savePageProgress writes through worldPrefs;
                // both open the epubreader_setting file. The bar and label show the stored
                // progress, so 537 appears as 53%.
                int progress = this.settingPrefs.getInt("pageSeek" + this.getPrefSuffix(), 0);
                targetCfi = this.settingPrefs.getString("pageSeekCfi" + this.getPrefSuffix(), "");
                this.pageProgressSeek.setProgress(progress);
                this.pageProgressText.setText(progress / 10 + "%");
            }
            else
            {
                targetCfi = cfi;
            }

            if (!StringUtils2.isBlank(targetCfi))
            {
                // The keepState path jumps straight to the CFI and tells the pager the page
                // changed, without the licence check of gotoCfiChecked.
                if (keepState)
                {
                    this.activity.renderController.gotoPositionWithCFI(targetCfi);
                    this.activity.pagerSlide.notifyPageChanged();
                }
                else
                {
                    this.activity.gotoCfiChecked(targetCfi);
                }
            }
            else
            {
                this.activity.refreshPage();
            }

            // Only an explicitly given cfi with save set is written back. A position restored from
            // the stored keys is not rewritten.
            if (!TextUtils.isEmpty(cfi) && save)
            {
                SharedPreferences.Editor editor = this.worldPrefs.edit();
                editor.putString("pageSeekCfi" + this.getPrefSuffix(), cfi);
                editor.commit();
            }
        }

    }

    /**
     * Loads the stored reading settings into the render controller and the setting controls. It
     * needs initPopups to have run, because the background buttons and seek bars are used without
     * checks.
     */
    public final void initReaderSettings()
    {
        StringBuilder prefsName = new StringBuilder("epubreader_setting");
        if (this.settingPrefs == null)
        {
            this.settingPrefs = this.activity.getSharedPreferences(prefsName.toString(), 0);
        }

        if (this.worldPrefs == null)
        {
            this.worldPrefs = this.activity.getSharedPreferences(prefsName.toString(), 32768);
        }

        float fontSize = this.settingPrefs.getFloat("fontsize", 1.2F);
        int background = this.settingPrefs.getInt("background", 0);
        this.backgroundTheme = background;
        // Background 4 means night. In night mode only the night button is selected, so the switch
        // below only needs to cover 0 to 3.
        this.nightMode = background == 4;
        this.activity.renderController.setBackgroudResid(background);
        if (this.nightMode)
        {
            this.nightBgButton.setSelected(true);
        }
        else
        {
            switch (this.backgroundTheme)
            {
                case 0:
                    this.whiteBgButton.setSelected(true);
                    break;
                case 1:
                    this.yellowBgButton.setSelected(true);
                    break;
                case 2:
                    this.greenBgButton.setSelected(true);
                    break;
                case 3:
                    this.blueBgButton.setSelected(true);
                    break;
                default:
                    break;
            }
        }

        this.activity.renderController.initTextSize(fontSize);
        // Font progress is (size-0.9)*100, so the default 1.2 sets the bar to 30.
        this.fontSizeSeek.setProgress((int)((fontSize - 0.9F) * 100.0F));
        int border = this.settingPrefs.getInt("border", 3);
        this.activity.renderController.setBorder(border);
        // Border and spacing are stored as 1 to 5 and shown as value*10-10, so 3 sets the 0 to 40
        // bars to 20.
        this.marginSeek.setProgress(border * 10 - 10);
        int space = this.settingPrefs.getInt("space", 3);
        this.activity.renderController.setSpacing(space);
        this.leadingSeek.setProgress(space * 10 - 10);
        int brightness = this.readBrightness();
        // A negative brightness value is shown as 0 on the bar.
        this.brightnessSeek.setProgress(brightness >= 0 ? brightness : 0);
    }

    /**
     * True if any of the settings, more, selection or font popups is showing. The notes, search,
     * dictionary and other popups are not counted here.
     */
    public final boolean isAnyPopupShowing()
    {
        PopupWindow popup = this.settingPopup;
        if (popup == null || !popup.isShowing())
        {
            popup = this.morePopup;
            if (popup == null || !popup.isShowing())
            {
                popup = this.selectPopup;
                if (popup == null || !popup.isShowing())
                {
                    popup = this.fontPopup;
                    if (popup == null || !popup.isShowing())
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * False until initPopups has created the notes popup.
     */
    public final boolean isNotesPopupShowing()
    {
        PopupWindow popup = this.notesPopup;
        if (popup == null)
        {
            return false;
        }

        return popup.isShowing();
    }

    /**
     * False until initPopups has created the top bar.
     */
    public final boolean isTopBarShowing()
    {
        PopupWindow popup = this.topBarPopup;
        if (popup != null)
        {
            return popup.isShowing();
        }

        return false;
    }

    /** Reading aloud, the listen marker was dragged above the page: turn back and queue its sentences. */
    public final boolean hasPreviousSentence()
    {
        if (!this.activity.turnToPrevPage())
        {
            return false;
        }
        // Passing false queues the new page's sentences without starting speech.
        this.startTtsPlayback(false);
        return true;
    }

    /** Reading aloud, the listen marker was dragged below the page: turn on and queue its sentences. */
    public final boolean hasNextSentence()
    {
        if (!this.activity.turnToNextPage())
        {
            return false;
        }
        this.startTtsPlayback(false);
        return true;
    }

    /**
     * False when listening has never been started, since the synthesizer is created only on the
     * first voice click.
     */
    public final boolean isTtsPlaying()
    {
        SpeechSynth synth = this.speechSynth;
        if (synth != null)
        {
            return synth.ttsIsPlay();
        }

        return false;
    }

    /**
     * The audio view counts as attached once the window manager has given it a parent.
     */
    public final boolean isAudioViewAttached()
    {
        View view = this.audioView;
        return view != null && view.getParent() != null;
    }

    /**
     * Brings the logo back after a page change. Unless the ISLI dialog is shown, it also refreshes
     * the ISLI content for the new page, which sends a new request each time.
     */
    public final void onPageChanged(boolean copyOnly)
    {
        if (this.logoIcon.getVisibility() == View.GONE)
        {
            this.logoIcon.setVisibility(View.VISIBLE);
        }

        if (!this.dialogShown)
        {
            this.initIsliContent(this.centerPopupView, copyOnly);
        }

    }

    /**
     * Resumes only when the synthesizer reports itself paused; other states are left as they are.
     */
    public final void resumeXunfeiPlay()
    {
        SpeechSynth synth = this.speechSynth;
        if (synth != null && synth.xunFeiIsPause())
        {
            this.speechSynth.xunfeiRePlay();
        }

    }

    /**
     * Puts the dictionary panel back in its result layout: texts emptied, explanation scrolled to
     * the top, word, pinyin and explanation visible, failure text and spinner hidden. The failure
     * text's own content is not cleared, so showNoNetwork and showSearchFailed set it before
     * calling here.
     */
    public final void clearDictionaryViews()
    {
        this.wordText.setText("");
        this.pinyinText.setText("");
        this.explanationText.setText("");
        this.explanationText.scrollTo(0, 0);
        if (this.wordText.getVisibility() != View.VISIBLE)
        {
            this.wordText.setVisibility(View.VISIBLE);
        }

        if (this.pinyinText.getVisibility() != View.VISIBLE)
        {
            this.pinyinText.setVisibility(View.VISIBLE);
        }

        if (this.explanationText.getVisibility() != View.VISIBLE)
        {
            this.explanationText.setVisibility(View.VISIBLE);
        }

        if (this.failText.getVisibility() != View.GONE)
        {
            this.failText.setVisibility(View.GONE);
        }

        if (this.loadingBar.getVisibility() != View.GONE)
        {
            this.loadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Saves the position as an integer on the 0 to 1000 scale of the page bar, plus the CFI, keyed
     * by book and user. A progress string of 53.7 is stored as 537. getReadProgroess must return a
     * parseable number. commit writes synchronously.
     */
    public final void savePageProgress()
    {
        SharedPreferences prefs = this.worldPrefs;
        if (prefs != null && this.pageProgressSeek != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            int progress = (int)(Float.parseFloat(this.activity.renderController.getReadProgroess()) * 10);
            editor.putInt("pageSeek" + this.getPrefSuffix(), progress);
            editor.putString("pageSeekCfi" + this.getPrefSuffix(), this.activity.renderController.getReadCfi());
            editor.commit();
        }

    }

    public final void setCurrentNote(NoteBaseEntity note)
    {
        this.currentNote = note;
    }

    /**
     * Saves the choice under the user id followed by _note_visible_other, then redraws either all
     * notes or only the user's own notes.
     */
    public final void setNoteShow(boolean showOthers)
    {
        AppPrefs.getInstance().getClass();
        AppPrefs.getEditor().putBoolean(AppPrefs.getUserId().concat("_note_visible_other"), showOthers).commit();
        RenderController controller = this.activity.renderController;
        if (controller != null)
        {
            if (showOthers)
            {
                controller.showNotes(true);
            }
            else
            {
                controller.showMyNotes(true);
            }
        }

    }

    public final void setRecordFile(File file)
    {
        this.recordFile = file;
    }

    /**
     * Needs initPopups to have run, because the title view lives in the top bar layout.
     */
    public final void setTitle(String title)
    {
        ((TextView)this.topControlView.findViewById(com.lorvolin.mprepubreader.R.id.reader_topbar_title_txt)).setText(title);
    }

    /**
     * Flips between paused, with the voice bar open, and speaking, with it closed. Each direction
     * toggles fullscreen once, so calls must keep alternating. The synthesizer is paused or
     * resumed only if it exists.
     */
    public final void toggleVoicePause()
    {
        if (this.voicePaused)
        {
            this.voicePaused = false;
            this.readerCallback.toggleFullscreen();
            this.voicePopup.dismiss();
            SpeechSynth synth = this.speechSynth;
            if (synth != null)
            {
                synth.setSpeakResum();
            }
        }
        else
        {
            this.voicePaused = true;
            this.readerCallback.toggleFullscreen();
            this.voicePopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, this.popupOffsetY);
            SpeechSynth synth = this.speechSynth;
            if (synth != null)
            {
                synth.setSpakPause();
            }
        }

    }

    /**
     * Fills and shows the full-screen purchase prompt with the book's cover, name, author and
     * price, and asks for the limited-free count through PanelLoadCallback in mode 1. Direction 0
     * slides it in from the left, and any other value from the right. If building the request
     * fails, the error goes to the crash reporter and the prompt is still shown.
     */
    public final void showBuyPopup(int direction)
    {
        if (direction == 0)
        {
            this.buyPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.readerbuypopAnimationleft);
        }
        else
        {
            this.buyPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.readerbuypopAnimationRight);
        }

        TextView noticeText = (TextView)this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.notice);
        if (this.buyPopup != null)
        {
            // A new loader is created on every call, with a default book image shown while the
            // cover loads.
            android.support.mdroid.cache.BitmapLoaderBase coverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
            coverLoader.setDefaultImage(com.lorvolin.mprepubreader.R.drawable.default_book_icon);
            coverLoader.displayImage(this.activity.book.bookImage, (ImageView)this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.book_cover), null);
            TextView nameText = (TextView)this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.book_name);
            TextView authorText = (TextView)this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.book_author);
            TextView priceText = (TextView)this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.price);
            LinearLayout rootView = (LinearLayout)this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.root_view);
            nameText.setText("\u300a" + this.activity.book.bookName + "\u300b");
            authorText.setText(this.activity.book.bookAuthor);
            priceText.setText(this.activity.book.bookPrice);
            if (this.nightMode)
            {
                priceText.setTextColor(Color.parseColor("#f5361d"));
                authorText.setTextColor(Color.parseColor("#888888"));
                nameText.setTextColor(Color.parseColor("#888888"));
                noticeText.setTextColor(Color.parseColor("#888888"));
                rootView.setBackgroundColor(Color.parseColor("#1c1c1f"));
            }
            else
            {
                priceText.setTextColor(Color.parseColor("#f7571f"));
                authorText.setTextColor(Color.parseColor("#333434"));
                nameText.setTextColor(Color.parseColor("#333434"));
                noticeText.setTextColor(Color.parseColor("#333434"));
                rootView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            JSONObject params = new JSONObject();

            try
            {
                AppPrefs.getInstance().getClass();
                params.put("user_id", AppPrefs.getUserId());
                params.put("goods_id", this.activity.book.bookId);
                params.put("p_version", "1");
                NoteJsonParser.requestReaderLimitFreeCount(new PanelLoadCallback(this, 1), params);
            }
            catch (Exception e)
            {
                // The exception is wrapped in a new Throwable carrying only its message before it
                // is reported.
                CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
            }

            this.buyPopup.showAtLocation(this.activity.getReaderView(), 0, 0, 0);
        }
    }

    /**
     * Refreshes the ISLI content, which sends a request, then flips the dialog between shown and
     * hidden. The refresh runs on the closing tap as well.
     */
    public final void toggleCenterDialog()
    {
        this.initIsliContent(this.centerPopupView, false);
        if (!this.centerDialog.isShowing())
        {
            this.centerDialog.show();
        }
        else
        {
            this.centerDialog.dismiss();
        }

    }

    /**
     * Opens the add-note screen only when a recorded file with content exists; a missing or empty
     * file does nothing. The note mark comes from currentNote if one is set, otherwise from the
     * current selection. The result comes back to the activity under request code 4607.
     */
    public final void startAddNote()
    {
        File file = this.recordFile;

        if (file != null && file.length() > 0L)
        {
            Intent intent = new Intent(this.activity, AddNoteActivity.class);
            intent.putExtra("bookinfo", this.activity.getLicense());
            if (this.currentNote != null)
            {
                NoteMarkEntity noteMark = new NoteMarkEntity();
                NoteBaseEntity note = this.currentNote;
                noteMark.startCFIStr = note.note_start_cfi;
                noteMark.endCFIStr = note.note_end_cfi;
                noteMark.text = note.note_source_content;
                noteMark.noteSrcType = "note";
                intent.putExtra("noteMark", (Parcelable)noteMark);
            }
            else
            {
                intent.putExtra("noteMark", (Parcelable)this.activity.renderController.getCurrentSelectedSource());
            }

            intent.putExtra("showPic", true);
            intent.putExtra("filePath", this.recordFile.getAbsolutePath());
            this.activity.startActivityForResult(intent, 4607);
        }

    }

    /**
     * Shows the dictionary panel centred on the reader. A second call while it is open does
     * nothing.
     */
    public final void showDictionaryWindow()
    {
        PopupWindow popup = this.dictionaryPopup;
        if (popup != null && !popup.isShowing())
        {
            this.dictionaryPopup.showAtLocation(this.activity.getReaderView(), Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Switches the reading background to a theme from 0 to 4, keeping the old one in
     * lastBackground and selecting only the matching button. Brightness is reloaded through
     * readBrightness, which depends on nightMode, and this method leaves nightMode unchanged, so
     * nightMode should already match the new background. The page is redrawn last.
     */
    public final void setBackground(int background)
    {
        this.lastBackground = this.backgroundTheme;
        this.activity.renderController.setBackgroudResid(background);
        this.blueBgButton.setSelected(false);
        this.greenBgButton.setSelected(false);
        this.yellowBgButton.setSelected(false);
        this.whiteBgButton.setSelected(false);
        this.nightBgButton.setSelected(false);
        switch (background)
        {
            default:
                break;
            case 0:
                this.whiteBgButton.setSelected(true);
                break;
            case 1:
                this.yellowBgButton.setSelected(true);
                break;
            case 2:
                this.greenBgButton.setSelected(true);
                break;
            case 3:
                this.blueBgButton.setSelected(true);
                break;
            case 4:
                this.nightBgButton.setSelected(true);
        }

        this.brightnessSeek.setProgress(this.readBrightness());
        this.backgroundTheme = background;
        if (this.activity.getMenuFragment() != null)
        {
            this.activity.getMenuFragment().applyTheme(this.nightMode);
        }

        this.activity.refreshPage();
    }

    /**
     * Requests the first entry (page 0, size 1) of the ISLI list for this note mark's ISLI id.
     * IsliNoteCallback receives the note mark along with the reply.
     */
    public final void queryIsliSource(NoteMarkEntity noteMark)
    {
        JSONObject params = new JSONObject();

        try
        {
            AppPrefs.getInstance().getClass();
            params.put("user_id", AppPrefs.getUserId());
            params.put("p_version", "1");
            params.put("page_index", "0");
            params.put("page_size", "1");
            params.put("isli_source_id", noteMark.isliId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        NoteJsonParser.requestIsliList(params, new IsliNoteCallback(this, noteMark));
    }

    /**
     * Tears down both floating audio players. The audio view is detached if attached, then always
     * stopped and released. The ISLI widget is stopped and released only when attached, while
     * currentCfi is cleared and the ISLI more popup closed whenever the widget exists.
     */
    public final void releaseAudioWidgets()
    {
        View audio = this.audioView;
        if (audio != null)
        {
            if (audio.getParent() != null)
            {
                this.overlayWindowManager.removeView(this.audioView);
            }

            this.audioView.stopPlaying();
            this.audioView.release();
        }

        View isliWidget = this.isliAudioWidget;
        if (isliWidget != null)
        {
            if (isliWidget.getParent() != null)
            {
                this.isliAudioWidget.stopPlay();
                this.isliAudioWidget.releasePlayer();
                this.overlayWindowManager.removeView(this.isliAudioWidget);
            }

            this.currentCfi = "";
            PopupWindow popup = this.isliMorePopup;
            if (popup != null && popup.isShowing())
            {
                this.isliMorePopup.dismiss();
            }
        }

    }

    /**
     * Shows the limited-free notice with the license's date range. For "time_limited" a daily time
     * window is shown too; for "day_limited" each date shows its hour and minute and the time row stays invisible
     * but keeps its space. Needs a license row for this session and book, since its type is read
     * without a null check.
     */
    public final void showLimitedFreePopup(int direction)
    {
        if (direction == 0)
        {
            this.limitedFreePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.readerbuypopAnimationleft);
        }
        else
        {
            this.limitedFreePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.readerlimitefreeAnimationRight);
        }

        TextView dayText = (TextView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_day);
        TextView timeText = (TextView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_time);
        TextView noticeText = (TextView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.notice);
        if (this.limitedFreePopup != null)
        {
            LicenseEntity license = DatabaseManager.getInstance().getLicenseDao().getLicense(CommonUtils.getSessionValue(), this.activity.getLicense().bookId);
            // A licence type other than time_limited or day_limited leaves both date rows as the
            // previous call set them.
            if (license.type.equals("time_limited"))
            {
                dayText.setText(FileUtils.formatDate(license.start_date) + " "
                        + this.activity.getString(com.lorvolin.mprepubreader.R.string.reader_limite_free_buier_zhi) + " "
                        + FileUtils.formatDate(license.end_date));
                timeText.setText(this.activity.getString(com.lorvolin.mprepubreader.R.string.evety_datas) + " "
                        + FileUtils.formatTime(license.start_time) + " - " + FileUtils.formatTime(license.end_time));
                timeText.setVisibility(0);
            }
            else if (license.type.equals("day_limited"))
            {
                dayText.setText(FileUtils.formatDate(license.start_date) + " " + FileUtils.formatWeekday(license.start_date) + " "
                        + this.activity.getString(com.lorvolin.mprepubreader.R.string.reader_limite_free_buier_zhi) + " "
                        + FileUtils.formatDate(license.end_date) + " " + FileUtils.formatWeekday(license.end_date));
                timeText.setVisibility(4);
            }

            // Cover, name, author, price and colors are filled the same way as in showBuyPopup.
            // The count request here uses PanelLoadCallback in mode 2.
            android.support.mdroid.cache.BitmapLoaderBase coverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
            coverLoader.setDefaultImage(com.lorvolin.mprepubreader.R.drawable.default_book_icon);
            coverLoader.displayImage(this.activity.book.bookImage, (ImageView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_book_cover), null);
            TextView nameText = (TextView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_book_name);
            TextView authorText = (TextView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_book_author);
            TextView priceText = (TextView)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_price);
            LinearLayout rootView = (LinearLayout)this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.root_view);
            nameText.setText("\u300a" + this.activity.book.bookName + "\u300b");
            authorText.setText(this.activity.book.bookAuthor);
            priceText.setText(this.activity.book.bookPrice);
            if (this.nightMode)
            {
                priceText.setTextColor(Color.parseColor("#f5361d"));
                authorText.setTextColor(Color.parseColor("#888888"));
                nameText.setTextColor(Color.parseColor("#888888"));
                dayText.setTextColor(Color.parseColor("#888888"));
                timeText.setTextColor(Color.parseColor("#888888"));
                noticeText.setTextColor(Color.parseColor("#888888"));
                rootView.setBackgroundColor(Color.parseColor("#1c1c1f"));
            }
            else
            {
                priceText.setTextColor(Color.parseColor("#f7571f"));
                authorText.setTextColor(Color.parseColor("#333434"));
                nameText.setTextColor(Color.parseColor("#333434"));
                dayText.setTextColor(Color.parseColor("#333434"));
                timeText.setTextColor(Color.parseColor("#333434"));
                noticeText.setTextColor(Color.parseColor("#333434"));
                rootView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            JSONObject params = new JSONObject();

            try
            {
                AppPrefs.getInstance().getClass();
                params.put("user_id", AppPrefs.getUserId());
                params.put("goods_id", this.activity.book.bookId);
                params.put("p_version", "1");
                NoteJsonParser.requestReaderLimitFreeCount(new PanelLoadCallback(this, 2), params);
            }
            catch (Exception e)
            {
                CrashReport.postCatchedException(new Throwable("" + e.getMessage()));
            }

            this.limitedFreePopup.showAtLocation(this.activity.getReaderView(), 0, 0, 0);
        }

    }

    /**
     * Called by the synthesizer once it has finished the queued text. With an invalid license the
     * limited-free prompt appears and speech stops. If canScrollNext returns true, the purchase
     * prompt appears and listening ends. Otherwise the next page is turned and read at once, and a
     * failed turn stops speech.
     */
    @Override
    public final void beginListenNextPage()
    {
        if (LicenseManager.getInstance().isLicenseValidNow())
        {
            ReaderActivity readerActivity = this.activity;
            if (readerActivity != null)
            {
                if (readerActivity.canScrollNext())
                {
                    this.showBuyPopup(0);
                    this.stopVoicePlay(true);
                    this.activity.isListening = false;
                }
                else if (this.activity.turnToNextPage())
                {
                    this.startTtsPlayback(true);
                }
                else
                {
                    this.stopVoicePlay(true);
                }
            }
            else
            {
                this.stopVoicePlay(true);
            }
        }
        else
        {
            this.showLimitedFreePopup(0);
            this.stopVoicePlay(true);
        }

    }

    public final void dismissFontPopup()
    {
        PopupWindow popup = this.fontPopup;
        if (popup != null && popup.isShowing())
        {
            this.fontPopup.dismiss();
        }

    }

    /**
     * 显示放大镜
     *
     * @param indicator 1=选择起点指示器，-1=选择终点指示器，0=按触摸点定位
     */
    public final void showMirrorAt(int x, int y, int indicator)
    {
        System.currentTimeMillis();
        boolean moved = false;
        // The magnifier's size is measured once, without limits, and cached. A zero size on either
        // axis makes the next call measure again.
        if (this.mirrorWidth == 0 || this.mirrorHeight == 0)
        {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.mirrorView.measure(widthSpec, heightSpec);
            this.mirrorWidth = this.mirrorView.getMeasuredWidth();
            this.mirrorHeight = this.mirrorView.getMeasuredHeight();
        }

        new Matrix().postScale(1.2F, 1.2F);
        PageInfoEntity page = this.activity.renderController.getLoopPageInfoBuffer().getCurrent();
        int left;
        int top;
        // For the start handle the magnifier centres on it and drops a quarter of its width below
        // its bottom. For the end handle it rises a quarter above its top. Both cases read the
        // current page's indicator rectangles, so a page must be on screen.
        if (indicator == 1)
        {
            left = page.startIndicator.centerX() - this.mirrorWidth / 2;
            Rect startIndicator = page.startIndicator;
            top = startIndicator.bottom - this.mirrorHeight / 2 + startIndicator.width() / 4;
        }
        else if (indicator == -1)
        {
            left = page.endIndicator.centerX() - this.mirrorWidth / 2;
            Rect endIndicator = page.endIndicator;
            top = endIndicator.top - this.mirrorHeight / 2 - endIndicator.width() / 4;
        }
        else if (indicator == 0)
        {
            left = x - this.mirrorWidth / 2;
            top = y - this.mirrorHeight / 2;
        }
        else
        {
            left = 0;
            top = 0;
        }

        // The capture rectangle is kept on screen: negative edges go to 0, and an overflowing
        // right or bottom edge is shifted back. Example: width 300 at left 900 on a 1080 screen
        // moves left to 780.
        if (left < 0)
        {
            left = 0;
        }

        if (top < 0)
        {
            top = 0;
        }

        int screenWidth = DisplayUtils.getScreenWidth(this.activity);
        int screenHeight = DisplayUtils.getScreenHeight(this.activity);
        int right = this.mirrorWidth + left;
        if (right > screenWidth)
        {
            left -= right - screenWidth;
        }

        int bottom = this.mirrorHeight + top;
        if (bottom > screenHeight)
        {
            top -= bottom - screenHeight;
        }

        // 移动距离足够大时才重新截取页面图像
        if (Math.abs(this.lastMirrorX - x) >= 20 || Math.abs(this.lastMirrorY - y) >= 20)
        {
            moved = true;
        }

        // After a real move, a 110 by 60 dp piece centred in that rectangle is cut from the page's
        // drawing cache and set as the magnifier's background. Smaller moves reuse the last
        // picture.
        if (moved)
        {
            System.currentTimeMillis();
            View currentPage = this.activity.renderController.getCurrentPage();
            currentPage.buildDrawingCache();
            Bitmap drawingCache = currentPage.getDrawingCache();
            if (drawingCache != null)
            {
                int cropWidth = DisplayUtils.dip2px(this.activity, 110.0F);
                int cropHeight = DisplayUtils.dip2px(this.activity, 60.0F);
                Bitmap bitmap = Bitmap.createBitmap(drawingCache, (this.mirrorWidth - cropWidth) / 2 + left, (this.mirrorHeight - cropHeight) / 2 + top, cropWidth, cropHeight);
                this.mirrorView.findViewById(com.lorvolin.mprepubreader.R.id.read_mirror_view).setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }

        if (moved)
        {
            this.lastMirrorX = x;
            this.lastMirrorY = y;
        }
        // The magnifier sits one and a half heights above the finger, or half a height below it
        // when y minus two heights is under 48. Example: height 200, y 300 gives -100, so top is
        // 400; y 600 gives top 300.
        int mirrorHeight = this.mirrorHeight;
        int mirrorTop = y - mirrorHeight * 3 / 2;
        if (y - mirrorHeight * 2 < 48)
        {
            mirrorTop = mirrorHeight / 2 + y;
        }

        // When already on screen it is moved only after a real move; otherwise it is added fresh.
        // Its x is centred on the raw touch x, not on the clamped capture left.
        if (this.mirrorView.getParent() != null)
        {
            if (moved)
            {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)this.mirrorView.getLayoutParams();
                layoutParams.x = x - this.mirrorWidth / 2;
                layoutParams.y = mirrorTop;
                this.windowManager.updateViewLayout(this.mirrorView, layoutParams);
            }
        }
        else
        {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            int width = this.mirrorWidth;
            params.x = x - width / 2;
            params.y = mirrorTop;
            params.width = width;
            params.height = this.mirrorHeight;
            params.gravity = Gravity.TOP | Gravity.START;
            params.format = PixelFormat.RGBA_8888;
            this.windowManager.addView(this.mirrorView, params);
        }

    }

    /**
     * Removes the magnifier only while it is attached, so calling this when it is hidden does
     * nothing.
     */
    public final void removeMirror()
    {
        if (this.mirrorView.getParent() != null)
        {
            this.windowManager.removeView(this.mirrorView);
        }

    }

    /**
     * Sets the message first because clearDictionaryViews leaves the failure text's content alone,
     * then shows only that message.
     */
    public final void showNoNetwork()
    {
        this.failText.setText(this.activity.getString(com.lorvolin.mprepubreader.R.string.dictionary_no_network));
        this.clearDictionaryViews();
        this.wordText.setVisibility(View.GONE);
        this.pinyinText.setVisibility(View.GONE);
        this.explanationText.setVisibility(View.GONE);
        this.failText.setVisibility(View.VISIBLE);
    }

    public final void dismissMorePopup()
    {
        PopupWindow popup = this.morePopup;
        if (popup != null && popup.isShowing())
        {
            this.morePopup.dismiss();
        }

    }

    /**
     * Fetches the tapped note group's first note. NotePopupCallback gets the same position
     * arguments and shows the popup once the reply arrives. It also gets the content width, screen
     * width minus side borders. With no current page, the note id list is left out of the request.
     */
    public final void requestNoteInfo(int noteIndex, int x, int y, int textHeight)
    {
        JSONObject params = new JSONObject();

        try
        {
            AppPrefs.getInstance().getClass();
            params.put("user_id", AppPrefs.getUserId());
            params.put("p_version", "1");
            PageInfoEntity page = this.activity.renderController.getLoopPageInfoBuffer().getCurrent();
            if (page != null)
            {
                List noteGroup = page.getUserNoteGroupItem(noteIndex);
                JSONArray noteIds = new JSONArray();
                if (noteGroup.size() > 0)
                {
                    noteIds.put("" + ((NoteBaseEntity)noteGroup.get(0)).note_id);
                }

                params.put("note_id_list", noteIds);
            }

            int contentWidth = DisplayUtils.getScreenWidth(this.activity) - this.activity.renderController.getLeftAndRightBorder();
            HttpClient2.post(new NotePopupCallback(this, contentWidth, page, noteIndex, x, y, textHeight),
                    AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.reader.notes.getnoteinfowithids"), params.toString(), true);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Always clears the clicked-note highlight on the current page, but returns true only when it
     * actually closed a visible popup. showNotePopup relies on that result to make a second tap
     * close the popup.
     */
    public final boolean dismissNotesPopup()
    {
        RenderController controller = this.activity.renderController;
        if (controller != null)
        {
            PageInfoEntity page = controller.getLoopPageInfoBuffer().getCurrent();
            if (page != null)
            {
                page.clearNotesClickedViews();
            }
        }

        PopupWindow popup = this.notesPopup;
        if (popup != null && popup.isShowing())
        {
            this.showNotesLoading();
            this.notesPopup.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Hides every result and failure view behind the spinner while a lookup runs, until
     * clearDictionaryViews or a failure method replaces it.
     */
    public final void showDictionaryLoading()
    {
        this.wordText.setVisibility(View.GONE);
        this.pinyinText.setVisibility(View.GONE);
        this.explanationText.setVisibility(View.GONE);
        this.failText.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
    }

    public final void dismissSearchPopup()
    {
        PopupWindow popup = this.searchPopup;
        if (popup != null && popup.isShowing())
        {
            this.searchPopup.dismiss();
        }

    }

    /**
     * Shows the full-screen end-of-book page with a night or day background, always sliding in
     * from the left.
     */
    public final void showEndPage()
    {
        this.endPagePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.readerbuypopAnimationleft);
        View rootView = this.endPageView.findViewById(com.lorvolin.mprepubreader.R.id.root_view);
        if (this.nightMode)
        {
            rootView.setBackgroundColor(Color.parseColor("#1c1c1f"));
        }
        else
        {
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        this.endPagePopup.showAtLocation(this.activity.getReaderView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public final void dismissSelectPopup()
    {
        PopupWindow popup = this.selectPopup;
        if (popup != null && popup.isShowing())
        {
            this.selectPopup.dismiss();
        }

    }

    /**
     * Same steps as showNoNetwork, with the cannot-search message instead.
     */
    public final void showSearchFailed()
    {
        this.failText.setText(this.activity.getString(com.lorvolin.mprepubreader.R.string.dictionary_can_not_search));
        this.clearDictionaryViews();
        this.wordText.setVisibility(View.GONE);
        this.pinyinText.setVisibility(View.GONE);
        this.explanationText.setVisibility(View.GONE);
        this.failText.setVisibility(View.VISIBLE);
    }

    public final void dismissSettingPopup()
    {
        PopupWindow popup = this.settingPopup;
        if (popup != null && popup.isShowing())
        {
            this.settingPopup.dismiss();
        }

    }

    /**
     * Opens the search navigation bar 182 dp above the bottom. A second call while it is open does
     * nothing.
     */
    public final void showSearchPopup()
    {
        PopupWindow popup = this.searchPopup;
        if (popup != null && !popup.isShowing())
        {
            this.searchPopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, DisplayUtils.dip2px(this.activity, 182.0F));
        }

    }

    public final void dismissUnderlinePopup()
    {
        PopupWindow popup = this.underlinePopup;
        if (popup != null && popup.isShowing())
        {
            this.underlinePopup.dismiss();
        }

    }

    /**
     * Places the selection toolbar centred on x, 30 px above the selection. If that reaches the
     * top edge, it goes 30 px below the line with the downward background. If that would overflow
     * the bottom, it is put near mid-screen with the upward background.
     */
    public final void showSelectPopup(int x, int y, int lineHeight)
    {
        if (this.selectPopup != null)
        {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.selectView.measure(widthSpec, heightSpec);
            int measuredWidth = this.selectView.getMeasuredWidth();
            int measuredHeight = this.selectView.getMeasuredHeight();
            // Example: toolbar height 120, y 100 gives 100-120-30=-50, so top becomes y plus line
            // height plus 30; with a line height of 40 that is 170.
            int top = y - measuredHeight - 30;
            if (top <= 0)
            {
                top = y + lineHeight + 30;
                if (top > DisplayUtils.getScreenHeight(this.activity) - measuredHeight)
                {
                    top = DisplayUtils.getScreenHeight(this.activity) / 2 - measuredHeight;
                    this.selectView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_selected_pop_bg);
                }
                else
                {
                    this.selectView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_selected_pop_bg_bottom);
                }
            }
            else
            {
                this.selectView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_selected_pop_bg);
            }

            // The horizontal clamp keeps 5 px margins: width 400 at x 100 gives -100, which is
            // raised to 5.
            int left = x - measuredWidth / 2;
            if (left < 5)
            {
                left = 5;
            }

            if (left > DisplayUtils.getScreenWidth(this.activity) - measuredWidth)
            {
                left = DisplayUtils.getScreenWidth(this.activity) - measuredWidth - 5;
            }

            Button drawlineButton = (Button)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_drawline);
            Button noteButton = (Button)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_note);
            Button shareButton = (Button)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_share);
            Button dictionaryButton = (Button)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_dictionary);
            TextView drawlineText = (TextView)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.txt_deawline);
            TextView noteText = (TextView)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.txt_note);
            TextView shareText = (TextView)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.txt_share);
            TextView dictionaryText = (TextView)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.txt_dictionary);
            TextView copyText = (TextView)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_copy);
            // Night mode uses the _neight button drawables and grey labels, day mode the normal
            // drawables and near-white labels.
            if (this.nightMode)
            {
                drawlineButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_line_neight);
                noteButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_note_neight);
                shareButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_share_neight);
                dictionaryButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_dictionary_neight);
                drawlineText.setTextColor(Color.parseColor("#888888"));
                noteText.setTextColor(Color.parseColor("#888888"));
                shareText.setTextColor(Color.parseColor("#888888"));
                dictionaryText.setTextColor(Color.parseColor("#888888"));
                copyText.setTextColor(Color.parseColor("#888888"));
            }
            else
            {
                drawlineButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_line_normal);
                noteButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_note_normal);
                shareButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_share_normal);
                dictionaryButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_dictionary_normal);
                drawlineText.setTextColor(Color.parseColor("#f8f8f8"));
                noteText.setTextColor(Color.parseColor("#f8f8f8"));
                shareText.setTextColor(Color.parseColor("#f8f8f8"));
                dictionaryText.setTextColor(Color.parseColor("#f8f8f8"));
                copyText.setTextColor(Color.parseColor("#f8f8f8"));
            }

            this.selectPopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.NO_GRAVITY, left, top);
        }
    }

    /**
     * 展示词典查询结果
     *
     * @param source 1=英文词典，2=新华字典，3=辞海
     * @param json   接口返回的 JSON 文本
     */
    public final void renderDictionaryResult(int source, String json)
    {
        // The panel is reset first, so a source other than 1, 2 or 3 leaves it empty.
        this.clearDictionaryViews();
        if (source != 1)
        {
            if (source != 2)
            {
                if (source == 3)
                {
                    DictionEntity dictionEntity = new DictionEntity();
                    if (json != null)
                    {
                        try
                        {
                            JSONObject root = new JSONObject(json);
                            // error_code is read with getInt, so a missing code raises
                            // JSONException. That exception is printed, and the entity keeps its
                            // default code.
                            dictionEntity.setErrorcode(root.getInt("error_code"));
                            if (dictionEntity.getErrorcode() == 0)
                            {
                                dictionEntity.setReason(root.optString("reason"));
                                JSONObject result = root.optJSONObject("result");
                                DictionEntity.Explanation explanation = dictionEntity.new Explanation();
                                explanation.setWords(result.optString("words"));
                                explanation.setContent(result.optString("content"));
                                dictionEntity.setExplanation(explanation);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // A nonzero code shows the failure text and reports the code to the crash
                    // reporter.
                    if (dictionEntity.getErrorcode() != 0)
                    {
                        this.showSearchFailed();
                        CrashReport.postCatchedException(new Throwable("\u8f9e\u6d77\u9519\u8bef\u7801\uff1a"
                                + dictionEntity.getErrorcode()));
                    }
                    else
                    {
                        DictionEntity.Explanation explanation = dictionEntity.getExplanation();
                        this.wordText.setText(explanation.getWords());
                        this.pinyinText.setVisibility(View.GONE);
                        // This source has no pinyin row. Its explanation content is HTML rendered
                        // through Html.fromHtml.
                        this.explanationText.setText(Html.fromHtml(explanation.getContent()));
                    }
                }
            }
            else
            {
                XinhuaEntity xinhuaEntity = new XinhuaEntity();
                if (json != null)
                {
                    try
                    {
                        JSONObject root = new JSONObject(json);
                        // optInt returns 0 for a missing code, and 0 counts as success below.
                        xinhuaEntity.setErrorcode(root.optInt("error_code"));
                        if (xinhuaEntity.getErrorcode() == 0)
                        {
                            xinhuaEntity.setReason(root.optString("reason"));
                            JSONArray results = root.optJSONArray("result");
                            ArrayList<XinhuaEntity.Character> characters = new ArrayList<>();

                            for (int index = 0; index < results.length(); index++)
                            {
                                XinhuaEntity.Character character = xinhuaEntity.new Character();
                                JSONObject item = results.getJSONObject(index);
                                character.setWord(item.optString("hanzi"));
                                character.setPinyin(item.optString("pinyin"));
                                character.setPronunciation(item.optString("duyin"));
                                character.setRadical(item.optString("bushou"));
                                character.setStrokes(item.optInt("bihua"));
                                character.setBrief(item.optString("jianjie"));
                                character.setDetails(item.optString("xiangjie"));
                                characters.add(character);
                            }

                            xinhuaEntity.setResult(characters);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (xinhuaEntity.getErrorcode() != 0)
                {
                    this.showSearchFailed();
                }
                else
                {
                    // Only the first character in the result list is shown, with its brief
                    // explanation rendered as HTML.
                    XinhuaEntity.Character character = xinhuaEntity.getResult().get(0);
                    this.wordText.setText(character.getWord());
                    this.pinyinText.setText(character.getPinyin());
                    this.explanationText.setText(Html.fromHtml(character.getBrief()));
                }
            }
        }
        else
        {
            IcibaEntity icibaEntity = new IcibaEntity();
            if (json != null)
            {
                try
                {
                    JSONObject root = new JSONObject(json);
                    String wordName = root.optString("word_name");
                    // A blank word_name stores the name nulll. That is the marker the check below
                    // tests to show the failure text.
                    if (wordName != null && !wordName.trim().isEmpty())
                    {
                        icibaEntity.setName(wordName);
                        icibaEntity.setCRI(root.optInt("is_CRI"));
                        JSONArray symbolArray = root.optJSONArray("symbols");
                        ArrayList<IcibaEntity.Symbol> symbols = new ArrayList<>();

                        for (int symbolIndex = 0; symbolIndex < symbolArray.length(); symbolIndex++)
                        {
                            IcibaEntity.Symbol symbol = icibaEntity.new Symbol();
                            JSONObject symbolJson = symbolArray.optJSONObject(symbolIndex);
                            // ph_am goes into the Kk field, which the display below shows in
                            // brackets.
                            symbol.setDj(symbolJson.optString("ph_en"));
                            symbol.setKk(symbolJson.optString("ph_am"));
                            symbol.setOp(symbolJson.optString("ph_other"));
                            symbol.setDjVoice(symbolJson.optString("ph_en_mp3"));
                            symbol.setKkVoice(symbolJson.optString("ph_am_mp3"));
                            symbol.setTtsVoice(symbolJson.optString("ph_tts_mp3"));
                            JSONArray partArray = symbolJson.optJSONArray("parts");
                            ArrayList<IcibaEntity.Part> parts = new ArrayList<>();

                            for (int partIndex = 0; partIndex < partArray.length(); partIndex++)
                            {
                                IcibaEntity.Part part = icibaEntity.new Part();
                                JSONObject partJson = partArray.getJSONObject(partIndex);
                                part.setPos(partJson.optString("part"));
                                JSONArray meanArray = partJson.optJSONArray("means");
                                ArrayList<String> means = new ArrayList<>();

                                for (int meanIndex = 0; meanIndex < meanArray.length(); meanIndex++)
                                {
                                    means.add(meanArray.optString(meanIndex));
                                }

                                part.setMeans(means);
                                parts.add(part);
                            }

                            symbol.setParts(parts);
                            symbols.add(symbol);
                        }

                        icibaEntity.setSymbols(symbols);
                    }
                    else
                    {
                        icibaEntity.setName("nulll");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if (icibaEntity.getName().equals("nulll"))
            {
                this.showSearchFailed();
            }
            else
            {
                // Shows the first symbol's ph_am phonetic in brackets, then each part of speech of
                // that symbol on its own line through Part.toString, so two parts give two lines.
                IcibaEntity.Symbol symbol = icibaEntity.getSymbols().get(0);
                List parts = symbol.getParts();
                this.wordText.setText(icibaEntity.getName());
                this.pinyinText.setText("[" + symbol.getKk() + "]");
                StringBuffer buffer = new StringBuffer();

                for (int index = 0; index < parts.size(); index++)
                {
                    buffer.append(((IcibaEntity.Part)parts.get(index)).toString() + "\n");
                }

                this.explanationText.setText(buffer.toString());
            }
        }

    }

    /**
     * Opens the private epubreader_setting preferences on first use and returns that same object
     * afterwards.
     */
    public final SharedPreferences getSettingPrefs()
    {
        if (this.settingPrefs == null)
        {
            this.settingPrefs = this.activity.getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        }

        return this.settingPrefs;
    }

    /**
     * Shows the toolbar for an existing underline, or closes it if it is already open; both cases
     * return true. False means the popup has not been created yet. The note is stored as the
     * content view's tag for the button handlers.
     */
    public final boolean showUnderlinePopup(int x, int y, int lineHeight, NoteBaseEntity note)
    {
        PopupWindow popup = this.underlinePopup;
        if (popup != null)
        {
            if (popup.isShowing())
            {
                this.dismissUnderlinePopup();
                return true;
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.underlineView.measure(widthSpec, heightSpec);
            int measuredWidth = this.underlineView.getMeasuredWidth();
            int offset = this.underlineView.getMeasuredHeight() * 3 / 2;
            int top = y - offset;
            this.underlineView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_selected_pop_bg);
            if (top <= 0)
            {
                this.underlineView.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_selected_pop_bg_bottom);
                // Adding the offset back gives y plus the line height. Example: offset 150, y 100
                // gives top -50, then 100+40=140 with a line height of 40.
                top = top + offset + lineHeight;
            }

            int left = x - measuredWidth / 2;
            if (left < 5)
            {
                left = 5;
            }

            if (left > DisplayUtils.getScreenWidth(this.activity) - measuredWidth)
            {
                left = DisplayUtils.getScreenWidth(this.activity) - measuredWidth - 5;
            }

            Button drawlineButton = (Button)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_drawline);
            Button noteButton = (Button)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_note);
            Button shareButton = (Button)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_btn_share);
            TextView deleteText = (TextView)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.txt_delete);
            TextView noteText = (TextView)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.txt_note);
            TextView shareText = (TextView)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.txt_share);
            if (this.nightMode)
            {
                drawlineButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_line_del_neight);
                noteButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_note_neight);
                shareButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_share_neight);
                deleteText.setTextColor(Color.parseColor("#888888"));
                noteText.setTextColor(Color.parseColor("#888888"));
                shareText.setTextColor(Color.parseColor("#888888"));
            }
            else
            {
                drawlineButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_line_del_normal);
                noteButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_note_normal);
                shareButton.setBackgroundResource(com.lorvolin.mprepubreader.R.drawable.reader_select_btn_share_normal);
                deleteText.setTextColor(Color.parseColor("#f8f8f8"));
                noteText.setTextColor(Color.parseColor("#f8f8f8"));
                shareText.setTextColor(Color.parseColor("#f8f8f8"));
            }

            this.underlinePopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.NO_GRAVITY, left, top);
            this.underlinePopup.getContentView().setTag(note);
            return true;
        }
        return false;
    }

    public final PopupWindow getCancelCollectionPopup()
    {
        return this.cancelCollectionPopup;
    }

    /** Drops the text selection and its popups, as when a menu over the page closes. */
    @Override
    public final void resetReadStatus()
    {
        this.dismissSelectPopup();
        this.dismissUnderlinePopup();
        this.activity.isSelecting = false;
        if (this.activity.renderController != null)
        {
            this.activity.renderController.clearSelectedState();
        }
    }

    /**
     * Stops everything the shared VoicePlayer is playing.
     */
    public final void resetVoicePlayer()
    {
        this.readerStatus.stopAll();
    }

    public final PopupWindow getDictionaryPopup()
    {
        return this.dictionaryPopup;
    }

    public final void stopSpeaking()
    {
        SpeechSynth synth = this.speechSynth;
        if (synth != null)
        {
            synth.setSpeakStop();
        }
    }

    public final IsliAudioWidget getIsliWidget()
    {
        return this.isliAudioWidget;
    }

    /**
     * Central menu switch. An open notes popup is closed first and nothing else happens. Otherwise
     * the bars are shown when menuVisible is true and hidden when it is false, with fullscreen
     * toggled each time. Showing rebuilds both bars, syncs the page bar with the render progress
     * and picks the bookmark icon from the current page.
     */
    public final void toggleReaderMenu()
    {
        if (this.notesPopup.isShowing())
        {
            this.showNotesLoading();
            this.notesPopup.dismiss();
        }
        else if (this.menuVisible)
        {
            this.readerCallback.toggleFullscreen();
            this.initTopBar(this.topControlView, this.copyEnabled);
            this.topBarPopup.showAtLocation((View) this.activity.getReaderView().getParent(), Gravity.TOP, 0, 0);
            initBottomBar(bottomControlView, copyEnabled);
            this.bottomBarPopup.showAtLocation((View) this.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, popupOffsetY);
            this.menuVisible = false;

            if (this.topControlView != null)
            {
                RenderController controller = this.activity.renderController;
                if (controller != null)
                {
                    if (this.pageProgressSeek != null)
                    {
                        // currentValue is set as well, so updateSeekProgress starts from the real
                        // position; a progress of 53.7 becomes 537.
                        this.pageProgressSeek.currentValue = (int) (Float.parseFloat(controller.getReadProgroess()) * 10.0F);
                        int progressPercent = (int) (Float.parseFloat(this.activity.renderController.getReadProgroess()) * 10.0F);
                        this.pageProgressSeek.setProgress(progressPercent);
                    }
                    // Needs a current page. A marked page shows the highlighted bookmark icon.
                    if (this.activity.renderController.getLoopPageInfoBuffer().getCurrent().isMarked())
                    {
                        this.bookmarkIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.reading__shared__bookmark_highlight, 0, 0);
                    }
                    else
                    {
                        this.bookmarkIcon.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.read_bookmark_selector, 0, 0);
                    }
                }
            }
        }
        else
        {
            this.readerCallback.toggleFullscreen();
            this.bottomBarPopup.dismiss();
            this.topBarPopup.dismiss();
            // The ISLI dialog and the title popup close together with the bars.
            this.centerDialog.dismiss();

            if (this.titlePopup != null && this.titlePopup.isShowing())
            {
                this.titlePopup.dismiss();
            }

            this.menuVisible = true;
        }
    }

    /**
     * Handles clicks on views bound to this controller, by id. After the action, any click not
     * listed below also toggles the menu, so catalog, search, setting and more close the bars as
     * they open their target.
     */
    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case com.lorvolin.mprepubreader.R.id.catalog_layout:
                this.activity.drawerLayout.openDrawer(3);
                break;
            case com.lorvolin.mprepubreader.R.id.close_layout:
            {
                CompoundButton noteVisibleCheck = (CheckBox)this.morePopupView.findViewById(com.lorvolin.mprepubreader.R.id.reader_note_visible_ckb_all);
                if (noteVisibleCheck.isChecked())
                {
                    noteVisibleCheck.setChecked(false);
                }
                else
                {
                    noteVisibleCheck.setChecked(true);
                }
                break;
            }
            // Only the countdown UI is reset; speech keeps going.
            case com.lorvolin.mprepubreader.R.id.close_timing:
                this.resetTimingButtons();
                break;
            // Closing from the voice bar ends listening and stops speech completely.
            case com.lorvolin.mprepubreader.R.id.close_voice:
                this.activity.isListening = false;
                this.stopVoicePlay(true);
                break;
            case com.lorvolin.mprepubreader.R.id.comment_layout:
            {
                // When isCurrentUserId matches 3 the login screen opens, and when it matches 5 the
                // phone binding screen opens, each with its own request code. Otherwise the
                // comment list opens and the more panel closes.
                if (CommonUtils.isCurrentUserId("3"))
                {
                    this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
                }
                else if (CommonUtils.isCurrentUserId("5"))
                {
                    this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
                }
                else
                {
                    Intent intent = new Intent(this.activity, BooKCommentListActivity.class);
                    intent.putExtra("id", this.activity.book.bookId);
                    intent.putExtra("type", 0);
                    intent.putExtra("reader", 1);
                    intent.putExtra("mpid", this.activity.mpid);
                    this.activity.startActivity(intent);
                    this.morePopup.dismiss();
                }
                break;
            }
            // The default voice is applied only if the synthesizer exists and reports a local
            // default formant. The default list is shown either way.
            case com.lorvolin.mprepubreader.R.id.default_voic_view:
            {
                SpeechSynth synth = this.speechSynth;
                if (synth != null && synth.isLocalDefaultFormant())
                {
                    this.speechSynth.setDefaultVoicer();
                }

                this.defaultVoicesView.setVisibility(View.VISIBLE);
                this.otherVoicesView.setVisibility(View.GONE);
                break;
            }
            case com.lorvolin.mprepubreader.R.id.feedbook_layout:
            {
                Intent intent = new Intent(this.activity, FeedBackActivity.class);
                this.morePopup.dismiss();
                this.activity.startActivity(intent);
                break;
            }
            // Opens the advanced font popup at the bottom and closes the setting popup it was
            // launched from.
            case com.lorvolin.mprepubreader.R.id.font_advance_setting:
            {
                PopupWindow popup = this.fontPopup;
                if (popup != null && !popup.isShowing())
                {
                    this.fontPopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, 0);
                }

                this.settingPopup.dismiss();
                break;
            }
            // Closes the more panel and opens NotitySettingActivity for a result under request
            // code 519.
            case com.lorvolin.mprepubreader.R.id.helper_layout:
            {
                Intent intent = new Intent(this.activity, NotitySettingActivity.class);
                this.morePopup.dismiss();
                this.activity.startActivityForResult(intent, 519);
                break;
            }
            case com.lorvolin.mprepubreader.R.id.more_layout:
            {
                PopupWindow popup = this.morePopup;
                if (popup != null && !popup.isShowing())
                {
                    // Rebuilt before each show so its icons and colors match the current night
                    // mode.
                    this.initMoreSubBar();
                    this.morePopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, 0);
                }
                break;
            }
            // The informant is cleared only when the current one is not the local default, and
            // then the voice picker opens. The picker call needs speechSynth to exist.
            case com.lorvolin.mprepubreader.R.id.other_voice_view:
            {
                SpeechSynth synth = this.speechSynth;
                if (synth != null && !synth.isLocalDefaultFormant())
                {
                    this.speechSynth.setInformant("");
                }

                this.defaultVoicesView.setVisibility(View.GONE);
                this.otherVoicesView.setVisibility(View.VISIBLE);
                this.speechSynth.showPersonSelectDialog();
                break;
            }
            // Tapping the title row of the voice bar toggles pause; on resume this also closes the
            // bar.
            case com.lorvolin.mprepubreader.R.id.play_title_view:
                this.toggleVoicePause();
                break;
            case com.lorvolin.mprepubreader.R.id.reader_voice:
                try
                {
                    // Listening first removes the floating audio players and toggles the menu
                    // away, then creates the synthesizer once and binds it to the render
                    // controller. Playback starts only if the network check passes, and any
                    // exception stops speech.
                    this.releaseAudioWidgets();
                    this.toggleReaderMenu();
                    if (this.speechSynth == null)
                    {
                        this.speechSynth = new SpeechSynth(this.activity);
                        this.speechSynth.setListenBook(this);
                        if (this.renderController == null)
                        {
                            this.renderController = this.activity.renderController;
                        }

                        this.renderController.setmSpeechSynth(this.speechSynth);
                    }

                    if (this.speechSynth.checkNetworkSatus())
                    {
                        ReaderActivity readerActivity = this.activity;
                        if (readerActivity != null)
                        {
                            readerActivity.isListening = true;
                            readerActivity.setListenMode(true);
                        }

                        this.startTtsPlayback(true);
                    }
                }
                catch (Exception e)
                {
                    this.stopVoicePlay(true);
                    e.printStackTrace();
                }
                break;
            case com.lorvolin.mprepubreader.R.id.search_layout:
            {
                // Clears the shared search query before opening the search screen with the current
                // night mode.
                SearchNavigator.getInstance().setQuery("");
                Intent intent = new Intent(this.activity, ReadrSearchActivity.class);
                intent.putExtra("neightmode", this.nightMode);
                this.activity.startActivity(intent);
                break;
            }
            case com.lorvolin.mprepubreader.R.id.setting_layout:
                // Opens the settings panel; the trailing toggle then closes the menu bars.
                this.settingPopup.showAtLocation((View)this.activity.getReaderView().getParent(), Gravity.BOTTOM, 0, 0);
                break;
            case com.lorvolin.mprepubreader.R.id.share_layout:
            {
                if (CommonUtils.isCurrentUserId("3"))
                {
                    this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
                }
                else if (CommonUtils.isCurrentUserId("5"))
                {
                    this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
                }
                else
                {
                    Intent intent = new Intent(this.activity, ShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book", this.activity.book);
                    intent.putExtra("sharetype", 1);
                    intent.putExtras(bundle);
                    intent.putExtra("from", 2);
                    this.morePopup.dismiss();
                    this.activity.startActivity(intent);
                }
                break;
            }
            // Each label starts its own sleep timer. These ids are excluded from the trailing
            // toggle, so the voice bar stays in place.
            case com.lorvolin.mprepubreader.R.id.text_15:
                this.setSleepTimer(15);
                break;
            case com.lorvolin.mprepubreader.R.id.text_30:
                this.setSleepTimer(30);
                break;
            case com.lorvolin.mprepubreader.R.id.text_60:
                this.setSleepTimer(60);
                break;
            case com.lorvolin.mprepubreader.R.id.text_90:
                this.setSleepTimer(90);
                break;
            default:
                break;
        }

        // 以下按钮操作后保持菜单状态，其余点击收起/展开菜单
        if (view.getId() != com.lorvolin.mprepubreader.R.id.share_layout
                && view.getId() != com.lorvolin.mprepubreader.R.id.comment_layout
                && view.getId() != com.lorvolin.mprepubreader.R.id.helper_layout
                && view.getId() != com.lorvolin.mprepubreader.R.id.close_layout
                && view.getId() != com.lorvolin.mprepubreader.R.id.font_advance_setting
                && view.getId() != com.lorvolin.mprepubreader.R.id.feedbook_layout
                && view.getId() != com.lorvolin.mprepubreader.R.id.close_voice
                && view.getId() != com.lorvolin.mprepubreader.R.id.reader_voice
                && view.getId() != com.lorvolin.mprepubreader.R.id.text_15
                && view.getId() != com.lorvolin.mprepubreader.R.id.text_30
                && view.getId() != com.lorvolin.mprepubreader.R.id.text_60
                && view.getId() != com.lorvolin.mprepubreader.R.id.text_90
                && view.getId() != com.lorvolin.mprepubreader.R.id.close_timing
                && view.getId() != com.lorvolin.mprepubreader.R.id.play_title_view
                && view.getId() != com.lorvolin.mprepubreader.R.id.default_voic_view
                && view.getId() != com.lorvolin.mprepubreader.R.id.other_voice_view)
        {
            this.toggleReaderMenu();
        }
    }

    public final PopupWindow getNotesPopup()
    {
        return this.notesPopup;
    }

    /**
     * Called by the synthesizer for each sentence it speaks, and ignores a null sentence. The
     * previous highlight is erased, along with the current-sentence marker while a page turn is
     * under way. Then the new sentence's rectangles are drawn and remembered.
     */
    @Override
    public final void playingtextData(TextSentenceEntity sentence)
    {
        if (sentence == null)
        {
            return;
        }

        TRectEntity[] rects = this.highlightRects;
        if (rects != null && rects.length != 0)
        {
            this.renderController.cleanBookSourceHight(rects);
            RenderController controller = this.renderController;
            if (controller.isToPre || controller.isToNext)
            {
                controller.cleanCurTextSentenceHight();
            }
        }

        RenderController controller = this.renderController;
        if (controller != null)
        {
            controller.drawNoteSourceHight(sentence.rects);
        }

        this.highlightRects = sentence.rects;
    }

    public final NoteBaseEntity getCurrentNote()
    {
        return this.currentNote;
    }

    /**
     * Night mode reads neightbrightness, defaulting to 10. Day mode reads brightness, defaulting
     * to the system brightness, or to 30 when the system value is missing.
     */
    public final int readBrightness()
    {
        int systemBrightness;
        try
        {
            systemBrightness = Settings.System.getInt(this.activity.getContentResolver(), "screen_brightness");
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
            systemBrightness = 30;
        }

        return this.nightMode ? this.settingPrefs.getInt("neightbrightness", 10) : this.settingPrefs.getInt("brightness", systemBrightness);
    }

    /**
     * Turns to the next page for read-aloud and queues it without starting, returning true only
     * then. An invalid license shows the limited-free prompt and stops speech. canScrollNext
     * returning true shows the purchase prompt, and a failed turn stops speech; each of these
     * clears isListening. With no activity it simply returns false.
     */
    public final boolean playNextPage()
    {
        if (LicenseManager.getInstance().isLicenseValidNow())
        {
            ReaderActivity readerActivity = this.activity;
            if (readerActivity != null)
            {
                if (readerActivity.canScrollNext())
                {
                    this.showBuyPopup(0);
                    this.activity.isListening = false;
                    return false;
                }

                if (this.activity.turnToNextPage())
                {
                    this.startTtsPlayback(false);
                    return true;
                }

                this.stopVoicePlay(true);
                this.activity.isListening = false;
            }
            return false;
        }

        this.showLimitedFreePopup(0);
        this.stopVoicePlay(true);
        this.activity.isListening = false;
        return false;
    }

    /**
     * Leaves listen mode and, when destroy is set, ends the synthesizer's current speech. It also
     * erases the sentence highlight, closes the paused voice bar while restoring fullscreen, and
     * cancels any sleep timer. Every call in this class passes true.
     */
    @Override
    public final void stopVoicePlay(boolean destroy)
    {
        ReaderActivity readerActivity = this.activity;
        if (readerActivity != null)
        {
            readerActivity.setListenMode(false);
        }

        if (destroy)
        {
            SpeechSynth synth = this.speechSynth;
            if (synth != null)
            {
                synth.destroySpeakIng();
            }
        }

        TRectEntity[] rects = this.highlightRects;
        if (rects != null)
        {
            this.renderController.cleanBookSourceHight(rects);
            this.highlightRects = null;
        }

        if (this.voicePaused)
        {
            this.voicePaused = false;
            this.readerCallback.toggleFullscreen();
            this.voicePopup.dismiss();
        }

        this.resetTimingButtons();
    }

    /**
     * Backward counterpart of playNextPage, without the purchase check. A valid license and a
     * successful turn queue the previous page and return true. A failed turn stops speech, and an
     * invalid license just returns false.
     */
    public final boolean playPreviousPage()
    {
        if (LicenseManager.getInstance().isLicenseValidNow())
        {
            ReaderActivity readerActivity = this.activity;
            if (readerActivity != null)
            {
                if (readerActivity.turnToPrevPage())
                {
                    this.startTtsPlayback(false);
                    return true;
                }

                this.stopVoicePlay(true);
                this.activity.isListening = false;
            }
        }

        return false;
    }

    /**
     * Shows the cart icon unless isBuy is -1 or 1 or the price is 0, and hides it otherwise.
     * Visibility is only changed when it differs (8 is GONE, 0 is VISIBLE).
     */
    public final void updateBuyIcon()
    {
        BookEntity book = this.activity.book;
        if (book != null && this.shoppingCartIcon != null)
        {
            if (!"-1".equals(book.isBuy) && !"1".equals(this.activity.book.isBuy) && !"0".equals(this.activity.book.bookPrice))
            {
                if (this.shoppingCartIcon.getVisibility() == 8)
                {
                    this.shoppingCartIcon.setVisibility(0);
                }
            }
            else if (this.shoppingCartIcon.getVisibility() == 0)
            {
                this.shoppingCartIcon.setVisibility(8);
            }
        }

    }

    /**
     * Resets the panel before closing it, so the next lookup opens empty.
     */
    public final void hideDictionaryPopup()
    {
        PopupWindow popup = this.dictionaryPopup;
        if (popup != null && popup.isShowing())
        {
            this.clearDictionaryViews();
            this.dictionaryPopup.dismiss();
        }

    }

    /**
     * Hide-only form of toggleReaderMenu: it closes the notes popup if open, otherwise the bars if
     * shown, and never opens anything.
     */
    public final void dismissReaderMenu()
    {
        if (this.notesPopup.isShowing())
        {
            this.showNotesLoading();
            this.notesPopup.dismiss();
        }
        else if (!this.menuVisible)
        {
            this.readerCallback.toggleFullscreen();
            this.bottomBarPopup.dismiss();
            this.topBarPopup.dismiss();
            this.centerDialog.dismiss();

            if (this.titlePopup != null && this.titlePopup.isShowing())
            {
                this.titlePopup.dismiss();
            }

            this.menuVisible = true;
        }
    }

    /**
     * Builds every view and window this controller uses, and must run once before the other
     * methods. It creates the per-user note picture and sound folders, inflates each layout,
     * attaches listeners and loads the saved settings into the controls, then copies the book's
     * details into orderEntity. copyOnly narrows the selection toolbar to copy and dictionary and
     * skips the floating audio view.
     */
    public final void initPopups(boolean copyOnly)
    {
        this.copyEnabled = copyOnly;
        String separator = File.separator;
        AppPrefs.getInstance().getClass();
        String picsPath = AppEnvironment.notePicsDir + AppPrefs.getUserId() + separator;
        File picsDir = new File(picsPath);
        if (!picsDir.exists())
        {
            picsDir.mkdirs();
        }

        AppPrefs.getInstance().getClass();
        String soundPath = AppEnvironment.noteSoundDir + AppPrefs.getUserId() + separator;
        File soundDir = new File(soundPath);
        if (!soundDir.exists())
        {
            soundDir.mkdirs();
        }

        this.overlayWindowManager = (WindowManager)this.activity.getSystemService("window");
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        this.topControlView = inflater.inflate(com.lorvolin.mprepubreader.R.layout.pop_top_control_bar, (ViewGroup)null);
        this.topBarPopup = new PopupWindow(this.topControlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.topBarPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.top_popWindow_animation);
        this.topBarPopup.setOutsideTouchable(true);
        this.topBarPopup.setTouchable(true);
        this.topBarPopup.setClippingEnabled(false);
        this.topControlView.setFocusable(true);
        // Both bars are set up here and again on every menu show.
        this.initTopBar(this.topControlView, copyOnly);
        this.bottomControlView = inflater.inflate(com.lorvolin.mprepubreader.R.layout.pop_bottom_control_bar, (ViewGroup)null);
        this.bottomBarPopup = new PopupWindow(this.bottomControlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bottomBarPopup.setOutsideTouchable(true);
        this.bottomBarPopup.setTouchable(true);
        this.bottomBarPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.bottom_popWindow_animation);
        this.bottomControlView.setFocusable(true);
        this.initBottomBar(this.bottomControlView, copyOnly);
        this.voiceControlView = inflater.inflate(com.lorvolin.mprepubreader.R.layout.pop_bottom_voice_bar, (ViewGroup)null);
        this.voicePopup = new PopupWindow(this.voiceControlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.voicePopup.setOutsideTouchable(true);
        this.voicePopup.setTouchable(true);
        this.voicePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.bottom_popWindow_animation);
        this.voiceControlView.setFocusable(true);
        TextView closeVoiceImage = (TextView)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.close_voice);
        SeekBar speedBar = (SeekBar)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.voide_seekbar);
        this.timingCloseView = this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.close_timing);
        this.timingCloseView.setOnClickListener(this);
        this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.play_title_view).setOnClickListener(this);
        this.timer15 = (Anticlockwise)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.timing_15);
        this.timer30 = (Anticlockwise)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.timing_30);
        this.timer60 = (Anticlockwise)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.timing_60);
        this.timer90 = (Anticlockwise)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.timing_90);
        this.label15 = (TextView)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.text_15);
        this.label30 = (TextView)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.text_30);
        this.label60 = (TextView)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.text_60);
        this.label90 = (TextView)this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.text_90);
        this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.default_voic_view).setOnClickListener(this);
        this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.other_voice_view).setOnClickListener(this);
        this.defaultVoicesView = this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.default_voices);
        this.otherVoicesView = this.voiceControlView.findViewById(com.lorvolin.mprepubreader.R.id.other_voices);
        AppPrefs.getInstance().getClass();
        // Speed is stored as a string and parsed to an int, defaulting to 50. A non-numeric stored
        // value throws NumberFormatException.
        speedBar.setProgress(Integer.valueOf(AppPrefs.getPrefs().getString("speed_preference", "50")).intValue());
        speedBar.setOnSeekBarChangeListener(this.voiceSpeedListener);
        if (this.nightMode)
        {
            closeVoiceImage.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.close_voice_neight, 0, 0);
        }
        else
        {
            closeVoiceImage.setCompoundDrawablesWithIntrinsicBounds(0, com.lorvolin.mprepubreader.R.drawable.close_voice, 0, 0);
        }

        closeVoiceImage.setOnClickListener(this);
        this.label15.setOnClickListener(this);
        this.label30.setOnClickListener(this);
        this.label60.setOnClickListener(this);
        this.label90.setOnClickListener(this);
        this.timer15.setOnTimeCompleteListener(this.timeCompleteListener);
        this.timer30.setOnTimeCompleteListener(this.timeCompleteListener);
        this.timer60.setOnTimeCompleteListener(this.timeCompleteListener);
        this.timer90.setOnTimeCompleteListener(this.timeCompleteListener);
        AppPrefs.getInstance().getClass();
        // With no stored informant the other-voices list is shown; otherwise the default list.
        if (TextUtils.isEmpty(AppPrefs.getPrefs().getString("informant", "")))
        {
            this.defaultVoicesView.setVisibility(View.GONE);
            this.otherVoicesView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.defaultVoicesView.setVisibility(View.VISIBLE);
            this.otherVoicesView.setVisibility(View.GONE);
        }

        this.centerPopupView = inflater.inflate(com.lorvolin.mprepubreader.R.layout.center_popwindow_layout, (ViewGroup)null);
        this.centerDialog = new Dialog(this.activity, com.lorvolin.mprepubreader.R.style.Dialog_bg);
        // The dialog content is three quarters of the screen width by half its height, so a 1080
        // by 1920 screen gives 810 by 960.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(this.activity) * 3 / 4, DisplayUtils.getScreenHeight(this.activity) / 2);
        this.centerDialog.setContentView(this.centerPopupView, dialogParams);
        this.centerDialog.setCanceledOnTouchOutside(true);
        this.centerDialog.getWindow().getAttributes().windowAnimations = com.lorvolin.mprepubreader.R.style.popupAnimations;
        this.initIsliContent(this.centerPopupView, copyOnly);
        this.notesView = inflater.inflate(com.lorvolin.mprepubreader.R.layout.notes_popwindow_view, (ViewGroup)null);
        this.notesPopup = new PopupWindow(this.notesView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The later setAnimationStyle call decides the animation that is used.
        this.notesPopup.setAnimationStyle(0);
        this.notesPopup.setOutsideTouchable(true);
        this.notesPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.popupAnimations);
        this.notesPopup.setTouchable(true);
        this.notesView.setFocusable(true);
        if (this.audioPlayBubble != null && this.readerStatus.autoPlay)
        {
            this.readerStatus.autoPlay = false;
        }

        // Focusable, with a background, so an outside tap or the back key can close it.
        // PopupDismissListener in mode 1 runs when it closes.
        this.notesPopup.setFocusable(true);
        this.notesPopup.setBackgroundDrawable(new ColorDrawable());
        this.notesPopup.setOnDismissListener(new PopupDismissListener(this, 1));
        this.cancelCollectionView = inflater.inflate(com.lorvolin.mprepubreader.R.layout.cancl_readpop, (ViewGroup)null);
        this.cancelCollectionPopup = new PopupWindow(this.cancelCollectionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.cancelCollectionPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.popupAnimations);
        this.cancelCollectionPopup.setOutsideTouchable(true);
        this.cancelCollectionPopup.setTouchable(true);
        this.cancelCollectionView.setFocusable(true);
        this.cancelCollectionView.findViewById(com.lorvolin.mprepubreader.R.id.parentview).setOnClickListener(new ReaderMenuClickListener(this, 8));
        this.cancelCollectionView.findViewById(com.lorvolin.mprepubreader.R.id.cancl_collection).setOnClickListener(new ReaderMenuClickListener(this, 9));
        this.cancelCollectionView.findViewById(com.mcs.library.R.id.text).setOnClickListener(new ReaderMenuClickListener(this, 10));
        View searchView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.search_popwindow_view, (ViewGroup)null);
        this.searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty bitmap background lets outside touches close the search bar.
        // PopupDismissListener in mode 0 runs when it closes.
        this.searchPopup.setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), (Bitmap)null));
        this.searchPopup.setOutsideTouchable(true);
        this.searchPopup.setTouchable(true);
        this.searchPopup.setFocusable(true);
        this.searchPopup.setAnimationStyle(0);
        this.searchPopup.setOnDismissListener(new PopupDismissListener(this, 0));
        TextView searchPrev = (TextView)searchView.findViewById(com.lorvolin.mprepubreader.R.id.search_pre);
        TextView searchNext = (TextView)searchView.findViewById(com.lorvolin.mprepubreader.R.id.search_next);
        TextView searchBack = (TextView)searchView.findViewById(com.lorvolin.mprepubreader.R.id.search_backs);
        searchPrev.setOnClickListener(new ReaderMenuClickListener(this, 11));
        searchNext.setOnClickListener(new ReaderMenuClickListener(this, 12));
        searchBack.setOnClickListener(new ReaderMenuClickListener(this, 14));
        View fontView = this.activity.getLayoutInflater().inflate(com.lorvolin.mprepubreader.R.layout.reader_font_advance_setting, (ViewGroup)null);
        fontView.setFocusable(true);
        this.fontPopup = new PopupWindow(fontView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.fontPopup.setTouchable(true);
        this.fontPopup.setOutsideTouchable(true);
        this.leadingSeek = (FontStyleSetSeekBar)fontView.findViewById(com.lorvolin.mprepubreader.R.id.seek_leading_bar);
        this.marginSeek = (FontStyleSetSeekBar)fontView.findViewById(com.lorvolin.mprepubreader.R.id.seek_margin_bar);
        if (this.settingPrefs == null)
        {
            this.settingPrefs = this.activity.getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        }

        // The leading and margin bars use the same 1-to-5 mapping as initReaderSettings.
        int border = this.settingPrefs.getInt("border", 3);
        int space = this.settingPrefs.getInt("space", 3);
        this.leadingSeek.setMax(40);
        this.marginSeek.setMax(40);
        this.leadingSeek.setProgress(space * 10 - 10);
        this.marginSeek.setProgress(border * 10 - 10);
        this.leadingSeek.setOnSeekBarChangeListener(new ReaderSeekBarListener(this, 3));
        this.marginSeek.setOnSeekBarChangeListener(new ReaderSeekBarListener(this, 4));
        View settingView = this.activity.getLayoutInflater().inflate(com.lorvolin.mprepubreader.R.layout.read_pop_setting_layout, (ViewGroup)null);
        this.settingPopup = new PopupWindow(settingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingView.setFocusable(true);
        this.settingPopup.setTouchable(true);
        this.settingPopup.setOutsideTouchable(true);
        this.settingPopup.getContentView().setOnKeyListener(new MenuKeyListener(this));
        SeekBar brightnessBar = (SeekBar)settingView.findViewById(com.lorvolin.mprepubreader.R.id.img_crossbar);
        this.brightnessSeek = brightnessBar;
        Context context = this.activity;
        int systemBrightness;
        try
        {
            systemBrightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            systemBrightness = 255;
        }

        // Brightness progress is the system value minus 2, never below 0: a system value of 128
        // shows 126, and the 255 fallback shows 253.
        int brightnessProgress = systemBrightness - 2;
        brightnessBar.setProgress(brightnessProgress < 0 ? 0 : brightnessProgress);
        brightnessBar.setMax(253);
        brightnessBar.setOnSeekBarChangeListener(new ReaderSeekBarListener(this, 1));
        FontStyleSetSeekBar fontBar = (FontStyleSetSeekBar)settingView.findViewById(com.lorvolin.mprepubreader.R.id.seek_font_bar);
        this.fontSizeSeek = fontBar;
        if (this.settingPrefs == null)
        {
            this.settingPrefs = this.activity.getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        }

        // The font bar uses a default size of 1.0 here, giving progress 10, until
        // initReaderSettings applies its own default.
        fontBar.setProgress((int)((this.settingPrefs.getFloat("fontsize", 1.0F) - 0.9F) * 100.0F));
        fontBar.setMax(60);
        fontBar.setOnSeekBarChangeListener(new ReaderSeekBarListener(this, 2));
        this.whiteBgButton = (TextView)settingView.findViewById(com.lorvolin.mprepubreader.R.id.img_white_0);
        this.yellowBgButton = (TextView)settingView.findViewById(com.lorvolin.mprepubreader.R.id.img_yellow_1);
        this.greenBgButton = (TextView)settingView.findViewById(com.lorvolin.mprepubreader.R.id.img_green_2);
        this.blueBgButton = (TextView)settingView.findViewById(com.lorvolin.mprepubreader.R.id.img_blue_3);
        this.nightBgButton = (TextView)settingView.findViewById(com.lorvolin.mprepubreader.R.id.img_night_4);
        ((RelativeLayout)settingView.findViewById(com.lorvolin.mprepubreader.R.id.font_advance_setting)).setOnClickListener(this);
        this.whiteBgButton.setOnClickListener(new ReaderMenuClickListener(this, 21));
        this.yellowBgButton.setOnClickListener(new ReaderMenuClickListener(this, 23));
        this.greenBgButton.setOnClickListener(new ReaderMenuClickListener(this, 24));
        this.blueBgButton.setOnClickListener(new ReaderMenuClickListener(this, 25));
        this.nightBgButton.setOnClickListener(new ReaderMenuClickListener(this, 26));
        this.initMoreSubBar();
        this.pageProgressSeek = (ReaderProgressSeekBar)this.bottomControlView.findViewById(com.lorvolin.mprepubreader.R.id.seek_page_progress_bar);
        this.pageProgressText = (TextView)this.bottomControlView.findViewById(com.lorvolin.mprepubreader.R.id.seek_page_progress_text);
        // The page bar runs from 0 to 1000, so one step is a tenth of a percent.
        this.pageProgressSeek.setMax(1000);
        if (this.settingPrefs == null)
        {
            this.settingPrefs = this.activity.getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
        }

        // Seeds currentValue with the saved progress, so updateSeekProgress can record a jump from
        // it.
        this.pageProgressSeek.currentValue = this.settingPrefs.getInt("pageSeek" + this.getPrefSuffix(), 0);
        this.pageProgressSeek.setOnSeekBarChangeListener(new PageSeekListener(this));
        this.selectView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_select_pop_view, (ViewGroup)null);
        this.selectView.setFocusable(true);
        View copyLayout = (LinearLayout)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_copy);
        View noteLayout = (LinearLayout)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_note);
        View shareLayout = (LinearLayout)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_share);
        View drawlineLayout = (LinearLayout)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_drawline);
        View dictionaryLayoutView = (LinearLayout)this.selectView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_dictionary);
        // In copy-only mode only the copy and dictionary entries remain, and copy writes through
        // the ClipboardManager.
        if (copyOnly)
        {
            if (copyLayout.getVisibility() == View.GONE)
            {
                copyLayout.setVisibility(View.VISIBLE);
            }

            ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService("clipboard");
            copyLayout.setOnClickListener(new ActionClickListener(this, clipboard, 0));
            noteLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            drawlineLayout.setVisibility(View.GONE);
        }
        else
        {
            if (copyLayout.getVisibility() == View.VISIBLE)
            {
                copyLayout.setVisibility(View.GONE);
            }

            noteLayout.setOnClickListener(new ReaderMenuClickListener(this, 0));
            shareLayout.setOnClickListener(new ReaderMenuClickListener(this, 1));
            drawlineLayout.setOnClickListener(new ReaderMenuClickListener(this, 2));
            this.audioView = new AudioView(this.activity);
            this.audioView.setHandler(this.mirrorHandler);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            this.audioLayoutParams = params;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            // The audio window is 70% of the screen width and centred: on a 1080 px screen its
            // width is 756 and its x is 162.
            params.x = (DisplayUtils.getScreenWidth(this.activity) - (int)(DisplayUtils.getScreenWidth(this.activity) * 0.7)) / 2;
            this.audioLayoutParams.y = 150;
            this.audioLayoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch modal, so touches outside the audio window
            // reach the page underneath.
            this.audioLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.audioLayoutParams.width = (int)(DisplayUtils.getScreenWidth(this.activity) * 0.7);
            this.audioLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.audioLayoutParams.gravity = Gravity.TOP | Gravity.START;
        }

        dictionaryLayoutView.setOnClickListener(new ReaderMenuClickListener(this, 3));
        this.selectPopup = new PopupWindow(this.selectView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.selectPopup.setOutsideTouchable(true);
        this.selectPopup.setTouchable(true);
        this.selectPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.popupAnimations);
        this.mirrorView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_mirror_pop_view, (ViewGroup)null);
        this.windowManager = this.activity.getWindowManager();
        this.buyView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_buy_view, (ViewGroup)null);
        this.buyView.setFocusable(true);
        this.buyView.setOnClickListener(new ReaderMenuClickListener(this, 13));
        this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.buy).setOnClickListener(new ReaderMenuClickListener(this, 20));
        this.buyView.findViewById(com.lorvolin.mprepubreader.R.id.exit).setOnClickListener(new ReaderMenuClickListener(this, 22));
        // -1 by -1 is MATCH_PARENT on both sides, so the purchase prompt covers the whole reader.
        this.buyPopup = new PopupWindow(this.buyView, -1, -1);
        this.underlineView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_underline_pop_view, (ViewGroup)null);
        this.underlineView.setFocusable(true);
        View underlineNote = (LinearLayout)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_note);
        View underlineDrawline = (LinearLayout)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_drawline);
        View underlineShare = (LinearLayout)this.underlineView.findViewById(com.lorvolin.mprepubreader.R.id.read_select_view_share);
        underlineNote.setOnClickListener(new ReaderMenuClickListener(this, 4));
        underlineShare.setOnClickListener(new ReaderMenuClickListener(this, 5));
        underlineDrawline.setOnClickListener(new ReaderMenuClickListener(this, 6));
        this.underlinePopup = new PopupWindow(this.underlineView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.underlinePopup.setTouchable(true);
        this.underlinePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.popupAnimations);
        this.underlinePopup.setFocusable(true);
        this.underlinePopup.setOutsideTouchable(true);
        this.underlinePopup.setBackgroundDrawable(new ColorDrawable());
        this.titlePopupView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_title_pop, (ViewGroup)null);
        this.titlePopup = new PopupWindow(this.titlePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.titlePopup.setOutsideTouchable(true);
        this.titlePopup.setTouchable(true);
        this.titlePopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.popupAnimations);
        View dictionaryView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.dictionary_window, (ViewGroup)null);
        this.dictionaryPopup = new PopupWindow(dictionaryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.dictionaryPopup.setAnimationStyle(com.lorvolin.mprepubreader.R.style.popupAnimations);
        this.dictionaryPopup.setOutsideTouchable(true);
        this.dictionaryPopup.setTouchable(true);
        this.dictionaryLayout = (LinearLayout)dictionaryView.findViewById(com.lorvolin.mprepubreader.R.id.ll_dictionary);
        this.wordText = (TextView)dictionaryView.findViewById(com.lorvolin.mprepubreader.R.id.tv_word);
        this.pinyinText = (TextView)dictionaryView.findViewById(com.lorvolin.mprepubreader.R.id.tv_pinyin);
        this.explanationText = (TextView)dictionaryView.findViewById(com.lorvolin.mprepubreader.R.id.tv_explanation);
        this.failText = (TextView)dictionaryView.findViewById(com.lorvolin.mprepubreader.R.id.tv_dictionary_fail);
        this.loadingBar = (ProgressBar)dictionaryView.findViewById(com.lorvolin.mprepubreader.R.id.pb_dictionary_loading);
        this.explanationText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.dictionaryLayout.setOnClickListener(new ReaderMenuClickListener(this, 27));
        this.explanationText.setOnFocusChangeListener(new PopupFocusListener(this));
        this.limitedFreeView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_limite_free, (ViewGroup)null);
        this.limitedFreeView.setFocusable(true);
        this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_buy).setOnClickListener(new ReaderMenuClickListener(this, 28));
        this.limitedFreeView.findViewById(com.lorvolin.mprepubreader.R.id.limite_free_exit).setOnClickListener(new ReaderMenuClickListener(this, 29));
        this.limitedFreePopup = new PopupWindow(this.limitedFreeView, -1, -1);
        this.endPageView = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.reader_end_page, (ViewGroup)null);
        this.endPageView.setFocusable(true);
        this.endPageView.setOnClickListener(new PopupActionListener(this, 0));
        this.endPageView.findViewById(com.lorvolin.mprepubreader.R.id.reader_go_store).setOnClickListener(new PopupActionListener(this, 1));
        this.endPageView.findViewById(com.lorvolin.mprepubreader.R.id.reader_end_exit).setOnClickListener(new PopupActionListener(this, 2));
        this.endPagePopup = new PopupWindow(this.endPageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ReaderRequests.getInstance();
        int iconWidth = this.activity.getResources().getDimensionPixelSize(com.lorvolin.mprepubreader.R.dimen.icon_width);
        int iconContentWidth = this.activity.getResources().getDimensionPixelSize(com.lorvolin.mprepubreader.R.dimen.icon_content_width);
        android.support.mdroid.cache.BitmapLoaderBase avatarLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        avatarLoader.setDefaultImage(com.lorvolin.mprepubreader.R.drawable.default_people_img);
        avatarLoader.setImageSize(iconWidth, iconWidth);
        this.coverImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.coverImageLoader.setDefaultImage(com.lorvolin.mprepubreader.R.drawable.loading_default_img);
        this.coverImageLoader.setImageSize(iconContentWidth, iconContentWidth);
        android.support.mdroid.cache.BitmapLoaderBase contentLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        contentLoader.setDefaultImage(com.lorvolin.mprepubreader.R.drawable.loading_default_img);
        contentLoader.setImageSize(iconContentWidth, iconContentWidth);
        // The book's id, name, author, image, price and cart flag are copied into orderEntity,
        // which is created first if missing, so the purchase flow has them.
        BookEntity book = this.activity.book;
        if (book != null)
        {
            if (this.orderEntity == null)
            {
                this.orderEntity = new OrderEntity();
            }

            BookEntity order = this.orderEntity;
            order.bookId = book.bookId;
            order.bookName = book.bookName;
            order.bookAuthor = book.bookAuthor;
            order.bookImage = book.bookImage;
            order.bookPrice = book.bookPrice;
            order.cart_flag = book.cart_flag;
        }
    }

    /**
     * Creates the ISLI more popup on the first call; later calls keep the existing one.
     */
    public final void initIsliMorePopup()
    {
        if (this.isliMorePopup == null)
        {
            View view = LayoutInflater.from(this.activity).inflate(com.lorvolin.mprepubreader.R.layout.isli_more_pop, (ViewGroup)null);
            view.setOnClickListener(new ReaderMenuClickListener(this, 7));
            this.isliMorePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.isliMorePopup.setBackgroundDrawable(new BitmapDrawable());
        }
    }
}
