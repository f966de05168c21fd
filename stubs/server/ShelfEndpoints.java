// Stand-in for the app's API server (not available): the bookshelf, licences and keys, reading data, notes and reading analysis.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shelf area (jobs J5, J10, J11/J24 server calls, J12, J25). What a user reads (progress,
 * folders, reading events) is kept per user and book; notes are kept per book, so every reader
 * of a passage sees them. Licences follow the user's books in {@link State.User#bought}: a free
 * book gets a "free" licence (and is taken onto the shelf), a paid book not bought gets "samples"
 * up to its sample chapters, a bought one the full licence. Book files are served plain, so
 * book_key is empty; the app's own checks (policy, md5, sale state) do the rest.
 */
final class ShelfEndpoints {

    /** Reading progress of one user in one book (url_killer_upload, foot.pdf.upload). */
    static final class Progress {
        String cfi = "";
        String readProgress = "";
        String pageNumber = "";
        long time;
    }

    /** A note, highlight or ISLI note on a passage of a book. */
    static final class Note {
        String id;
        String userId;
        String bookId;
        String start = "";
        String end = "";
        String source = "";
        String text = "";
        /** "1" a text note, "2" image, "3" voice, "4" video, as AddNoteActivity numbers them; "0" an underline. */
        String type = "1";
        String mediaPath = "";
        String duration = "";
        String shareFlag = "1";
        String isliSourceId = "";
        long time = System.currentTimeMillis();
        final List<JsonObject> replies = new ArrayList<>();
        final Set<String> savedBy = new LinkedHashSet<>();
    }

    static final Map<String, Map<String, Progress>> PROGRESS = new LinkedHashMap<>();
    /** Footprints a user deleted; a book shows again once read again. */
    static final Map<String, Set<String>> HIDDEN = new LinkedHashMap<>();
    static final Map<String, JsonArray> FOLDERS = new LinkedHashMap<>();
    static final Map<String, String> PRIVATE_KEYS = new LinkedHashMap<>();
    /** Reading events (read.behavior) per user: book id, seconds, day. */
    static final Map<String, List<JsonObject>> BEHAVIOUR = new LinkedHashMap<>();
    static final Map<String, Set<String>> SUBSCRIPTIONS = new LinkedHashMap<>();
    static final Map<String, Note> NOTES = new LinkedHashMap<>();

    private ShelfEndpoints() {
    }

    static void register(Routes r) {
        // the free books the seed accounts have taken onto their shelves
        JsonArray shelves = State.get().seed.getAsJsonArray("shelves");
        if (shelves != null) {
            for (JsonElement shelf : shelves) {
                State.User user = State.get().findAccount(shelf.getAsJsonObject().get("phone").getAsString());
                for (JsonElement id : shelf.getAsJsonObject().getAsJsonArray("books")) {
                    user.bought.add(id.getAsString());
                }
            }
        }
        // bookshelf (J5)
        r.key("url.killer.get_foot", ShelfEndpoints::footprints);
        r.key("url.killer.all.delete_foot", ShelfEndpoints::deleteFootprints);
        r.key("url.killer.get_folder", request -> Answer.ok(FOLDERS.getOrDefault(request.user.id, new JsonArray())));
        r.key("url.killer.put_folder", ShelfEndpoints::putFolders);
        r.key("url_killer_upload", ShelfEndpoints::upload);
        r.key("url.killer.foot.pdf.upload", ShelfEndpoints::upload);
        // download and licence (J10)
        r.key("url.killer.get.private.key", request -> Answer.ok(PRIVATE_KEYS.computeIfAbsent(request.user.id, id -> State.get().token(16))));
        r.key("url.killer.get.license", ShelfEndpoints::license);
    }

    private static State.Book book(Request request) {
        return State.get().books.get(request.str("goods_id"));
    }

    private static String now(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static Map<String, Progress> progressOf(State.User user) {
        return PROGRESS.computeIfAbsent(user.id, id -> new LinkedHashMap<>());
    }

    /** The user's bought books and the books the user read, newest reading first. */
    private static Answer footprints(Request request) {
        State.User user = request.user;
        Map<String, Progress> progress = progressOf(user);
        Set<String> hidden = HIDDEN.getOrDefault(user.id, new LinkedHashSet<>());
        List<String> ids = new ArrayList<>(progress.keySet());
        ids.sort((a, b) -> Long.compare(progress.get(b).time, progress.get(a).time));
        for (String id : user.bought) {
            if (!ids.contains(id) && !hidden.contains(id)) {
                ids.add(id);
            }
        }
        int size = Math.max(1, request.integer("page_size", 20));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        JsonArray list = new JsonArray();
        for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()))) {
            State.Book book = State.get().books.get(id);
            if (book == null || book.format.equals("paper")) {
                continue;
            }
            Progress read = progress.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", footprintId(user, id));
            item.addProperty("goods_id", book.id);
            item.addProperty("content_id", book.id);
            item.addProperty("name", book.name);
            item.addProperty("author", book.author);
            item.addProperty("book_type", book.format);
            item.addProperty("cover_image_url", book.coverUrl);
            item.addProperty("describe", book.raw.has("summary") ? book.raw.get("summary").getAsString() : "");
            item.addProperty("price", String.valueOf(book.price));
            item.addProperty("buy_flag", user.bought.contains(id) ? "1" : "0");
            item.addProperty("trial_flag", book.isFree() || book.sampleChapters != 0 ? "0" : "1");
            item.addProperty("takeoff_flag", "0");
            item.addProperty("off_goods_readable", "1");
            item.addProperty("read_policy", book.isFree() ? "free" : "samples");
            item.addProperty("classification", State.get().publishers.get(book.publisherId).categories.getOrDefault(book.categoryId, ""));
            item.addProperty("last_read_cfi", read == null ? "" : read.cfi);
            item.addProperty("last_read_process", read == null ? "" : book.format.equals("pdf") && !read.pageNumber.isEmpty() ? read.pageNumber : read.readProgress);
            item.addProperty("note_number", String.valueOf(notesOf(user.id, id).size()));
            long time = read == null ? System.currentTimeMillis() : read.time;
            item.addProperty("time", now(time));
            item.addProperty("gmt_time", now(time));
            list.add(item);
        }
        return Answer.ok(list);
    }

    private static String footprintId(State.User user, String bookId) {
        return user.id + "-" + bookId;
    }

    private static Answer deleteFootprints(Request request) {
        JsonElement given = request.json.get("footprints");
        if (given == null || !given.isJsonArray()) {
            return Answer.refuse(1, "no footprints given");
        }
        Set<String> hidden = HIDDEN.computeIfAbsent(request.user.id, id -> new LinkedHashSet<>());
        for (JsonElement footprint : given.getAsJsonArray()) {
            String id = footprint.getAsString();
            String prefix = request.user.id + "-";
            if (id.startsWith(prefix)) {
                String bookId = id.substring(prefix.length());
                progressOf(request.user).remove(bookId);
                hidden.add(bookId);
            }
        }
        return Answer.ok("");
    }

    private static Answer putFolders(Request request) {
        JsonElement groups = request.json.get("groups");
        if (groups == null || !groups.isJsonArray()) {
            return Answer.refuse(1, "no folders given");
        }
        FOLDERS.put(request.user.id, groups.getAsJsonArray());
        return Answer.ok("");
    }

    /** Reading progress of an EPUB (cfi, read_progress) or a PDF (page_number, read_progress). */
    private static Answer upload(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        Progress progress = progressOf(request.user).computeIfAbsent(book.id, id -> new Progress());
        if (request.json.has("cfi")) {
            progress.cfi = request.str("cfi");
        }
        if (request.json.has("read_progress")) {
            progress.readProgress = request.str("read_progress");
        }
        if (request.json.has("page_number")) {
            progress.pageNumber = request.str("page_number");
        }
        progress.time = System.currentTimeMillis();
        HIDDEN.getOrDefault(request.user.id, new LinkedHashSet<>()).remove(book.id);
        // the footprint's id, which the shelf keeps for deleting it later
        return Answer.ok(footprintId(request.user, book.id));
    }

    /** The licence the user's books give (a JSON string, whose book_policy is a JSON string again). */
    private static Answer license(Request request) {
        State.Book book = book(request);
        if (book == null || book.bookUrl.isEmpty()) {
            return Answer.refuse(1, "no such e-book");
        }
        State.User user = request.user;
        if (book.isFree()) {
            user.bought.add(book.id);
        }
        boolean full = user.bought.contains(book.id);
        JsonObject policy = new JsonObject();
        policy.addProperty("type", full ? "free" : "samples");
        policy.addProperty("start_point", "0");
        // sections of an EPUB, pages of a PDF: the seed books have one of each per chapter
        policy.addProperty("end_point", String.valueOf(full || book.sampleChapters < 0 ? BookFiles.CHAPTERS.length : book.sampleChapters));
        policy.addProperty("percent", full ? "100" : "0");
        policy.addProperty("start_date", "");
        policy.addProperty("end_date", "");
        policy.addProperty("start_time", "");
        policy.addProperty("end_time", "");
        policy.addProperty("in_free_time", "1");
        JsonObject licence = new JsonObject();
        licence.addProperty("book_id", book.id);
        licence.addProperty("book_key", "");
        licence.addProperty("book_url", book.bookUrl);
        licence.addProperty("book_md5", md5(State.get().files.get(book.bookUrl.substring(book.bookUrl.indexOf("/files/") + 7)).body));
        licence.addProperty("book_policy", Answer.GSON.toJson(policy));
        return Answer.ok(Answer.GSON.toJson(licence));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Note> notesOf(String userId, String bookId) {
        List<Note> list = new ArrayList<>();
        for (Note note : NOTES.values()) {
            if (note.userId.equals(userId) && note.bookId.equals(bookId)) {
                list.add(note);
            }
        }
        return list;
    }
}
