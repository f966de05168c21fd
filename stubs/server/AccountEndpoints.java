// Stand-in for the app's API server (not available): sign-in, registration, passwords, XMPP account info, version check.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Return codes are the ones the callers check: the check-code callers read 1 (failed), 2/101 (phone
 * not registered), 3 (a code is still valid, with rest_second), 201 (already registered);
 * quick login, password reset and password change read 202 (wrong code); RegisterActivity reads 2
 * (wrong code); the password login shows its refusal for any code but 0.
 */
final class AccountEndpoints {

    /** The SMS gateway stand-in: one line per code sent, "phone&lt;TAB&gt;captcha_type&lt;TAB&gt;code". */
    static final Path OUTBOX = ApiServer.DIR.resolve("sms-outbox.txt");
    /** A new code for the same phone is sent only after this wait (the screens count down 120 s). */
    static final int RESEND_SECONDS = 120;
    static final int VALID_SECONDS = 600;

    private static final class Code {
        final String code;
        final long sentAt = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    private static final Map<String, Code> codes = new HashMap<>();

    private AccountEndpoints() {
    }

    static void register(Routes r) {
        r.key("url.killer.visitor.login", AccountEndpoints::visitorLogin).open();
        r.key("url.killer.all.get.checkcode", AccountEndpoints::sendCheckCode).open();
        r.key("url.killer.register_getcode", AccountEndpoints::registerGetCode).open();
        r.key("url.killer.isfirst_register", AccountEndpoints::isFirstRegister).open();
        r.key("url.killer.register_checkcode", AccountEndpoints::register).open();
        r.key("url.killer.quick.login", AccountEndpoints::quickLogin).open();
        r.key("url.killer.login", AccountEndpoints::login).open();
        r.key("url.killer.login.forget_password", AccountEndpoints::forgetPassword).open();
        r.key("url.killer.version.update", AccountEndpoints::versionUpdate).open();
        // the sign-in services of other companies can't be reached from here: their sign-ins refuse
        r.key("url.killer.third_login", request -> Answer.refuse(1, "third-party sign-in is not available")).open();
        r.key("url.killer.login.nanfang", request -> Answer.refuse(1, "the NanFang account service is not available")).open();
        r.key("url.killer.bind.nanfang", request -> Answer.refuse(1, "the NanFang account service is not available")).open();
        r.key("url.killer.build.phone", AccountEndpoints::bindPhone);
        r.key("url.killer.update.password", AccountEndpoints::updatePassword);
        r.key("url.killer.register_set_personinfo", AccountEndpoints::setPersonInfo);
        r.key("url.killer.register_set_logo_upload", AccountEndpoints::uploadLogo);
        r.key("url.killer.getxmpp_info", AccountEndpoints::xmppInfo);
    }

    /** A new visitor with its own session (SplashActivity.checkLogin, LoginActivity). */
    static Answer visitorLogin(Request request) {
        State.User visitor = State.get().newUser(true);
        return Answer.ok(signedIn(request, visitor));
    }

    /** The status the sign-in callers read: session, user_id, unification_id. */
    static JsonObject signedIn(Request request, State.User user) {
        String session = State.get().openSession(user);
        user.terminals.put(request.str("terminal_serial"), request.str("terminal_type"));
        XmppServer.resources.put(session, "android_device:" + request.str("terminal_serial"));
        JsonObject status = new JsonObject();
        status.addProperty("session", session);
        status.addProperty("user_id", user.id);
        status.addProperty("unification_id", user.unificationId());
        status.addProperty("phone_number", user.phone);
        return status;
    }

    /** The code for a phone of the captcha types QUICK_LOGIN, REGISTER, RETRIEVE_PASSWORD, MODIFY_PASSWORD, BIND_PHONE. */
    static Answer sendCheckCode(Request request) throws IOException {
        String phone = request.str("phone_number");
        String type = request.str("captcha_type");
        if (!isPhone(phone)) {
            return Answer.refuse(1, "not a mobile phone number");
        }
        State.User account = State.get().findAccount(phone);
        if (type.equals("REGISTER") && account != null) {
            return Answer.refuse(201, "this phone number is already registered");
        }
        if (type.equals("RETRIEVE_PASSWORD") && account == null) {
            return Answer.refuse(2, "this phone number is not registered");
        }
        if (type.equals("MODIFY_PASSWORD") && account == null) {
            return Answer.refuse(1, "this phone number is not registered");
        }
        int rest = restSeconds(phone);
        JsonObject status = new JsonObject();
        if (rest > 0) {
            status.addProperty("rest_second", String.valueOf(rest));
            return Answer.code(3, status);
        }
        send(phone, type);
        status.addProperty("rest_second", String.valueOf(RESEND_SECONDS));
        // the code goes out by SMS only (the outbox); the screens fill their field with this value
        status.addProperty("code", "");
        return Answer.ok(status);
    }

    /** The code for binding a phone (RegisterDialog); its caller reads status as the code or the seconds left. */
    static Answer registerGetCode(Request request) throws IOException {
        String phone = request.str("phone_number");
        if (!isPhone(phone)) {
            return Answer.refuse(1, "not a mobile phone number");
        }
        int rest = restSeconds(phone);
        if (rest > 0) {
            return Answer.code(3, String.valueOf(rest));
        }
        send(phone, "BIND_PHONE");
        return Answer.ok("");
    }

    /** RegisterDialog sends the phone as user_id: 0 when it is free, 1 when it is registered. */
    static Answer isFirstRegister(Request request) {
        if (State.get().findAccount(request.str("user_id")) != null) {
            return Answer.refuse(1, "this phone number is already registered");
        }
        return Answer.ok("not registered");
    }

    static Answer register(Request request) {
        String phone = request.str("phone_number");
        String password = request.str("password");
        if (!codeMatches(phone, request.str("check_code"))) {
            return Answer.refuse(2, "the check code does not match");
        }
        if (State.get().findAccount(phone) != null) {
            return Answer.refuse(201, "this phone number is already registered");
        }
        if (!isPassword(password)) {
            return Answer.refuse(3, "the password must be 6 to 16 letters or digits");
        }
        codes.remove(phone);
        State.User user = State.get().newUser(false);
        user.phone = phone;
        user.password = password;
        return Answer.ok(signedIn(request, user));
    }

    /** Phone + SMS code; a phone without an account gets one (it has no password until one is set). */
    static Answer quickLogin(Request request) {
        String phone = request.str("phone_number");
        if (!codeMatches(phone, request.str("check_code"))) {
            return Answer.refuse(202, "the check code does not match");
        }
        codes.remove(phone);
        State.User user = State.get().findAccount(phone);
        if (user == null) {
            user = State.get().newUser(false);
            user.phone = phone;
        }
        return Answer.ok(signedIn(request, user));
    }

    /** Phone number or e-mail address + password (AccountApi.login sends either as phone_number). */
    static Answer login(Request request) {
        State.User user = State.get().findAccount(request.str("phone_number"));
        if (user == null) {
            return Answer.refuse(1, "no account with this phone number or e-mail address");
        }
        if (user.password.isEmpty() || !user.password.equals(request.str("password"))) {
            return Answer.refuse(2, "wrong password");
        }
        return Answer.ok(signedIn(request, user));
    }

    static Answer forgetPassword(Request request) {
        String phone = request.str("phone_number");
        State.User user = State.get().findAccount(phone);
        if (user == null) {
            return Answer.refuse(101, "this phone number is not registered");
        }
        if (!codeMatches(phone, request.str("check_code"))) {
            return Answer.refuse(202, "the check code does not match");
        }
        if (!isPassword(request.str("password"))) {
            return Answer.refuse(1001, "the password must be 6 to 16 letters or digits");
        }
        codes.remove(phone);
        user.password = request.str("password");
        return Answer.ok("the password is reset");
    }

    /** RegisterDialog: the signed-in user (a visitor too) binds a phone and a password with its code. */
    static Answer bindPhone(Request request) {
        String phone = request.str("phone_number");
        State.User owner = State.get().findAccount(phone);
        if (owner != null && owner != request.user) {
            return Answer.refuse(201, "this phone number is already registered");
        }
        if (!codeMatches(phone, request.str("check_code"))) {
            return Answer.refuse(202, "the check code does not match");
        }
        if (!isPassword(request.str("password"))) {
            return Answer.refuse(1001, "the password must be 6 to 16 letters or digits");
        }
        codes.remove(phone);
        request.user.phone = phone;
        request.user.password = request.str("password");
        request.user.visitor = false;
        return Answer.ok("the phone number is bound");
    }

    /** SettingPasswordActivity: the code sent to the account's phone, and the new password. */
    static Answer updatePassword(Request request) {
        State.User user = request.user;
        if (user.visitor || user.phone.isEmpty()) {
            return Answer.refuse(1001, "sign in with a phone number first");
        }
        if (!codeMatches(user.phone, request.str("check_code"))) {
            return Answer.refuse(202, "the check code does not match");
        }
        if (!isPassword(request.str("new_password"))) {
            return Answer.refuse(1001, "the password must be 6 to 16 letters or digits");
        }
        codes.remove(user.phone);
        user.password = request.str("new_password");
        return Answer.ok("the password is changed");
    }

    /** The first profile after registering (RegesiterSettingActivity). */
    static Answer setPersonInfo(Request request) {
        State.User user = request.user;
        user.nickname = request.str("nickname");
        user.gender = request.str("gender");
        user.states = request.str("states");
        user.livein = request.str("livein");
        user.birthday = request.str("birthday");
        user.name = request.str("name");
        user.profileDone = true;
        return Answer.ok("saved");
    }

    /** The avatar picked after registering: a multipart upload with user_id, image_name, image_type and the image. */
    static Answer uploadLogo(Request request) {
        for (Request.Part part : request.parts.values()) {
            if (part.fileName != null && part.bytes.length > 0) {
                String type = part.contentType != null ? part.contentType : "image/png";
                request.user.avatarUrl = ApiServer.BASE_URL + State.get().putFile("avatar/" + request.user.id + ".png", type, part.bytes);
                JsonObject status = new JsonObject();
                status.addProperty("logo_url", request.user.avatarUrl);
                return Answer.ok(status);
            }
        }
        return Answer.refuse(1, "no image in the upload");
    }

    /** The XMPP account of the user; the jid's domain is mapped to this machine by the hosts file. */
    static Answer xmppInfo(Request request) throws IOException, InterruptedException {
        State.User user = request.user;
        if (user.xmppPassword.isEmpty()) {
            user.xmppPassword = State.get().token(8);
            // the account on the XMPP server (Prosody), so that the app's XMPP login succeeds
            XmppServer.register(user.id, ApiServer.XMPP_DOMAIN, user.xmppPassword);
        }
        JsonObject status = new JsonObject();
        status.addProperty("jid", user.jid());
        status.addProperty("password", user.xmppPassword);
        return Answer.ok(status);
    }

    /** The app version the server offers (seed "app"); the callers compare it with their own. */
    static Answer versionUpdate(Request request) {
        JsonObject app = State.get().seed.getAsJsonObject("app");
        JsonObject status = new JsonObject();
        status.addProperty("app_version", app.get("version_name").getAsString());
        status.addProperty("svn_version", app.get("svn_version").getAsString());
        status.addProperty("level", app.get("level").getAsString());
        status.addProperty("platform", app.get("platform").getAsString());
        status.addProperty("size", app.get("size").getAsString());
        status.addProperty("version_desc", app.get("version_desc").getAsString());
        // the package itself is served by whichever area puts it at /files/apk/
        status.addProperty("url", app.has("apk") ? ApiServer.BASE_URL + "/files/apk/" + app.get("apk").getAsString() : "");
        return Answer.ok(status);
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static boolean isPassword(String password) {
        return password.matches("[a-zA-Z0-9]{6,16}");
    }

    private static int restSeconds(String phone) {
        Code last = codes.get(phone);
        if (last == null) {
            return 0;
        }
        long rest = RESEND_SECONDS - (System.currentTimeMillis() - last.sentAt) / 1000;
        return rest > 0 ? (int) rest : 0;
    }

    private static void send(String phone, String type) throws IOException {
        String code = String.format("%06d", State.get().randomInt(1000000));
        codes.put(phone, new Code(code));
        Files.write(OUTBOX, (phone + "\t" + type + "\t" + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static boolean codeMatches(String phone, String code) {
        Code sent = codes.get(phone);
        return sent != null && sent.code.equals(code)
                && System.currentTimeMillis() - sent.sentAt < VALID_SECONDS * 1000L;
    }
}
