package com.lorvolin.mprepubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import com.lorvolin.mprepubreader.activity.RechargeActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import app.account.AccountApi;
import http.HttpClient2;

/**
 * Shop job tests start as a new account on the API server stand-in: a fresh phone number signed in
 * with its SMS code (the server's outbox), kept the way the app keeps a quick login. A new
 * account's wallet holds 0.
 */
public final class ShopSession {
    public static final String SERVER = "https://portal-a.example";

    private ShopSession() {
    }

    /** Starts the app after consent and signs in a new account; returns its user id. */
    public static String signInNewAccount() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        JSONObject sent = new JSONObject(post(SERVER + "/killer/all/get/checkcode",
                "{\"phone_number\":\"" + phone + "\",\"captcha_type\":\"QUICK_LOGIN\"}", ""));
        assertTrue(sent.toString(), sent.optInt("return_code") == 0);
        String code = null;
        List<String> outbox = Files.readAllLines(Paths.get("target", "api-server", "sms-outbox.txt"));
        for (String line : outbox) {
            if (line.startsWith(phone + "\t")) {
                code = line.substring(line.lastIndexOf('\t') + 1);
            }
        }
        JSONObject status = new JSONObject(post(SERVER + "/killer/quick/login",
                "{\"phone_number\":\"" + phone + "\",\"check_code\":\"" + code + "\"}", "")).getJSONObject("status");
        AccountApi.saveSession(status.getString("session"), status.getString("user_id"), status.optString("unification_id"));
        LoginInfoEntity login = new LoginInfoEntity();
        login.isLogin = true;
        login.userName = phone;
        login.password = "";
        login.loginType = "4";
        AccountApi.saveLoginInfo(login);
        return status.getString("user_id");
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Idles the main looper until the app's request pool (HttpClient2's) has answered all it was
     * given, so no request outlives the test: one sent after it goes without the session, and its
     * answer (4000) would sign out whoever the next test signed in.
     */
    public static void waitForRequests() throws Exception {
        Field field = HttpClient2.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        waitUntil("the app's requests answered", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A POST to the server outside the app (the SMS step, the payment service's notice). */
    public static String post(String url, String body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType.isEmpty() ? "application/json" : contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The payment service's notice that the order was paid (as Alipay sends it, a form). */
    public static String payNotice(String orderNo, String amount) throws Exception {
        return post(SERVER + "/pay/notify", "out_trade_no=" + orderNo + "&total_amount=" + amount
                + "&trade_status=TRADE_SUCCESS", "application/x-www-form-urlencoded");
    }

    /** The wallet topped up on the recharge screen by this amount's button, paid by the payment service's notice. */
    public static void recharge(int amountButton, String amount) throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView balance = recharge.findViewById(R.id.mili_number);
        waitUntil("the balance", () -> "0.00".contentEquals(balance.getText()));
        recharge.findViewById(amountButton).performClick();
        String before = PayTask.lastOrderInfo();
        recharge.findViewById(R.id.comments).performClick();
        waitUntil("the Alipay stand-in", () -> !Objects.equals(before, PayTask.lastOrderInfo()));
        JSONObject trade = new JSONObject(URLDecoder.decode(
                PayTask.lastOrderInfo().replaceAll(".*biz_content=([^&]*).*", "$1"), StandardCharsets.UTF_8));
        assertEquals("success", payNotice(trade.getString("out_trade_no"), amount));
    }
}
