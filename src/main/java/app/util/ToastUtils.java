/*
 * Static helpers that show a centred custom toast, label a note's file name by its type, build a
 * Packet with fallback arguments, delete a named file under external storage, and save an
 * encrypted value through AppHelper. Both show methods create the shared Toast lazily from the
 * MPREpubReader application instance and reuse it afterwards. Each call builds a new text view and
 * attaches it to that one Toast.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.io.File;
import java.util.HashMap;

import r3.RenderCallbackBridge;
import s0.AgreementSpan;
import s0.Packet;
import app.pay.global.GlobalContext;
import app.pay.packet.ActionGuard;
import app.pay.packet.PacketUtil;
import app.pay.packet.PositionClickListener;
import app.audio.StringUtils2;
import app.settings.AppHelper;
import archive.ArchiveUtil;

public abstract class ToastUtils {
    /**
     * Shared by both show methods; it is created on first use and then reused, so later messages
     * replace the content of the same Toast.
     */
    private static Toast toast;

    /**
     * Clears the system property named str, then deletes .SystemConfig/str under external storage.
     * It returns "" when that file existed, and null when storage is unavailable, the file is
     * absent or an exception occurs.
     */
    public static String removeConfigFile(String str) {
        String str2 = "";
        try {
            System.clearProperty(str);
        } catch (Throwable th) {
        }
        boolean empty = StringUtils2.isEmpty(str2);
        if (!empty) {
            return str2;
        }
        String relativePath = ".SystemConfig" + File.separator + str;
        try {
            if (ArchiveUtil.isStorageAvailable()) {
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(absolutePath, relativePath);
                if (file.exists()) {
                    // The result of delete is not checked, so "" is returned whether or not the
                    // file was removed.
                    file.delete();
                    return str2;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a Packet from the current time, an AgreementSpan over GlobalContext's getUtdid()
     * value, and a sequence number read through ActionGuard. If any step throws, it retries with
     * an empty id and zero time and sequence, and it returns null only if that retry also fails.
     */
    public static Packet createPayParams() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            AgreementSpan span = new AgreementSpan(GlobalContext.getInstance().getUtdid());
            Context context = GlobalContext.getInstance().context;
            long sequence;
            // Locking on PacketUtil.class serializes this read with any other code that locks on
            // that class.
            synchronized (PacketUtil.class) {
                sequence = ActionGuard.getLong(context, "alipay_cashier_ap_seq_v");
            }
            // The long sequence is narrowed to short, so values above 32767 wrap; 32768 becomes
            // -32768.
            return Packet.create("", currentTimeMillis, span, (short) sequence, new RenderCallbackBridge());
        } catch (Exception e) {
            try {
                return Packet.create("", 0L, new AgreementSpan(""), (short) 0, new RenderCallbackBridge());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Encrypts plainText with PositionClickListener's key and saves it through
     * AppHelper.saveStringMap, but only when the guard checks pass and context is non-null;
     * failures are swallowed. The synchronized method and the inner block lock the same class
     * monitor, which is reentrant.
     */
    public static synchronized void saveEncryptedValue(Context context, String plainText) {
        synchronized (ToastUtils.class) {
            if (!StringUtils2.isEmpty("") && !StringUtils2.isEmpty("") && context != null) {
                try {
                    String encryptedText = PositionClickListener.encrypt(PositionClickListener.getKey(), plainText);
                    HashMap hashMap = new HashMap();
                    hashMap.put("", encryptedText);
                    AppHelper.saveStringMap(context, "", hashMap);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Appends a type tag to targtName, or to isli_code when targtName is empty, so type "3" with
     * name "Song" gives "Song(AUDIO)". Type "5" adds no tag, and an unlisted type returns just
     * "(OTHER)" without any name.
     */
    public static String getFileName(NotesEntity entity) {
        String type = entity.note_type;
        String name = entity.targtName;
        if (TextUtils.isEmpty(name)) {
            name = entity.isli_code;
        }
        // A switch on a String throws NullPointerException when note_type is null.
        switch (type) {
            case "1":
                return  name+ "(TEXT)";
            case "2":
                return name+"(IMAGE)";
            case "3":
                return name+"(AUDIO)";
            case "4":
                return name+"(VIDEO)";
            case "5":
                return name+"";
            case "6":
                return name+"(MIXED)";
            case "7":
                return name+"(OBJ)";
            case "8":
                return name+"(TEXT_FILE)";
        }
        return "(OTHER)";
    }

    /**
     * Ignores null or empty text and shows the rest with Toast.LENGTH_SHORT.
     */
    public static void show(String info) {
        if (!TextUtils.isEmpty(info)) {
            showToastWithText(Toast.LENGTH_SHORT, info);
        }
    }

    /**
     * Builds a black view with padding that holds the text, and shows it on the shared toast
     * centred and offset 30 pixels down.
     */
    public static void showToastWithText(int duration, String info) {
        if (toast == null) {
            toast = new Toast(MPREpubReader.getInstance());
        }
        LinearLayout toastView = new LinearLayout(MPREpubReader.getInstance());
        toastView.setBackgroundColor(MPREpubReader.getInstance().getResources().getColor(R.color.black));
        toastView.setPadding(20, 20, 20, 20);
        TextView text = new TextView(MPREpubReader.getInstance());
        text.setTextColor(MPREpubReader.getInstance().getResources().getColor(R.color.list_dra_bg));
        text.setText(info);
        toastView.addView(text);
        toast.setGravity(Gravity.CENTER, 0, 30);
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Uses the same layout as showToastWithText but takes a string resource id; an id that isn't a
     * string resource makes setText throw.
     */
    public static void show(int res, int duration) {
        if (toast == null) {
            toast = new Toast(MPREpubReader.getInstance());
        }
        LinearLayout toastView = new LinearLayout(MPREpubReader.getInstance());
        TextView text = new TextView(MPREpubReader.getInstance());
        toastView.setBackgroundColor(MPREpubReader.getInstance().getResources().getColor(R.color.black));
        text.setText(res);
        text.setTextColor(MPREpubReader.getInstance().getResources().getColor(R.color.list_dra_bg));
        toastView.setPadding(20, 20, 20, 20);
        toastView.addView(text);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 30);
        toast.setDuration(duration);
        toast.show();
    }
}
