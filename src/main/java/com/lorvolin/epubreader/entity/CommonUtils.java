/*
 * Static helpers that each wrap one or two calls. They append text to builders and show it, read
 * preferences and resources through the app singletons, fill maps and bundles, pass unsigned array
 * elements to Kotlin functions and throw ClassCastException. The class keeps no state; each method
 * works only on its arguments and the singletons.
 */
package com.lorvolin.epubreader.entity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import app.settings.AppPrefs;
import app.settings.SystemUtils;

import com.lorvolin.mprepubreader.activity.MessageDetailActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.login.CountryDataProvider$1;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;

import kotlin.UInt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import kotlinx.coroutines.internal.MainDispatcherFactory;

import org.json.JSONObject;

public abstract class CommonUtils {

    /**
     * Appends text and then shows the builder's whole content, so repeated calls with one builder
     * accumulate in the view.
     */
    public static void appendAndShow(StringBuilder builder,
                                             String text, TextView view) {
        builder.append(text);
        view.setText(builder.toString());
    }

    /**
     * Throws for any non-null element and returns normally only for null.
     */
    public static void rejectElement(CoroutineContext.Element element) {
        if (element != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Stores the JSON in its string form under key, and value as a Serializable under key1.
     */
    public static void putJsonAndSerializable(JSONObject data, Bundle params, String key, String key1, String value) {
        params.putString(key, data.toString());
        params.putSerializable(key1, value);
    }

    /**
     * True when the stored login type equals id; equals is called on the stored value, so a null
     * stored value throws.
     */
    public static boolean isCurrentUserId(String id) {
        return AppPrefs.getInstance().getLoginType().equals(id);
    }

    /**
     * Resolves a dimension resource through the application singleton and converts it to whole
     * pixels.
     */
    public static int getDimensionPixelSize2(int resId) {
        Resources resources = MPREpubReader.getInstance().getResources();
        return resources.getDimensionPixelSize(resId);
    }

    /**
     * Returns (state + key.hashCode()) * factor, with int overflow wrapping; for example key "a"
     * (hash 97), state 3 and factor 2 give 200. A null key throws.
     */
    public static int hashMix(String key, int state, int factor) {
        int hash = key.hashCode();
        return (state + hash) * factor;
    }

    /**
     * The text is parsed as unsigned, so 4294967295 becomes -1 before the increment; that value
     * plus 2 returns 1.
     */
    public static int addUInt(UInt value, int increment) {
        // Unsigned addition wraps modulo 2^32; UInt prints its unsigned value.
        return Integer.parseUnsignedInt(value.toString()) + increment;
    }

    /**
     * Adds increment to the inclusive end, with int overflow wrapping; for example range 1..10
     * plus 5 gives 15.
     */
    public static int addToRangeEnd(IntRange range, int increment) {
        return range.getEndInclusive() + increment;
    }

    /**
     * Puts value under key, replacing any earlier mapping, and returns result boxed and unchanged.
     */
    public static Long putLongKeyMapOne(long value, HashMap<Long, Long> map,
                                        Long key, long result) {
        map.put(key, value);
        return result;
    }

    /**
     * Same steps as putLongKeyMapOne: stores value under key and returns result.
     */
    public static Long putLongKeyMapTwo(long value, HashMap<Long, Long> map,
                                        Long key, long result) {
        map.put(key, value);
        return result;
    }

    /**
     * The char is boxed to a Character before invoke; an index outside the sequence throws.
     */
    public static Object applyToCharAt(CharSequence chars, int index, Function1 action) {
        return action.invoke(chars.charAt(index));
    }

    /**
     * For example, byte -1 reaches the function as 255.
     */
    public static Object applyToUByteAt(byte[] array, int index, Function1 action) {
        // Reads the byte at index as unsigned, 0 to 255; Java has no UByte box, so it goes as an int.
        return action.invoke(Byte.toUnsignedInt(array[index]));
    }

    /**
     * For example, -1 reaches the function as 4294967295L.
     */
    public static Object applyToUIntAt(int[] array, int index, Function1 action) {
        // Reads the int as unsigned (as a long, Java has no UInt box); an index out of range throws.
        return action.invoke(Integer.toUnsignedLong(array[index]));
    }

    /**
     * For example, -1 reaches the function as the text 18446744073709551615.
     */
    public static Object applyToULongAt(long[] array, int index, Function1 action) {
        // Java has no ULong box: the unsigned value goes as its decimal text.
        return action.invoke(Long.toUnsignedString(array[index]));
    }

    /**
     * Reads the short as unsigned, 0 to 65535, boxed as an Integer; for example -1 arrives as
     * 65535.
     */
    public static Object applyToUShortAt(short[] array, int index, Function1 action) {
        return action.invoke(Short.toUnsignedInt(array[index]));
    }

    /**
     * Returns the user id stored in AppPrefs.
     */
    public static String getSessionValue() {
        return AppPrefs.getInstance().getUserId();
    }

    /**
     * Looks up a string resource through the application singleton.
     */
    public static String getStringResource(int resId) {
        MPREpubReader app = MPREpubReader.getInstance();
        Resources resources = app.getResources();
        return resources.getString(resId);
    }

    /**
     * Appends value and then the config property for key, and returns the builder's full text,
     * including anything it already held.
     */
    public static String appendEncoded(StringBuilder data, String value, String key) {
        data.append(value);
        data.append(SystemUtils.getConfigProperty(key));
        return data.toString();
    }

    /**
     * Returns a new mutable list that holds only input, which may be null.
     */
    public static ArrayList singletonMutableList(String input) {
        ArrayList list = new ArrayList();
        list.add(input);
        return list;
    }

    /**
     * Puts a new empty list under key, replacing any list already there, and returns it so the
     * caller can fill it in place.
     */
    public static ArrayList putNewListInLinkedMap(LinkedHashMap map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    /**
     * Same as putNewListInLinkedMap, but for any Map.
     */
    public static ArrayList putNewListInMap(Map map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    /**
     * Builds the iterator from one fixed AndroidDispatcherFactory rather than a service lookup. A
     * failure while building it becomes a ServiceConfigurationError with the same message and
     * cause.
     */
    public static Iterator loadServiceIterator() {
        try {
            List<? extends MainDispatcherFactory> services = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()});
            return services.iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static void noOp() {
    }

    /**
     * Puts four pairs in the order given: value under key, value1 under key1, value2 under key2
     * and value3 under key3.
     */
    public static void putFourEntries(int value, CountryDataProvider$1 map, String key, int value1, String key1, int value2, String key2, int value3, String key3) {
        map.put(key, value);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
    }

    /**
     * Wraps code, message and detail in a UiError and reports it through onError.
     */
    public static void notifyUiError(int code, String message, String detail, IUiListener listener) {
        listener.onError(new UiError(code, message, detail));
    }

    /**
     * The text is read from activity, the toast is shown in context, and duration is passed to
     * Toast unchanged.
     */
    public static void showToastFromResource(MessageDetailActivity activity, int resId, MessageDetailActivity context, int duration) {
        Toast.makeText(context, activity.getString(resId), duration).show();
    }

    /**
     * Always throws, whatever value is.
     */
    public static void throwCastFailure(Object value) {
        throw new ClassCastException();
    }

    /**
     * Encodes data as UTF-8 and then Base64 with the given android.util.Base64 flags, appends it
     * to builder, and then appends the builder's whole content to buffer.
     */
    public static void appendBase64Utf8(String data, int flags, StringBuilder builder, StringBuffer buffer) {
        builder.append(Base64.encodeToString(Util.getBytesUTF8(data), flags));
        buffer.append(builder.toString());
    }

    /**
     * Attaches a Bundle with value under source to message, then sends msg through handler; the
     * data travels only if message and msg are the same object.
     */
    public static void sendMessageWithData(String source, String value, Message message,
                                           Handler handler, Message msg) {
        Bundle bundle = new Bundle();
        bundle.putString(source, value);
        message.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Appends the number and suffix, then shows everything the builder holds; for example an empty
     * builder, 5 and "%" show "5%".
     */
    public static void appendIntAndShow(StringBuilder builder, int number, String suffix, TextView view) {
        builder.append(number);
        builder.append(suffix);
        view.setText(builder.toString());
    }

}
