// Stand-in for the app's API server (not available): settings, devices, third-party bindings and feedback.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The endpoints of the settings screens: the devices the user's sessions came from, with a
 * remark each; the third-party accounts bound to the user; the feedback the user sends; and the
 * update package; the targets linked to the seed's ISLI codes and their media. An
 * ISLI code holds its prefix code (the linked work) at characters 6 to 15, as the app reads it.
 */
final class SettingsEndpoints {

    /** A device of a user: the server's id for it and the user's remark. */
    static final class Terminal {
        final String id;
        String desc = "";

        Terminal(String id) {
            this.id = id;
        }
    }

    /** A feedback as kept: its JSON form and the names of the images that came with it. */
    static final class Feedback {
        final String userId;
        final JsonObject form;
        final List<String> images = new ArrayList<>();

        Feedback(String userId, JsonObject form) {
            this.userId = userId;
            this.form = form;
        }
    }

    /** Per user, per terminal serial. */
    static final Map<String, Map<String, Terminal>> TERMINALS = new LinkedHashMap<>();
    /** Per user, per third type (qq, weixin, weibo): the openid bound. */
    static final Map<String, Map<String, String>> BINDINGS = new LinkedHashMap<>();
    static final List<Feedback> FEEDBACK = new ArrayList<>();
    private static int nextTerminal = 1;

    private SettingsEndpoints() {
    }

    static void register(Routes r) {
        // the update package that url.killer.version.update names: a zip with its version stamp
        JsonObject app = State.get().seed.getAsJsonObject("app");
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + app.get("svn_version").getAsString() + "\nversionName="
                    + app.get("version_name").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        State.get().putFile("apk/" + app.get("apk").getAsString(), "application/vnd.android.package-archive", apk.toByteArray());
        r.key("url.killer.device.infos", SettingsEndpoints::devices);
        r.key("url.killer.device.remark", SettingsEndpoints::remark);
        r.key("url.killer.device.delete", SettingsEndpoints::deleteDevice);
        r.key("url.killer.bindmanage.get_third_users", SettingsEndpoints::thirdUsers);
        r.key("url.killer.bindmanage.bind_third_user", SettingsEndpoints::bind);
        r.key("url.killer.bindmanage.unbind_third_user", SettingsEndpoints::unbind);
        r.key("url.killer.new.feedback", SettingsEndpoints::feedback);
        r.key("url.killer.bindmanage.reset_phone", SettingsEndpoints::resetPhone);
        // only reached after a third-party sign-in, which the sign-in stand-ins never complete
        r.key("url.killer.third_login_bindphone", request -> Answer.refuse(1, "third-party sign-in is not available"));
        r.key("url.killer.get.book.islicode.target", SettingsEndpoints::isliTargets);
        r.key("url.killer.islitarget.by.islicode", SettingsEndpoints::isliTargetPage);
        r.key("url.killer.bookreader.goodlist.by.prefixcode", SettingsEndpoints::booksOfPrefix);
        r.key("url.killer.get.pdf.by.islicode", SettingsEndpoints::pdfOfCode);
        r.path("/islicode", SettingsEndpoints::isliPage).open();
        try {
            IsliMedia.make(State.get(), ApiServer.BASE_URL);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's terminals, as the sign-ins recorded them (serial to type), each with an id. */
    private static Map<String, Terminal> terminals(State.User user) {
        Map<String, Terminal> known = TERMINALS.computeIfAbsent(user.id, id -> new LinkedHashMap<>());
        for (String serial : user.terminals.keySet()) {
            known.computeIfAbsent(serial, s -> new Terminal(String.valueOf(nextTerminal++)));
        }
        known.keySet().retainAll(user.terminals.keySet());
        return known;
    }

    static Answer devices(Request request) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Terminal> entry : terminals(request.user).entrySet()) {
            JsonObject device = new JsonObject();
            device.addProperty("terminal_id", entry.getValue().id);
            device.addProperty("terminal_serial", entry.getKey());
            device.addProperty("terminal_type", request.user.terminals.get(entry.getKey()));
            device.addProperty("terminal_desc", entry.getValue().desc);
            list.add(device);
        }
        return Answer.ok(list);
    }

    private static String serialOf(State.User user, String terminalId) {
        for (Map.Entry<String, Terminal> entry : terminals(user).entrySet()) {
            if (entry.getValue().id.equals(terminalId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    static Answer remark(Request request) {
        String serial = serialOf(request.user, request.str("terminal_id"));
        if (serial == null) {
            return Answer.refuse(1, "no such device");
        }
        terminals(request.user).get(serial).desc = request.str("terminal_desc");
        return Answer.ok("");
    }

    static Answer deleteDevice(Request request) {
        String serial = serialOf(request.user, request.str("terminal_id"));
        if (serial == null) {
            return Answer.refuse(1, "no such device");
        }
        request.user.terminals.remove(serial);
        terminals(request.user);
        return Answer.ok("");
    }

    static Answer thirdUsers(Request request) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> bound : BINDINGS.getOrDefault(request.user.id, Map.of()).entrySet()) {
            JsonObject third = new JsonObject();
            third.addProperty("third_type", bound.getKey());
            third.addProperty("third_nickname", bound.getValue());
            third.addProperty("third_logo_url", "");
            list.add(third);
        }
        return Answer.ok(list);
    }

    /** A new phone for the account, proved by the code sent to it (BindingPhoneCallback's codes). */
    static Answer resetPhone(Request request) {
        String phone = request.str("phone_number");
        if (!AccountEndpoints.codeMatches(phone, request.str("check_code"))) {
            return Answer.refuse(2, "the check code does not match");
        }
        State.User holder = State.get().findAccount(phone);
        if (holder != null && holder != request.user) {
            return Answer.refuse(1003, "this phone number is bound to another account");
        }
        request.user.phone = phone;
        return Answer.ok("");
    }

    /** 4003 when the type is bound already, as BindManageCallback reads it. */
    static Answer bind(Request request) {
        String type = request.str("third_type");
        String openId = request.str("openid");
        if (type.isEmpty() || openId.isEmpty() || request.str("access_token").isEmpty()) {
            return Answer.refuse(1, "the third-party sign-in did not complete");
        }
        Map<String, String> bound = BINDINGS.computeIfAbsent(request.user.id, id -> new LinkedHashMap<>());
        if (bound.containsKey(type)) {
            return Answer.refuse(4003, "already bound");
        }
        bound.put(type, openId);
        return Answer.ok("");
    }

    static Answer unbind(Request request) {
        Map<String, String> bound = BINDINGS.getOrDefault(request.user.id, new LinkedHashMap<>());
        if (bound.remove(request.str("third_type")) == null) {
            return Answer.refuse(1, "not bound");
        }
        return Answer.ok("");
    }

    /** The multipart feedback: a JSON part "content" and image parts under the same name. */
    static Answer feedback(Request request) {
        String form = request.form.getOrDefault("content", "");
        if (!form.trim().startsWith("{")) {
            return Answer.refuse(1, "no feedback");
        }
        JsonObject entity = JsonParser.parseString(form).getAsJsonObject();
        if (!entity.has("string") || entity.get("string").getAsString().trim().isEmpty()) {
            return Answer.refuse(1, "the feedback is empty");
        }
        Feedback kept = new Feedback(request.user.id, entity);
        for (Request.Part part : request.parts.values()) {
            if (part.fileName != null) {
                String name = "feedback/" + (FEEDBACK.size() + 1) + "/" + part.fileName;
                State.get().putFile(name, part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes);
                kept.images.add(name);
            }
        }
        FEEDBACK.add(kept);
        return Answer.ok(0);
    }

    private static JsonObject isliCode(String code) {
        for (JsonElement c : State.get().seed.getAsJsonObject("isli").getAsJsonArray("codes")) {
            if (c.getAsJsonObject().get("code").getAsString().equals(code)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** One target as a version entry: the fields NoteJsonParser reads, with the URL of its media. */
    private static JsonObject version(JsonObject target) {
        JsonObject version = new JsonObject();
        version.addProperty("version_code", "1");
        version.addProperty("version_name", "1");
        version.addProperty("target_id", target.get("id").getAsString());
        version.addProperty("target_type", target.get("type").getAsString());
        version.addProperty("target_name", target.get("name").getAsString());
        version.addProperty("target_content", target.has("content") ? target.get("content").getAsString() : "");
        version.addProperty("target_source_content", target.has("text") ? target.get("text").getAsString() : "");
        version.addProperty("h5_url", target.has("h5") ? target.get("h5").getAsString() : "");
        version.addProperty("m3u8_path", target.has("m3u8") ? target.get("m3u8").getAsString() : "");
        version.addProperty("m3u8_video_size", target.has("m3u8_size") ? target.get("m3u8_size").getAsString() : "");
        version.addProperty("target_duration", target.has("duration") ? target.get("duration").getAsString() : "");
        version.addProperty("file_size_byte", target.get("size").getAsString());
        version.addProperty("target_cover_image", "");
        version.addProperty("user_id", "");
        version.addProperty("can_del_flag", "0");
        return version;
    }

    /** The targets of a code of the type asked (a number), or of every type. */
    private static List<JsonObject> targets(JsonObject code, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : code.getAsJsonArray("targets")) {
            if (!type.matches("\\d+") || t.getAsJsonObject().get("type").getAsString().equals(type)) {
                list.add(version(t.getAsJsonObject()));
            }
        }
        return list;
    }

    private static void putBook(JsonObject into, State.Book book, String authorKey) {
        into.addProperty("goods_id", book.id);
        into.addProperty("book_name", book.name);
        into.addProperty(authorKey, book.author);
        into.addProperty("book_cover", book.coverUrl);
    }

    /** The code's work and its targets, each with its versions (parseIsliTargets, ShowIsliService). */
    static Answer isliTargets(Request request) {
        JsonObject code = isliCode(request.str("isli_code"));
        if (code == null) {
            return Answer.refuse(1, "no targets are linked to this code");
        }
        State.Book book = State.get().books.get(code.get("book").getAsString());
        JsonObject status = new JsonObject();
        status.addProperty("prefix_code", code.get("code").getAsString().substring(6, 16));
        putBook(status, book, "book_auth");
        status.addProperty("book_type", book.format);
        JsonArray info = new JsonArray();
        JsonObject target = new JsonObject();
        target.addProperty("isli_code", code.get("code").getAsString());
        target.addProperty("source_id", code.get("source_id").getAsString());
        target.addProperty("price", book.isFree() || request.user.bought.contains(book.id) ? "0" : String.valueOf(book.price / 100.0));
        JsonArray versions = new JsonArray();
        targets(code, request.str("target_type")).forEach(versions::add);
        target.add("version_list", versions);
        info.add(target);
        status.add("target_info", info);
        return Answer.ok(status);
    }

    /** A page of a code's targets (QRIsliActivity; page_index counts from 1). */
    static Answer isliTargetPage(Request request) {
        JsonObject code = isliCode(request.str("isli_code"));
        JsonArray page = new JsonArray();
        if (code != null) {
            List<JsonObject> all = targets(code, "all");
            int size = Math.max(1, request.integer("page_size", 10));
            int from = (Math.max(1, request.integer("page_index", 1)) - 1) * size;
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                page.add(all.get(i));
            }
        }
        return Answer.ok(page);
    }

    /** The books of the work a prefix code names (WebViewBrowseActivity's buy button). */
    static Answer booksOfPrefix(Request request) {
        JsonArray books = new JsonArray();
        for (JsonElement c : State.get().seed.getAsJsonObject("isli").getAsJsonArray("codes")) {
            JsonObject code = c.getAsJsonObject();
            if (code.get("code").getAsString().substring(6, 16).equals(request.str("prefix_code"))) {
                for (JsonElement id : code.getAsJsonArray("books")) {
                    State.Book book = State.get().books.get(id.getAsString());
                    JsonObject entry = new JsonObject();
                    putBook(entry, book, "book_author");
                    entry.addProperty("type", ShopEndpoints.type(book));
                    entry.addProperty("book_desc", ShopEndpoints.summary(book));
                    books.add(entry);
                }
                break;
            }
        }
        return Answer.ok(books);
    }

    /** The PDF page a pen's code points at (BleBluetoothService.fetchPdfMark). */
    static Answer pdfOfCode(Request request) {
        JsonObject code = isliCode(request.str("isli_code"));
        if (code == null || !code.has("page")) {
            return Answer.refuse(1, "this code points at no PDF page");
        }
        State.Book book = State.get().books.get(code.get("book").getAsString());
        JsonObject status = new JsonObject();
        putBook(status, book, "book_author");
        status.addProperty("book_id", book.id);
        status.addProperty("book_type", book.format);
        status.addProperty("is_buy", request.user.bought.contains(book.id) ? "1" : "0");
        status.addProperty("is_free", book.isFree() ? "1" : "0");
        status.addProperty("page_number", code.get("page").getAsString());
        status.addProperty("source_id", code.get("source_id").getAsString());
        status.addProperty("source_upload_xml", "");
        return Answer.ok(status);
    }

    /** The gateway's page of a code (ISLITagResult.baseUrl + code + "&clientType=phone"): its work and targets. */
    static Answer isliPage(Request request) {
        String mpr = request.query.getOrDefault("mprCode", "");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(mpr).append("</title><script>function showBuyBotton(){document.getElementById('buy').style.display='block';}</script>")
                .append("</head><body><h1>").append(mpr).append("</h1><ul>");
        for (JsonElement c : State.get().seed.getAsJsonObject("isli").getAsJsonArray("codes")) {
            JsonObject code = c.getAsJsonObject();
            if (code.get("code").getAsString().equals(mpr) || code.get("code").getAsString().substring(6, 16).equals(mpr)) {
                for (JsonElement t : code.getAsJsonArray("targets")) {
                    html.append("<li>").append(t.getAsJsonObject().get("name").getAsString()).append("</li>");
                }
            }
        }
        html.append("</ul><p id=\"buy\" style=\"display:none\">This work can be bought in the app.</p></body></html>");
        return Answer.text(200, "text/html;charset=UTF-8", html.toString());
    }
}
