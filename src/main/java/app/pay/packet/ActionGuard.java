package app.pay.packet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import javax.crypto.Cipher;

import app.util.StorageSpaceUtil;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.login.LoginActivity;

/**
 * Guards for actions that need a signed-in account, and two small helpers of the payment code.
 */
public final class ActionGuard {

    /**
     * True when the user may act. A visitor (login type "3") is sent to sign in, an account
     * without a bound phone (type "5") to bind one, and the action is refused.
     */
    public static boolean checkLogin(Context context) {
        Intent intent;
        int requestCode;
        if (CommonUtils.isCurrentUserId("3")) {
            intent = new Intent(context, LoginActivity.class);
            requestCode = 4145;
        } else if (CommonUtils.isCurrentUserId("5")) {
            intent = new Intent(context, BindingPhoneOtherActivity.class);
            requestCode = 4369;
        } else {
            return true;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return false;
    }

    /**
     * A number kept in the payment settings, 0 when unset or unreadable.
     */
    public static long getLong(Context context, String key) {
        String value = StorageSpaceUtil.getSettingValue(context, key);
        try {
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The CBC initialisation vector: the first block-size bytes of iv.
     */
    public static byte[] deriveIv(Cipher cipher, String iv) {
        byte[] block = new byte[cipher.getBlockSize()];
        byte[] bytes = iv.getBytes();
        System.arraycopy(bytes, 0, block, 0, Math.min(bytes.length, block.length));
        return block;
    }
}
