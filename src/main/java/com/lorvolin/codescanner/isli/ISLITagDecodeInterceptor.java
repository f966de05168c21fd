/*
 * Decodes an ISLI two-dimensional tag from a whole frame through ISLITagDecodeHandler and times
 * brightness across calls. A long run of dark or model_type 1 frames posts MessageEvent(4097), and
 * sustained low light posts MessageEvent(4098). Every call stores the raw result in the
 * DecodeStateManager, and the method returns a result only when a usable code was read.
 */
package com.lorvolin.codescanner.isli;

import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.lorvolin.mprepubreader.entity.MessageEvent;

/**
 * ISLI二维解码Helper
 */
public class ISLITagDecodeInterceptor {
    
    private final String TAG = this.getClass().getSimpleName();

    /**
     * ISLI一维码识别后亮灯等待时间
     */
    private final long TO_LIGHT_TIME = 1000l;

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
    
    private long caculateTime;

    public ISLITagDecodeInterceptor() {
    }

    public ISLITagResult decodeISLITag(byte[] data, int width, int height, DecodeStateManager manager) {
        String[] islicode = new String[1];
        short[] fax = new short[6];
        short[] fay = new short[6];
        int[] brightness = new int[1];
        int[] model_type = new int[1];
        // The output arrays are filled in place, and the frame width serves as the stride.
        ISLITagDecodeHandler.deocdeISLITagInfo(data, width, height, width, islicode, fax, fay, brightness, model_type);
        // Frames with brightness of 40 or more and a model_type other than 1 reset the 15 s timer;
        // every other frame extends the timed run.
        if (brightness[0] >= LOW_BRIGHTNESS && model_type[0] != 1){
            caculateTime = 0;
        }else{
            if(caculateTime == 0){
                caculateTime = System.currentTimeMillis();
            }
            long time = System.currentTimeMillis() - caculateTime;
            if(time > SLEEP_TIME){
                caculateTime = 0;
                Log.e("ttt","decodeISLILine");
                EventBus.getDefault().post(new MessageEvent(4097));
            }
        }

        // Below brightness 70 a 1 s timer runs. For example, frames at brightness 50 arriving at
        // 0, 0.6 and 1.2 s post one event at 1.2 s and then restart the timing.
        if(brightness[0] < LOW_BRIGHTNESS_TO_OPEN_LIGHT){
            if(toLightTime == 0){
                toLightTime = System.currentTimeMillis();
            }
            if(System.currentTimeMillis() - toLightTime > TO_LIGHT_TIME){
                toLightTime = 0;
                EventBus.getDefault().post(new MessageEvent(4098));
            }
        }else{
            toLightTime = 0;
        }

        ISLITagResult result = null;
        manager.setTagResult(new ISLITagResult(islicode[0], fax, fay));
        // A code that is null, empty or equal to the fixed zero string yields null, although the
        // manager has already received it.
        if (!TextUtils.isEmpty(islicode[0]) && !"00000000000".equals(islicode[0])) {
            result = new ISLITagResult(islicode[0], fax, fay);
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
