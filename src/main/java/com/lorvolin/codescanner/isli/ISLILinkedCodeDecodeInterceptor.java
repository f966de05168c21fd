/*
 * Runs the native one-dimensional ISLI decoder on a camera frame and wraps any code it finds in an
 * ISLITagResult. One overload decodes a rectangle of the frame and shifts the found points back to
 * frame coordinates. The other decodes the whole frame and also times brightness across calls,
 * posting EventBus MessageEvents after sustained dark or low-light runs. Both overloads store the
 * raw decoder output in the DecodeStateManager before returning, and both return null when no code
 * was read. The timers live in instance fields, so their state carries across calls on the same
 * instance.
 */
package com.lorvolin.codescanner.isli;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.lorvolin.codescanner.isliline.ISLILineDecodeHandler;
import com.lorvolin.mprepubreader.entity.MessageEvent;

/**
 * ISLI一二维关联解码
 */
public class ISLILinkedCodeDecodeInterceptor {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * ISLI一维码识别后亮灯等待时间
     */
    private final long TO_LIGHT_TIME = 1000l;

    /**
     * Time in ms when brightness first fell below LOW_BRIGHTNESS_TO_OPEN_LIGHT; 0 means no
     * low-light run is being timed.
     */
    private long toLightTime;

    /**
     * ISLI休眠时间
     */
    private final long SLEEP_TIME = 15 * 1000l;

    /**
     * ISLI休眠的亮度阈值
     */
    private final int LOW_BRIGHTNESS = 40;

    /**
     * 当亮度低于此阈值时打开闪光灯
     */
    private final int LOW_BRIGHTNESS_TO_OPEN_LIGHT = 70;

    /**
     * Time in ms when the current run of dark or model_type 1 frames began; 0 means no run is
     * being timed.
     */
    private long caculateTime;

    public ISLILinkedCodeDecodeInterceptor() {
    }

    /**
     * ISLI 一维码解码
     *
     * @param data    数据源
     * @param width   宽度
     * @param height  高度
     * @param rect    区域
     * @param angle   角度
     * @param manager 状态管理器
     */
    public ISLITagResult decodeISLILine(byte[] data, int width, int height, Rect rect, int angle, DecodeStateManager manager) {
        // These arrays are out-parameters that the native decoder fills: one code string, six x
        // and six y points, one brightness value and one model type.
        String[] islicode = new String[1];
        short[] fax = new short[6];
        short[] fay = new short[6];
        int[] brightness = new int[1];
        int[] model_type = new int[1];
        int[] rect_info = new int[4];

        // The rectangle is turned into left, top, width and height; for example Rect(100, 50, 400,
        // 250) gives {100, 50, 300, 200}.
        int left = rect.left;
        int top = rect.top;
        int iWidth = rect.right - left;
        int iHeight = rect.bottom - top;
        rect_info[0] = left;
        rect_info[1] = top;
        rect_info[2] = iWidth;
        rect_info[3] = iHeight;

        // The frame width is also passed as the Y stride, so the rows are taken to have no
        // padding.
        ISLILineDecodeHandler.decodeISLILineRaw(data, rect_info, 90, width, height, width, islicode, fax, fay, brightness, model_type);
        ISLITagResult result = null;
        // The manager receives the points unshifted, in rectangle coordinates, and receives them
        // even when islicode[0] is null or empty.
        manager.setTagResult(new ISLITagResult(islicode[0], fax, fay));
        // TextUtils.isEmpty treats both null and an empty string as no code, and in that case the
        // method returns null.
        if (!TextUtils.isEmpty(islicode[0])) {
            // The shift works on clones, so the arrays already stored in the manager keep their
            // rectangle coordinates.
            short[] outX = fax.clone();
            short[] outY = fay.clone();
            // These loops shift copies of fax and fay by the rectangle's offset, so the returned
            // points are in frame coordinates.
            for (int i = 0; i < outX.length; i++) {
                // For example, fax[0] = 12 with rect.left = 100 becomes 112.
                outX[i] += rect.left;
            }
            for (int i = 0; i < outY.length; i++) {
                outY[i] += rect.top;
            }
            result = new ISLITagResult(islicode[0], outX, outY);
        }
        return result;
    }

    /**
     * ISLI 解码识别（二维码、一维码）
     *
     * @param data    数据源
     * @param width   宽度
     * @param height  高度
     * @param manager 状态管理器
     */
    public ISLITagResult decodeISLILine(byte[] data, int width, int height,DecodeStateManager manager) {
        String[] islicode = new String[1];
        short[] fax = new short[6];
        short[] fay = new short[6];
        int[] brightness = new int[1];
        int[] model_type = new int[1];
        // Decodes the whole frame, again using the frame width as the stride.
        ISLILineDecodeHandler.decodeISLILine(data, width, height, width, islicode, fax, fay, brightness, model_type);

        // A frame resets the sleep timer only when brightness is at least 40 and model_type is not
        // 1; any other frame extends the timed run.
        if (brightness[0] >= LOW_BRIGHTNESS && model_type[0] != 1) {
            caculateTime = 0;
        } else {
            // The first frame of a run stamps the start time, and later frames in the run keep it.
            if (caculateTime == 0) {
                caculateTime = System.currentTimeMillis();
            }
            long time = System.currentTimeMillis() - caculateTime;
            // Once the run lasts more than 15 s, the timer resets and MessageEvent(4097) is
            // posted. For example, a run that starts at t = 0 fires on the first frame after t =
            // 15000 ms, and the next qualifying frame starts a new run.
            if (time > SLEEP_TIME) {
                caculateTime = 0;
                Log.e("ttt", "decodeISLILine");
                EventBus.getDefault().post(new MessageEvent(4097));
            }
        }


        // Brightness below 70 for more than 1 s posts MessageEvent(4098) and resets the timer, so
        // the event fires again after another second of low light; any frame at 70 or above clears
        // the timer.
        if (brightness[0] < LOW_BRIGHTNESS_TO_OPEN_LIGHT) {
            if (toLightTime == 0) {
                toLightTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - toLightTime > TO_LIGHT_TIME) {
                toLightTime = 0;
                EventBus.getDefault().post(new MessageEvent(4098));
            }
        } else {
            toLightTime = 0;
        }

        ISLITagResult qrResult = new ISLITagResult(islicode[0], fax, fay);
        qrResult.setBrightness(brightness);

        ISLITagResult result = null;
        // As in the rectangle overload, the manager gets the raw result on every call.
        manager.setTagResult(new ISLITagResult(islicode[0], fax, fay));
        if (!TextUtils.isEmpty(islicode[0])) {
            // The returned result holds the same fax and fay arrays as the one stored in the
            // manager, and it also carries the brightness array.
            result = new ISLITagResult(islicode[0], fax, fay);
            result.setBrightness(brightness);
            for (short s : fax) {
                s += 0;
            }
            for (short s : fay) {
                s += 0;
            }
        }
        return result;
    }
}
