/*
 * Bound Android service that owns the Bluetooth LE link and turns isli codes into opened note
 * screens. onBind hands out a BluetoothBinder wrapping this instance, and initialize must run
 * before the other methods, because it sets up the handler, eventBus and adapter that they all
 * use. Clients then drive scanning (startScan/stopScan), connection (connect/disconnect) and
 * lookups (loadNotes, requestBookInfo, fetchPdfMark). Progress reaches the UI as BluetoothEvent
 * posts on the default EventBus, and helper tasks and callbacks reach back into package fields
 * such as gatt, toast, readHistory and downloading. Lookups answer through BleResponseCallback,
 * and openNote picks the screen to launch from the first note's type.
 */
package com.lorvolin.mprepubreader.bluetooth;

import app.settings.SystemUtils;
import app.audio.FileUtils;
import app.audio.StateStore;
import app.audio.StringUtils2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import com.lorvolin.mprepubreader.activity.AudioPlayerActivity;
import com.lorvolin.mprepubreader.activity.MediaPlayerActivity;
import com.lorvolin.mprepubreader.activity.ShowIsliActivity;
import com.lorvolin.mprepubreader.activity.TextPlayerActivity;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.note.parser.NoteJsonParser;
import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;
import http.HttpClient2;
import app.bluetooth.BluetoothBinder;
import app.bluetooth.BluetoothEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bluetooth Service
 */
public class BleBluetoothService extends Service {
    private final String TAG = getClass().getSimpleName();

    static {
        // Loads the native library when the class is first initialized; if the library is absent
        // this throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("mprcode");
    }

    /**
     * Created in initialize on the calling thread's looper; runs the delayed connects, the scan
     * timeouts and the failure toasts.
     */
    private Handler handler;
    BookDownloadManager downloadManager;
    DownLoadFileTable.FileEntity downloadFile;
    /**
     * Id of the book the download manager last prepared; BookDownloadListener.onDownloadPrepared
     * sets it.
     */
    String currentBookId = "";
    /**
     * Source for uploadPdfMark, which dereferences it, so it must be set before that call.
     */
    PdfMarkEntity pdfMark;
    /**
     * Book passed to opened note screens as "bookentity"; loadNotes clears it and the download
     * listener sets it.
     */
    ReadHistoryEntity readHistory;
    /**
     * True from onDownloadPrepared until onDownloadComplete or onFailed.
     */
    boolean downloading = false;
    DownloadCallback downloadListener;
    /**
     * Set to this in initialize and used as the Context for the note intents.
     */
    BleBluetoothService service;
    /**
     * Version sent with requests and, offline, matched against each note's versionCode; loadNotes
     * may force it to "0".
     */
    String appVersion;
    /**
     * Single toast reused by ShowFailToastTask.
     */
    Toast toast;
    String pendingCode;

    /**
     * 根据笔记类型打开对应的播放或浏览界面
     */
    final void openNote(String islicode, ArrayList<NotesEntity> list) {

        // Read once, so the gate below and the generic screen's hasnetwork extra agree.
        final boolean hasnetwork = FileUtils.isNetworkConnected();

        if (list == null || list.size() <= 0) {
            showFailToast();
            return;
        }


        // Characters 6 to 15 of the code form the ten-character prefix used as a lookup key. A
        // code shorter than 16 characters throws StringIndexOutOfBoundsException here, and this
        // method does not catch it.
        list.get(0).prefix_code = islicode.substring(6, 16);
        list.get(0).isli_code = islicode;
        list.get(0).versionCode = appVersion;
        NotesEntity notesEntity = list.get(0);
        notesEntity.versionName = appVersion + "版本";

        if (!TextUtils.isEmpty(notesEntity.note_type)) {
            //有网，或无网但有本地资源时才打开
            if ((!hasnetwork && !StringUtils2
                    .isEmpty(notesEntity.note_media_local_path))
                    || hasnetwork) {
                if ("3".equals(notesEntity.note_type)) {
                    // Audio needs a remote URL even offline; without one the method returns and
                    // shows no toast.
                    if (StringUtils2
                            .isEmpty(notesEntity.note_media_path)) {
                        return;
                    }
                    Intent intent = new Intent(service, AudioPlayerActivity.class);
                    intent.putExtra("mediaUrl", notesEntity.note_media_path);
                    intent.putExtra("mediaTitle", notesEntity.book_name);
                    intent.putExtra("bookCoverImg", notesEntity.note_media_cover);
                    intent.putExtra("isliList", list);
                    intent.putExtra("bookentity", readHistory);
                    intent.putExtra("localMediaPath", notesEntity.note_media_local_path);
                    intent.putExtra("ebook", false);
                    // The intent is started from a Service context, so NEW_TASK is required;
                    // CLEAR_TOP clears any activities above an existing instance of the screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                } else if ("4".equals(notesEntity.note_type)) {
                    Intent intent = new Intent(service, MediaPlayerActivity.class);
                    DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                    // When both are set, the HLS playlist path takes priority over the plain media
                    // path.
                    if (!TextUtils.isEmpty(notesEntity.m3u8_path)) {
                        downLoadFileEntity.downLoadUrl = notesEntity.m3u8_path;
                    } else {
                        downLoadFileEntity.downLoadUrl = notesEntity.note_media_path;
                    }
                    downLoadFileEntity.fileId = notesEntity.note_id;
                    downLoadFileEntity.fileSavePath = notesEntity.note_media_local_path;
                    downLoadFileEntity.prefix_code = notesEntity.prefix_code;
                    intent.putExtra("isliList", list);
                    intent.putExtra("mDownLoadFileEntity", downLoadFileEntity);
                    intent.putExtra("bookentity", readHistory);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                } else if ("5".equals(notesEntity.note_type)) {//h5
                    Intent intent = new Intent(service, WebViewBrowseActivity.class);
                    intent.putExtra("url", list.get(0).h5_url);
                    intent.putExtra("from", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);

                } else if ("7".equals(notesEntity.note_type)) {
                    Intent intent = new Intent(service, ModelActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("isliList", list);
                    intent.putExtra("bookentity", readHistory);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                } else if ("8".equals(notesEntity.note_type)) {
                    Intent intent = new Intent(service, TextPlayerActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("isliList", list);
                    intent.putExtra("bookentity", readHistory);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                } else {
                    Intent intent = new Intent(service,
                            ShowIsliActivity.class);
                    intent.putExtra("isliList", list);
                    intent.putExtra("bookentity", readHistory);
                    intent.putExtra("from", 1);
                    intent.putExtra("islicode", islicode);

                    // Offline, the screen gets the local media path, which the gate above
                    // guarantees is non-empty.
                    if (!hasnetwork) {
                        intent.putExtra("localMediaPath",
                                notesEntity.note_media_local_path);
                        intent.putExtra("hasnetwork", false);
                    } else {
                        intent.putExtra("hasnetwork", true);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                }
            } else {
                showFailToast();// 无网且无本地资源
            }
        } else {
            showFailToast();
        }
    }

    /**
     * Posts instead of showing directly, so callers on any thread get the toast on the handler's
     * thread; initialize must already have set the handler.
     */
    final void showFailToast() {
        handler.post(new ShowFailToastTask(this));
    }

    /**
     * Looks up the page mark for a code and answers through a BleResponseCallback in mode 0.
     * Online, it posts the params to the server path read from a config property. Offline, it
     * reads the local mark and builds a reply with return_code "0" and the mark's fields under
     * status, then hands it to the same callback's onSuccess. A missing local mark reports onFail
     * with an empty message.
     */
    static void fetchPdfMark(BleBluetoothService service, String isliCode) {
        JSONObject params = new JSONObject();
        try {

            params.put("user_id", AppPrefs.getInstance().getUserId());

            params.put("p_version", "1");
            params.put("isli_code", isliCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BleResponseCallback callback = new BleResponseCallback(service, isliCode, 0);
        if (FileUtils.isNetworkConnected()) {
            HttpClient2.post(callback,
                    AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.get.pdf.by.islicode"), params.toString(), true);
        } else {
            ReaderTableDao dao = DatabaseManager.getInstance().getPdfMarkDao();

            try {
                // getString throws JSONException if isli_code never went in above; that is caught
                // and logged, and the callback is then never invoked.
                PdfMarkEntity mark = dao.getPdfMark(params.getString("isli_code"));
                if (mark != null) {
                    JSONObject status = new JSONObject();
                    status.put("book_id", mark.bookId);
                    status.put("page_number", mark.pageNumber);
                    status.put("source_upload_xml", mark.sourceAreaXml);
                    status.put("source_id", mark.isliId);
                    status.put("book_name", mark.bookName);
                    status.put("book_cover", mark.bookCover);
                    status.put("book_author", mark.bookAuthor);
                    JSONObject result = new JSONObject();
                    result.put("return_code", "0");
                    result.put("status", status);
                    callback.onSuccess(result.toString());
                } else {
                    callback.onFail("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private BluetoothBinder binder = new BluetoothBinder(this);
    EventBus eventBus;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, created with this service.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        disconnect();
        eventBus = null;

        try {
            // The receiver is registered in initialize only when LE scanning is off, so it is
            // unregistered only then. An unregister error, such as when initialize never ran, is
            // ignored.
            if (!mUseLeScan) {
                unregisterReceiver(this.bluetoothReceiver);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    BluetoothGatt gatt;
    private String connectedAddress = "";
    /**
     * Static, so every instance of the service shares the rapid-click window.
     */
    private static long lastClickTime;
    public final static int DEFAULT_STATE = 0;

    // 500ms 内的重复调用视为快速点击
    static boolean isRapidClick(BleBluetoothService service) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        boolean rapid = false;

        // Rapid calls do not move the timestamp. Example: calls at 0, 300 and 600 ms are accepted,
        // rapid (300 < 500) and accepted (600 ≥ 500). The service argument is not read.
        if (elapsed < 500L) {
            rapid = true;
        } else {
            lastClickTime = now;
        }

        return rapid;
    }

    /**
     * Returns null when no GATT exists, and also when the service is not among those discovered on
     * the current GATT.
     */
    public final BluetoothGattService findService(UUID uuid) {
        BluetoothGattService gattService;
        if (this.gatt == null) {
            gattService = null;
        } else {
            gattService = this.gatt.getService(uuid);
        }

        return gattService;
    }

    /**
     * One callback instance serves every GATT that ConnectGattTask opens.
     */
    BluetoothGattCallback gattCallback = new BleGattCallback(this);

    public final void connect(String address) {
        // Does nothing without an adapter or an address.
        if (this.bluetoothAdapter != null && address != null) {
            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
            if (device != null) {
                // An existing GATT for the same device is reconnected. Any other address
                // opens a new connection after a 200 ms delay.
                if (address.equals(this.connectedAddress) && this.gatt != null
                        && address.equals(this.gatt.getDevice().getAddress())) {
                    // connect() on an existing GATT returns whether the reconnect was started, and
                    // the connecting event is posted only then.
                    if (this.gatt.connect()) {
                        this.eventBus
                                .post((new BluetoothEvent("BLUETOOTH_DEVICE_CONNECTING_EVENT", this.gatt.getDevice())));
                    }
                } else {
                    // ConnectGattTask runs on the handler and replaces gatt. A stopScan inside
                    // these 200 ms clears the handler and drops this connect.
                    this.handler.postDelayed(new ConnectGattTask(this, device), 200L);
                    // The address is recorded before the delayed connect runs.
                    this.connectedAddress = address;
                    // At this point gatt, if set, still belongs to the previous device, so the
                    // event carries that device or an empty string.
                    if (this.gatt != null) {
                        this.eventBus
                                .post((new BluetoothEvent("BLUETOOTH_DEVICE_CONNECTING_EVENT", this.gatt.getDevice())));
                    } else {
                        this.eventBus.post((new BluetoothEvent("BLUETOOTH_DEVICE_CONNECTING_EVENT", "")));
                    }
                }
            }
        }
    }

    /**
     * Clearing connectedAddress makes the next connect open a fresh GATT instead of reconnecting,
     * and close releases the client.
     */
    public final void disconnect() {
        if (this.bluetoothAdapter != null && this.gatt != null) {
            this.connectedAddress = "";
            this.gatt.disconnect();
            this.gatt.close();
        }
    }

    /**
     * Kept as one instance because stopLeScan must receive the same callback that startLeScan
     * registered.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Static and true in the shown code, so scanning uses startLeScan and the ACTION_FOUND
     * receiver is not registered.
     */
    private static boolean mUseLeScan = true;

    /**
     * Sets handler, eventBus and service, which the other methods dereference, so it must run
     * first. The no-argument Handler binds to the calling thread's looper, so that thread needs
     * one. Without a BluetoothManager the service stops itself and returns early with a null
     * adapter, so connect, disconnect and both scan methods do nothing.
     */
    public final void initialize() {
        this.service = this;
        this.handler = new Handler();
        this.eventBus = EventBus.getDefault();
        if (this.bluetoothManager == null) {
            BluetoothManager btManager = (BluetoothManager) this.getSystemService("bluetooth");
            this.bluetoothManager = btManager;
        }

        if (this.bluetoothManager == null) {
            this.stopSelf();
            return;
        }

        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        this.leScanCallback = new LeScanResultCallback();

        this.downloadManager = BookDownloadManager.getInstance();
        this.downloadListener = new BookDownloadListener(this);

        if (!mUseLeScan) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            FileUtils.registerExportedReceiver(this, this.bluetoothReceiver, filter);
        }

    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private final BroadcastReceiver bluetoothReceiver = new DeviceFoundReceiver(this);


    /**
     * Queries the targets of a code through BleResponseCallback in mode 2, asking for the first
     * page (page_index 0) of up to 10 results with the current appVersion. A JSONException while
     * building the params is logged, and no query is sent.
     */
    public final void requestBookInfo(final String isliCode) {
        BookEntity entity = new ReadHistoryEntity();
        JSONObject params = new JSONObject();
        try {

            params.put("user_id", AppPrefs.getInstance().getUserId());

            params.put("p_version", "1");
            params.put("page_size", "10");
            params.put("isli_code", isliCode);
            params.put("version", this.appVersion);
            params.put("page_index", "0");
            if (entity.bookId != null) {
                uploadPdfMark();
            }

            NoteJsonParser.queryIsliTargetByCode(new BleResponseCallback(this, isliCode, 2), params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Online, it asks the server through NoteJsonParser with a BleResponseCallback in mode 1.
     * Offline, it reads the notes stored under the code's ten-character prefix and keeps those
     * whose isli_code equals the code and whose versionCode equals appVersion. It then caches the
     * full prefix list in StateStore and opens the matches. Any exception, including one from a
     * code shorter than 16 characters, ends in a failure toast.
     */
    public final void loadNotes(final String isliCode) {
        // Cleared so openNote passes no book unless a download sets one again.
        this.readHistory = null;
        JSONObject params = new JSONObject();
        try {

            params.put("user_id", AppPrefs.getInstance().getUserId());

            params.put("p_version", "1");
            params.put("isli_code", isliCode);
            params.put("version_code", "");
            params.put("type", "single");
            params.put("target_type", "mprcode");
            if (FileUtils.isNetworkConnected()) {
                NoteJsonParser.requestBookIsliTarget(new BleResponseCallback(this, isliCode, 1), params);
            } else {
                ArrayList<NotesEntity> notes = DatabaseManager.getInstance().getDao5().getNotesByPrefix(isliCode.substring(6, 16));
                int size = notes.size();
                // Notes stored with versionCode "0" make that the version used for matching.
                // Example: appVersion "12" and a first note at "0" set appVersion to "0", so only
                // notes at "0" match.
                if (size > 0 && notes.get(0).versionCode.equals("0")) {
                    this.appVersion = "0";
                }

                ArrayList<NotesEntity> matched = new ArrayList();
                size = notes.size();
                if (size > 0) {
                    for (int index = 0, count = notes.size(); index < count; ++index) {
                        if (isliCode.equals(notes.get(index).isli_code) && this.appVersion.equals(notes.get(index).versionCode)) {
                            matched.add(notes.get(index));
                        }
                    }

                    StateStore.getInstance().putList(isliCode.substring(6, 16), notes);
                    // matched may be empty here, in which case openNote shows the failure toast.
                    this.openNote(isliCode, matched);
                } else {
                    this.showFailToast();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.showFailToast();
        }

    }

    /**
     * Writes the current pdfMark, with the user id, into the local mark table through
     * upsertRecord. Nothing is sent over the network here, and pdfMark must be non-null.
     */
    public final void uploadPdfMark() {
        ReaderTableDao dao = DatabaseManager.getInstance().getPdfMarkDao();
        HashMap map = new HashMap();

        map.put("user_id", AppPrefs.getInstance().getUserId());

        map.put("book_id", this.pdfMark.bookId);
        map.put("book_name", this.pdfMark.bookName);
        map.put("book_cover", this.pdfMark.bookCover);
        map.put("book_author", this.pdfMark.bookAuthor);
        map.put("isli_code", this.pdfMark.isliCode);
        map.put("isli_id", this.pdfMark.isliId);
        map.put("page_number", this.pdfMark.pageNumber);
        map.put("source_upload_xml", this.pdfMark.sourceAreaXml);
        dao.upsertRecord(map);
    }

    /**
     * Turns on local delivery of the characteristic's notifications on the current GATT; returns
     * false when there is no GATT or the platform call fails.
     */
    public final boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        boolean enabled;
        if (this.gatt == null) {
            enabled = false;
        } else {
            enabled = this.gatt.setCharacteristicNotification(characteristic, true);
        }

        return enabled;
    }

    /**
     * Starts an LE scan or classic discovery according to the flag. If the scan started, it
     * schedules StopScanTask after 10 s. The start-scan event is posted either way and carries the
     * current GATT device or an empty string.
     */
    public final void startScan() {
        if (this.bluetoothAdapter != null) {
            boolean started;
            if (mUseLeScan) {
                started = this.bluetoothAdapter.startLeScan(this.leScanCallback);
            } else {
                started = this.bluetoothAdapter.startDiscovery();
            }

            if (started) {
                this.handler.postDelayed(new StopScanTask(this), 10000L);
            }

            if (this.gatt != null) {
                this.eventBus.post((new BluetoothEvent("BLUETOOTH_DEVICE_START_SCAN_EVENT", this.gatt.getDevice())));
            } else {
                this.eventBus.post((new BluetoothEvent("BLUETOOTH_DEVICE_START_SCAN_EVENT", "")));
            }
        }
    }

    public final void stopScan() {
        if (this.bluetoothAdapter != null) {
            // Clears every pending handler task: the scan timeout, any delayed ConnectGattTask and
            // any queued failure toasts.
            this.handler.removeCallbacksAndMessages(null);
            if (mUseLeScan) {
                this.bluetoothAdapter.stopLeScan(this.leScanCallback);
            } else {
                this.bluetoothAdapter.cancelDiscovery();
            }
            if (this.gatt != null) {
                this.eventBus.post((new BluetoothEvent("BLUETOOTH_DEVICE_STOP_SCAN_EVENT", this.gatt.getDevice())));
            } else {
                this.eventBus.post((new BluetoothEvent("BLUETOOTH_DEVICE_STOP_SCAN_EVENT", "")));
            }
        }
    }
}
