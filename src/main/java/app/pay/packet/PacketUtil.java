/*
 * Builds, encrypts, sends and decodes request packets for a payment service, and reads
 * length-prefixed fields from a Parcel in the safe-parcel layout. sendPacket casts this to
 * ActivityClickListener and uses its type to choose the request head and body. It wraps a fresh
 * session key with an RSA public key, encrypts the body (gzipped when possible) under that key,
 * frames the three parts with five-digit decimal lengths and hands them to PacketSender. The reply
 * is split the same way, then decrypted and decompressed when its msp-gzip header says so, and a
 * public_key in the reply head can trigger one resend. The static Parcel readers get each field's
 * size from readSize, directly or through checkExactSize, and leave the data position at the
 * field's end so the next header is read in step.
 */
package app.pay.packet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.text.TextUtils;

import app.audio.StringUtils2;
import app.pay.config.AlipayConfig;
import app.pay.context.PayContext;
import app.codec.Base64;
import app.pay.device.DeviceInfo;
import app.pay.global.GlobalContext;
import app.pay.keys.ServerKeys;
import app.pay.net.HttpPacket;
import app.pay.net.PacketSender;
import app.pay.request.ActivityClickListener;
import app.pay.tid.TidInfo;
import app.settings.AppHelper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply buildSignParams, and sendPacket also needs the instance to be an
 * ActivityClickListener, because it casts this to read the request type.
 */
public abstract class PacketUtil {

    /**
     * 跳过本段
     */
    public static void skipField(int header, Parcel parcel) {
        // Moves past the field body without decoding it; readSize itself consumes one more int
        // when the header carries the extended-size marker.
        int size = readSize(header, parcel);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Reads the header int and its size, requires the header's low 16 bits to equal 20293, and
     * returns the position where the object ends; callers pass that value to ensureAtEnd after
     * reading the fields. For example, size 40 with the position then at 12 returns 52.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != 20293)
            throw new SafeParcelReader.ParseException(new StringBuilder("Expected object header. Got 0x").append(Integer.toHexString(header)).toString(), parcel);
        int end = size + start;
        // end < start catches int overflow of size + start, such as a negative extended size; end
        // past dataSize means the size claims more bytes than the parcel holds.
        if ((end < start) || (end > parcel.dataSize()))
            throw new SafeParcelReader.ParseException(new StringBuilder(54).append("Size read is invalid start=").append(start).append(" end=").append(end).toString(), parcel);
        return end;
    }

    /**
     * Used by the fixed-width readers: the size must equal the primitive's width, which is 4 for
     * int, float and boolean and 8 for long and double, or a ParseException reports the size in
     * decimal and hex.
     */
    private static void checkExactSize(Parcel parcel, int header, int expected) {
        int size = readSize(header, parcel);
        if (size != expected) {
            String hex = Integer.toHexString(size);
            StringBuilder builder = new StringBuilder(hex.length() + 46).append("Expected size ").append(expected).append(" got ").append(size);
            throw new SafeParcelReader.ParseException(android.support.mdroid.cache.CacheDirectoryUtils.buildPath(builder, " (0x", hex, ")"), parcel);
        }
    }

    /**
     * Same check as checkExactSize but for a size already read, so the nullable readers can test
     * for zero first without calling readSize twice, which could consume a second int.
     */
    private static void checkSizeValue(Parcel parcel, int size, int expected) {
        if (size != expected) {
            String hex = Integer.toHexString(size);
            StringBuilder builder = new StringBuilder(hex.length() + 46).append("Expected size ").append(expected).append(" got ").append(size);
            throw new SafeParcelReader.ParseException(android.support.mdroid.cache.CacheDirectoryUtils.buildPath(builder, " (0x", hex, ")"), parcel);
        }
    }


    /**
     * @param packetName mspl 入参
     */
    public Pair<String, String> sendPacket(PayContext payOrder, Context context, String externalInfo,
                                               String packetName,
                                               boolean allowRetry) throws JSONException {
        AppHelper.logPair("mspl", "Packet: ".concat(packetName));
        // One key per call, used both for the RSA-wrapped key part and for 3DES on the request and
        // response bodies, so the same value must reach decrypt3DES below; a resend makes its own
        // key.
        String sessionKey = EpubUtils.generateKey(24);
        // Throws ClassCastException for any subclass that is not an ActivityClickListener.
        ActivityClickListener request = (ActivityClickListener) this;
        int type = request.type;
        String requestHead;
        // Type 2 builds a log request head. Every other type builds the cashier head with the
        // device model and namespace, using api_version 5.0.0 for type 1 and 4.9.0 otherwise.
        switch (type) {
            case 2: {
                HashMap<String, Object> header = new HashMap<>();
                header.put("api_name", "/sdk/log");
                header.put("api_version", "1.0.0");
                HashMap<String, Object> params = new HashMap<>();
                params.put("log_v", "1.0");
                requestHead = request.buildRequestBody(payOrder, header, params);
                break;
            }
            default: {
                HashMap<String, Object> header = new HashMap<>();
                header.put("device", Build.MODEL);
                header.put("namespace", "com.alipay.mobilecashier");
                header.put("api_name", "com.alipay.mcpay");
                switch (type) {
                    case 1:
                        header.put("api_version", "5.0.0");
                        break;
                    default:
                        header.put("api_version", "4.9.0");
                        break;
                }
                requestHead = request.buildRequestBody(payOrder, header, new HashMap<String, Object>());
                break;
            }
        }

        JSONObject actionObj;
        // Types 0 and 1 add an action object to the body, while types 2 and 3 add none. The
        // default label shares case 0, so any other type is treated like type 0 here.
        switch (type) {
            default:
            case 0:
                actionObj = PacketUtil.buildActionJson("cashier", "main");
                break;
            case 1:
                actionObj = PacketUtil.buildActionJson("sdkConfig", "obtain");
                break;
            case 2:
                actionObj = null;
                break;
            case 3:
                actionObj = null;
                break;
        }

        // For types 2 and 3 the body is externalInfo sent unchanged; every other type replaces it
        // with the JSON object built below.
        String requestBody = externalInfo;
        switch (type) {
            case 2:
            case 3:
                break;
            default: {
                //构建 body
                GlobalContext globalContext = GlobalContext.getInstance();
                TidInfo tidInfo = TidInfo.load((Context) globalContext.context);
                JSONObject extraObject = new JSONObject();
                JSONObject bodyObject = new JSONObject();
                try {
                    // Copies the keys of extraObject, which is empty here, and of the action
                    // object into bodyObject, skipping null sources; for type 0 this gives
                    // {"action":{"type":"cashier","method":"main"}}.
                    JSONObject[] sources = new JSONObject[2];
                    sources[0] = extraObject;
                    sources[1] = actionObj;
                    for (JSONObject source : sources) {
                        if (source != null) {
                            Iterator iterator = source.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                bodyObject.put(key, source.get(key));
                            }
                        }
                    }
                } catch (JSONException e1) {
                    // A JSON error while merging is only logged, and the body goes on with
                    // whatever keys were already copied.
                    AppHelper.logThrowable(e1);
                }
                // All the puts below share one try, so the first failure leaves the later fields
                // out; the error is reported and logged, and the partial body is still sent.
                try {
                    bodyObject.put("external_info", externalInfo);
                    bodyObject.put("tid", tidInfo.tid);
                    DeviceInfo deviceInfo;
                    // Creates the shared DeviceInfo instance on first use, under the class lock,
                    // so concurrent callers get one instance.
                    synchronized (DeviceInfo.class) {
                        if (DeviceInfo.instance == null) {
                            DeviceInfo.instance = new DeviceInfo();
                        }
                        deviceInfo = DeviceInfo.instance;
                    }
                    // The third argument is true only for type 1 requests.
                    bodyObject.put("user_agent", deviceInfo.getUserAgent(payOrder, tidInfo, type == 1));
                    bodyObject.put("has_alipay", EpubUtils.hasAlipay(payOrder, (Context) globalContext.context, AlipayConfig.alipayPackages, false));
                    Context appContext = (Context) globalContext.context;
                    boolean hasMspApp = false;
                    // The flag becomes true when the package manager finds the named package;
                    // NameNotFoundException leaves it false.
                    try {
                        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo("com.alipay.android.app", 128);
                        if (packageInfo != null)
                            hasMspApp = true;
                    } catch (PackageManager.NameNotFoundException notFound) {
                    }
                    bodyObject.put("has_msp_app", hasMspApp);
                    bodyObject.put("app_key", "APP_KEY_PLACEHOLDER");
                    bodyObject.put("utdid", globalContext.getUtdid());
                    bodyObject.put("new_client_key", tidInfo.clientKey);
                    bodyObject.put("pa", DeviceInfo.getPa((Context) globalContext.context));
                } catch (Throwable e) {
                    StringUtils2.reportError(payOrder, "biz", "BodyErr", e);
                    AppHelper.logThrowable(e);
                }
                requestBody = bodyObject.toString();
                break;
            }
        }

        // Built once with gzip false only to take the iSr value, which is the second argument to
        // both encrypt3DES and decrypt3DES.
        HashMap signParams = buildSignParams(false, externalInfo);
        String signKey = (String) signParams.get("iSr");
        byte[] headBytes = requestHead.getBytes();
        byte[] bodyBytes = requestBody.getBytes();
        boolean gzipEnabled = false;
        // If compression throws, the uncompressed body is sent and gzipEnabled stays false, and
        // the headers built later report that.
        try {
            byte[] compressed = gzipCompress(bodyBytes);
            gzipEnabled = true;
            bodyBytes = compressed;
        } catch (Exception ignored) {
        }

        String publicKeyText = ServerKeys.publicKey;
        byte[] encryptedKey = null;

        ByteArrayOutputStream keyOutput = null;
        try {
            //rsa加密的key
            byte[] keyBytes = Base64.decodeBase64(publicKeyText);
            // ServerKeys.publicKey holds a Base64 X.509 key. The session key's UTF-8 bytes are
            // encrypted with RSA and PKCS#1 padding in encrypt mode.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(1, publicKey);
            byte[] plainKey = sessionKey.getBytes("UTF-8");
            int blockSize = cipher.getBlockSize();
            keyOutput = new ByteArrayOutputStream();
            // Encrypts the key in chunks of at most getBlockSize bytes and joins each doFinal
            // output. If the block size were 16, a 24-byte key would go as chunks of 16 and 8.
            for (int offset = 0; offset < plainKey.length; offset += blockSize) {
                int remaining = plainKey.length - offset;
                keyOutput.write(cipher.doFinal(plainKey, offset, remaining < blockSize ? remaining : blockSize));
            }
            encryptedKey = keyOutput.toByteArray();
        } catch (Exception e) {
            // Any failure while wrapping the key is logged and then aborts the request with a
            // RuntimeException.
            AppHelper.logThrowable(e);
            throw new RuntimeException(e);
        } finally {
            if (keyOutput != null)
                try {
                    keyOutput.close();
                } catch (IOException e) {
                    AppHelper.logThrowable(e);
                }
        }

        //拼接请求数据 格式: 每段为 5 位长度 + 数据
        byte[][] allByteArray = new byte[][]{headBytes, encryptedKey, StatusBarUtils.encrypt3DES(sessionKey, signKey, bodyBytes)};
        byte[] packetBytes = null;

        ByteArrayOutputStream packetOutput = null;
        DataOutputStream dataOutput = null;
        try {
            packetOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(packetOutput);
            // Writes the head, the RSA-wrapped key and the 3DES body in that order, each after its
            // length as five ASCII digits, so a 123-byte head goes as 00123 followed by its bytes.
            // Each part must stay under 100000 bytes for the prefix to stay five digits.
            for (int index = 0; index < 3; index++) {
                byte[] part = allByteArray[index];
                int length = part.length;
                Locale locale = Locale.getDefault();
                dataOutput.write(String.format(locale, "%05d", new Object[]{Integer.valueOf(length)}).getBytes());
                dataOutput.write(part);
            }
            dataOutput.flush();
            packetBytes = packetOutput.toByteArray();
        } catch (Exception e) {
            // A write failure is only logged, which leaves packetBytes null when it is passed to
            // HttpPacket.
            AppHelper.logThrowable(e);
        } finally {
            if (packetOutput != null) {
                try {
                    packetOutput.close();
                } catch (Exception ignored) {
                }
            }
            if (dataOutput != null)
                try {
                    dataOutput.close();
                } catch (Exception ignored) {
                }
        }

        // Built again, this time with the real gzip flag, and this map becomes the request's HTTP
        // headers.
        HashMap headers = buildSignParams(gzipEnabled, externalInfo);
        HttpPacket requestPacket = new HttpPacket(packetName, headers, packetBytes);

        HttpPacket response = PacketSender.send(context, requestPacket);

        if (response == null)
            throw new RuntimeException("Response is null.");

        // The reply body is treated as compressed only when the msp-gzip header is present and
        // reads true.
        boolean isGzip = isGzipEnabled(response);
        byte[] bytes = response.body;
        String responseKey = (String) signParams.get("iSr");
        String rspHead = null;
        String rspBody = null;
        ByteArrayInputStream input = null;
        // Parses the reply with the request's framing: five digits for the head length, the head
        // as plain text, five more digits, then the body. The body is decrypted with the same
        // session key and iSr value and gunzipped if flagged. A body length of 0 leaves rspBody
        // null.
        try {
            input = new ByteArrayInputStream(bytes);
            byte[] bArr = new byte[5];
            input.read(bArr);
            bArr = new byte[Integer.parseInt(new String(bArr))];
            input.read(bArr);
            rspHead = new String(bArr);
            bArr = new byte[5];
            input.read(bArr);
            int rspSize = Integer.parseInt(new String(bArr));
            if (rspSize > 0) {
                bArr = new byte[rspSize];
                input.read(bArr);
                bArr = StatusBarUtils.decrypt3DES(sessionKey, responseKey, bArr);
                if (isGzip) {
                    bArr = gzipDecompress(bArr);
                }
                rspBody = new String(bArr);
            }
        } catch (Exception e2) {
            // Parse, decrypt and decompress errors are only logged, and whatever head or body was
            // already read is kept.
            AppHelper.logThrowable(e2);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }

        Pair<String, String> result;
        // A null result means neither the head nor the body could be read.
        if (rspHead == null && rspBody == null) {
            result = null;
        } else {
            result = new Pair<>(rspHead, rspBody);
        }
        if (result != null) {
            String head = result.first;
            boolean needRetry = false;
            // A head shaped like {"data":{"params":{"public_key":...}}} with a non-empty key makes
            // the key get saved through DeviceInfo.savePublicKey and marks the request for a
            // resend.
            if (!TextUtils.isEmpty(head)) {
                try {
                    JSONObject dataObject = new JSONObject(head);
                    dataObject = dataObject.getJSONObject("data");
                    if (dataObject.has("params")) {
                        String newPublicKey = dataObject.getJSONObject("params").optString("public_key", null);
                        if (!TextUtils.isEmpty(newPublicKey)) {
                            DeviceInfo.savePublicKey(newPublicKey);
                            needRetry = true;
                        }
                    }
                } catch (JSONException e3) {
                    AppHelper.logThrowable(e3);
                }
            }
            // The resend passes allowRetry false, so at most one extra request happens. When a
            // resend is not allowed, the first reply is returned as it is.
            if (needRetry) {
                if (!allowRetry) {
                    return result;
                }
                result = sendPacket(payOrder, context, externalInfo, packetName, false);
            }
        }
        return result;
    }

    /**
     * Wraps type and method as {"action":{"type":...,"method":...}}, the shape merged into the
     * request body.
     */
    public static JSONObject buildActionJson(String type, String method) throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject action = new JSONObject();
        action.put("type", type);
        action.put("method", method);
        root.put("action", action);
        return root;
    }

    /**
     * Joins every msp-gzip header value with commas and parses the result with Boolean.valueOf. A
     * null map, a missing header or any text other than true (in any case) gives false, and so do
     * two values such as true,true.
     */
    public static boolean isGzipEnabled(HttpPacket packet) {
        Map headers = packet.headers;
        String str = null;
        if (headers != null) {
            List values = (List) headers.get("msp-gzip");
            if (values != null)
                str = TextUtils.join(",", (Iterable) values);
        }
        return Boolean.valueOf(str);
    }

    /**
     * Copies the input through a GZIPOutputStream in 4096-byte reads. finish must run before
     * toByteArray so the gzip trailer is in the returned bytes.
     */
    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayInputStream input = null;
        GZIPOutputStream gzipOutput = null;
        ByteArrayOutputStream output = null;
        try {
            input = new ByteArrayInputStream(data);
            output = new ByteArrayOutputStream();
            gzipOutput = new GZIPOutputStream(output);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = input.read(buffer);
                if (read == -1)
                    break;
                gzipOutput.write(buffer, 0, read);
            }
            gzipOutput.flush();
            gzipOutput.finish();
            return output.toByteArray();
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            if (output != null)
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            if (gzipOutput != null)
                try {
                    gzipOutput.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * gzip 解压
     */
    public static byte[] gzipDecompress(byte[] data) throws IOException {
        GZIPInputStream gzipInput = null;
        ByteArrayOutputStream output = null;
        ByteArrayInputStream input = null;
        try {
            input = new ByteArrayInputStream(data);
            gzipInput = new GZIPInputStream(input);
            byte[] buffer = new byte[4096];
            output = new ByteArrayOutputStream();
            while (true) {
                int read = gzipInput.read(buffer, 0, buffer.length);
                if (read == -1)
                    break;
                output.write(buffer, 0, read);
            }
            output.flush();
            return output.toByteArray();
        } finally {
            if (gzipInput != null)
                try {
                    gzipInput.close();
                } catch (Exception ignored) {
                }
            if (output != null)
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            if (input != null)
                try {
                    input.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * A zero size means the value was written as null. Otherwise the field holds the unscaled
     * value as a byte array followed by an int scale, so bytes {0x04, 0xD2} with scale 2 give
     * 12.34.
     */
    public static BigDecimal readBigDecimal(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        byte[] unscaled = parcel.createByteArray();
        int scale = parcel.readInt();
        // Seeking to start + size keeps the next header aligned even if the field holds bytes
        // beyond what was read.
        parcel.setDataPosition(start + size);
        return new BigDecimal(new BigInteger(unscaled), scale);
    }

    /**
     * Same rule as the other object readers: zero size gives null, and the seek afterwards aligns
     * the position however far readBundle advanced.
     */
    public static Bundle readBundle(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return bundle;
    }


    public static byte[] readByteArray(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        byte[] bytes = parcel.createByteArray();
        parcel.setDataPosition(start + size);
        return bytes;
    }

    /**
     * The creator reads from the current position; the later seek skips any bytes the creator did
     * not consume.
     */
    public static Parcelable readParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(size + start);
        return parcelable;
    }

    public static String readString(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        String str = parcel.readString();
        parcel.setDataPosition(size + start);
        return str;
    }

    /**
     * Zero size gives null; otherwise the typed array is built with the creator, and the position
     * is then set to the field's end.
     */
    public static Object[] readTypedArray(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        Object[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(size + start);
        return array;
    }

    /**
     * Same as readTypedArray, but the elements are returned as an ArrayList.
     */
    public static ArrayList readTypedList(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        ArrayList list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(size + start);
        return list;
    }

    /**
     * Called after the last field with the value from readObjectHeader; a mismatch means the
     * fields read did not end exactly at the object's declared end.
     */
    public static void ensureAtEnd(int end, Parcel parcel) {
        if (parcel.dataPosition() != end)
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    /**
     * A boolean is stored as a 4-byte int, and any non-zero value reads as true.
     */
    public static boolean readBoolean(int header, Parcel parcel) {
        checkExactSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static double readDouble(int header, Parcel parcel) {
        checkExactSize(parcel, header, 8);
        return parcel.readDouble();
    }

    /**
     * The nullable readers treat size 0 as null, then require the exact width through
     * checkSizeValue, reusing the size already read.
     */
    public static Double readDoubleObject(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        if (size == 0)
            return null;
        checkSizeValue(parcel, size, 8);
        return Double.valueOf(parcel.readDouble());
    }

    public static float readFloat(int header, Parcel parcel) {
        checkExactSize(parcel, header, 4);
        return parcel.readFloat();
    }

    public static Float readFloatObject(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        if (size == 0)
            return null;
        checkSizeValue(parcel, size, 4);
        return Float.valueOf(parcel.readFloat());
    }

    /**
     * Zero size gives null; otherwise the binder is read and the position is moved to the field's
     * end.
     */
    public static IBinder readBinder(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        IBinder binder = parcel.readStrongBinder();
        parcel.setDataPosition(size + start);
        return binder;
    }

    public static int readInt(int header, Parcel parcel) {
        checkExactSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static Integer readIntegerObject(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        if (size == 0)
            return null;
        checkSizeValue(parcel, size, 4);
        return Integer.valueOf(parcel.readInt());
    }

    public static long readLong(int header, Parcel parcel) {
        checkExactSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static Long readLongObject(int header, Parcel parcel) {
        int size = readSize(header, parcel);
        if (size == 0)
            return null;
        checkSizeValue(parcel, size, 8);
        return Long.valueOf(parcel.readLong());
    }

    /**
     * The header's upper 16 bits normally hold the size. When they are all ones, the real size
     * follows as the next int, and this call consumes it. Header 0x00080002 gives 8 with nothing
     * read, while header 0xFFFF0002 reads the size from the parcel.
     */
    public static int readSize(int header, Parcel parcel) {
        if ((header & 0xFFFF0000) != -65536)
            return header >> 16 & 0xFFFF;
        return parcel.readInt();
    }


    /**
     * Copies the header map into a data object, nests the params map under its params key and
     * returns {"data":{...,"params":{...}}}; sendPacket reads the same data.params path from a
     * reply head.
     */
    public String buildRequestBody(PayContext payContext, HashMap<String, Object> map, HashMap<String, Object> params) throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject dataObject = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            dataObject.put(entry.getKey(), entry.getValue());
        }
        JSONObject paramsObject = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            paramsObject.put(entry.getKey(), entry.getValue());
        }
        dataObject.put("params", paramsObject);
        root.put("data", dataObject);
        return root.toString();
    }

    /**
     * sendPacket takes the iSr entry from the map built with isGzip false, and sends the map built
     * with the real gzip flag as the HTTP headers.
     */
    public abstract HashMap buildSignParams(boolean isGzip, String external);
}
