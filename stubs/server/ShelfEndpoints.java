// Stand-in for the app's API server (not available): the bookshelf, licences and keys, reading data, notes, reading analysis and the reader's dictionaries.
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
import java.util.Objects;
import java.util.Set;

/**
 * The shelf area. What a user reads (progress,
 * folders, reading events) is kept per user and book; notes are kept per book, so every reader
 * of a passage sees them. Licences follow the user's books in {@link State.User#bought}: a free
 * book gets a "free" licence (and is taken onto the shelf), a paid book not bought gets "samples"
 * up to its sample chapters, a bought one the full licence ("free": nothing restricted). Book
 * files are served plain, so book_key is empty; the app's own checks (policy, md5, sale state) do
 * the rest. The reader's dictionaries answer from the seed's small word list.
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
    /** Reading events (read.behavior and progress uploads) per user: book id and time (milliseconds). */
    static final Map<String, List<JsonObject>> BEHAVIOUR = new LinkedHashMap<>();
    /** ISLI targets each user opened through the server (a source's target list): book id, target id, time. */
    static final Map<String, List<JsonObject>> TARGET_VIEWS = new LinkedHashMap<>();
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
        // bookshelf
        r.key("url.killer.get_foot", ShelfEndpoints::footprints);
        r.key("url.killer.all.delete_foot", ShelfEndpoints::deleteFootprints);
        r.key("url.killer.get_folder", request -> Answer.ok(FOLDERS.getOrDefault(request.user.id, new JsonArray())));
        r.key("url.killer.put_folder", ShelfEndpoints::putFolders);
        r.key("url_killer_upload", ShelfEndpoints::upload);
        r.key("url.killer.foot.pdf.upload", ShelfEndpoints::upload);
        // download and licence
        r.key("url.killer.get.private.key", request -> Answer.ok(PRIVATE_KEYS.computeIfAbsent(request.user.id, id -> State.get().token(16))));
        r.key("url.killer.get.license", ShelfEndpoints::license);
        r.key("url.panmedia.reader.chapter.license", ShelfEndpoints::chapterLicense);
        // in the reader
        r.key("url.killer.get.readbook_message", ShelfEndpoints::bookMessage);
        r.key("url.killer.book.mar.git", ShelfEndpoints::isliIntroduction);
        r.key("url.killer.reader.limite.free.count", ShelfEndpoints::readerCounts);
        r.key("url.killer.read.behavior", ShelfEndpoints::behaviour);
        r.key("url.killer.notepush.subscribe", ShelfEndpoints::subscribe);
        r.key("url.killer.get.islisrc", ShelfEndpoints::isliSources);
        r.key("url.killer.isli_list", ShelfEndpoints::isliTargets);
        r.key("url.killer.book.pdf.islisrc", ShelfEndpoints::pdfHotAreas);
        r.key("url.killer.reader.notes.getwithcfi", ShelfEndpoints::notesOnPage);
        r.key("url.killer.reader.notes.getnoteinfowithids", ShelfEndpoints::notesByIds);
        // notes
        r.key("url.killer.reader.addnote", request -> addNote(request, request.json, null));
        r.key("url.killer.upload.note.image", request -> addNote(request, paramJson(request), "2"));
        r.key("url.killer.upload.note.record", request -> addNote(request, paramJson(request), "3"));
        r.key("url_killer_add_isli_text", request -> addIsliTarget(request, "1"));
        r.key("url_killer_add_isli_image", request -> addIsliTarget(request, "2"));
        r.key("url_killer_add_isli_voice", request -> addIsliTarget(request, "3"));
        r.key("url_killer_add_isli_video", request -> addIsliTarget(request, "4"));
        r.key("url.killer.reader.note.update", ShelfEndpoints::updateNote);
        r.key("url.killer.reader.note.mutidelete", request -> deleteNotes(request, request.json.get("note_ids")));
        r.key("url.killer.delete.note", request -> deleteNotes(request, new com.google.gson.JsonPrimitive(request.str("note_id"))));
        r.key("url.killer.delete.isli", ShelfEndpoints::deleteIsliTarget);
        r.key("url.killer.isli.totop.order", request -> book(request) == null ? Answer.refuse(1, "no such book") : Answer.ok(""));
        r.key("url_killer_get_my_note", ShelfEndpoints::myNotes);
        r.key("url_killer_get_note_lists", ShelfEndpoints::bookNotes);
        r.key("url.killer.reader.note.notelistwithtype", ShelfEndpoints::passageNotes);
        r.key("url.killer.reader.isli.gettargets", ShelfEndpoints::isliTargets);
        r.key("url.killer.reader.getreplays", ShelfEndpoints::replies);
        r.key("url.killer.note.replaynote", ShelfEndpoints::reply);
        r.key("url.killer.note.delreplay", ShelfEndpoints::deleteReply);
        r.key("url.kill.get.detail.notes", ShelfEndpoints::sharedNotesOfBook);
        r.key("url.killer.get.note.detail", ShelfEndpoints::noteDetail);
        r.key("url.killer.add.note", request -> saveNote(request, true));
        r.key("url.killer.save.note", request -> saveNote(request, true));
        r.key("url.killer.unsave.note", request -> saveNote(request, false));
        // the outside dictionaries the reader asks (hosts mapped by the frame), from the seed's word list
        r.path("/api/dictionary.php", ShelfEndpoints::englishWord).open();
        r.path("/xhzd/query", ShelfEndpoints::chineseCharacter).open();
        r.path("/cidian/query", ShelfEndpoints::chineseWord).open();
        // reading analysis
        r.key("url.killer.book.reading.analysis.list", ShelfEndpoints::analysisList);
        r.key("url.killer.book.reading.analysis.detail", ShelfEndpoints::analysisDetail);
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
            item.addProperty("describe", ShopEndpoints.summary(book));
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
        // the shelf sends its whole folder list, and, for a book taken out of a folder, that book
        // alone as a group with no books: no folder, so it leaves the list as it is; a folder
        // emptied of its last book comes as a group with no books under its own id, and is gone
        JsonArray folders = new JsonArray();
        JsonArray kept = FOLDERS.getOrDefault(request.user.id, new JsonArray());
        for (JsonElement group : groups.getAsJsonArray()) {
            JsonElement books = group.getAsJsonObject().get("books");
            if (books != null && books.isJsonArray() && books.getAsJsonArray().size() > 0) {
                folders.add(group);
            } else {
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (Objects.equals(kept.get(i).getAsJsonObject().get("id"), group.getAsJsonObject().get("id"))) {
                        kept.remove(i);
                    }
                }
            }
        }
        if (folders.size() > 0) {
            FOLDERS.put(request.user.id, folders);
        }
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
        readingEvent(request.user, book.id, progress.time);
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

    /**
     * One chapter of an EPUB for the chapter preview (chapter_index: the section the CFI names).
     * The same rules as the licence: a free or bought book gives every chapter, a paid one not
     * bought its sample chapters only. The chapter is served as a book of its own (the preview
     * opens it as section 0), plain, so book_key is empty.
     */
    private static Answer chapterLicense(Request request) {
        State.Book book = State.get().books.get(request.str("book_id"));
        if (book == null || !book.format.equals("epub") || book.bookUrl.isEmpty()) {
            return Answer.refuse(1, "no such e-book");
        }
        int chapter;
        try {
            chapter = Integer.parseInt(request.str("chapter_index"));
        } catch (NumberFormatException e) {
            chapter = -1;
        }
        if (chapter < 0 || chapter >= BookFiles.CHAPTERS.length) {
            return Answer.refuse(1, "no such chapter");
        }
        boolean full = book.isFree() || request.user.bought.contains(book.id) || book.sampleChapters < 0;
        if (!full && chapter >= book.sampleChapters) {
            return Answer.refuse(2, "this chapter is not in the sample; buy the book to read it");
        }
        String path;
        try {
            path = State.get().putFile("chapter/" + book.id + "_" + chapter + ".epub", "application/epub+zip", BookFiles.epub(book, chapter));
        } catch (java.io.IOException e) {
            return Answer.refuse(1, "chapter file not made");
        }
        JsonObject licence = new JsonObject();
        licence.addProperty("book_id", book.id);
        licence.addProperty("book_key", "");
        licence.addProperty("book_url", ApiServer.BASE_URL + path);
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

    private static JsonObject paramJson(Request request) {
        try {
            return JsonParser.parseString(request.str("param_json")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    // --- in the reader -------------------------------------------------------------------------

    private static Answer bookMessage(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        JsonObject message = new JsonObject();
        // in yuan, as the detail gives it: the reader shows it as it comes in its buy popup
        message.addProperty("price", ShopEndpoints.money(book.price));
        message.addProperty("fav_flag", "0");
        message.addProperty("buy_flag", request.user.bought.contains(book.id) ? "1" : "0");
        return Answer.ok(message);
    }

    /** The book's ISLI introduction: an HTML page the reader shows in its web view. */
    private static Answer isliIntroduction(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        String summary = ShopEndpoints.summary(book);
        return Answer.ok("<html><body><h3>" + book.name + "</h3><p>" + book.author + "</p><p>" + summary + "</p></body></html>");
    }

    /** How many users read the book and how many bought it. */
    private static Answer readerCounts(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        int readers = 0;
        for (Map<String, Progress> read : PROGRESS.values()) {
            readers += read.containsKey(book.id) ? 1 : 0;
        }
        int buyers = 0;
        for (State.User user : State.get().users.values()) {
            buyers += !book.isFree() && user.bought.contains(book.id) ? 1 : 0;
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("reading_count", String.valueOf(readers));
        counts.addProperty("order_count", String.valueOf(buyers));
        return Answer.ok(counts);
    }

    private static void readingEvent(State.User user, String bookId, long time) {
        JsonObject event = new JsonObject();
        event.addProperty("book_id", bookId);
        event.addProperty("time", time);
        BEHAVIOUR.computeIfAbsent(user.id, id -> new ArrayList<>()).add(event);
    }

    /** Reading events: one per reading time the reader measured (event_metric.values, in milliseconds), dated by it. */
    private static Answer behaviour(Request request) {
        JsonElement metric = request.json.get("event_metric");
        if (metric == null || !metric.isJsonObject() || !State.get().books.containsKey(text(metric.getAsJsonObject(), "book_id"))) {
            return Answer.refuse(1, "no reading event given");
        }
        JsonElement values = metric.getAsJsonObject().get("values");
        int count = values != null && values.isJsonArray() ? values.getAsJsonArray().size() : 0;
        for (int i = 0; i < count; i++) {
            readingEvent(request.user, text(metric.getAsJsonObject(), "book_id"), values.getAsJsonArray().get(i).getAsLong());
        }
        return Answer.ok("");
    }

    /** Note push for a book: sub_type 1 subscribes, 2 ends it. */
    private static Answer subscribe(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        Set<String> books = SUBSCRIPTIONS.computeIfAbsent(request.user.id, id -> new LinkedHashSet<>());
        if (request.str("sub_type").equals("2")) {
            books.remove(book.id);
        } else {
            books.add(book.id);
        }
        return Answer.ok("");
    }

    /** The seed's ISLI sources of a book (isli_sources: book, source id, passage, targets). */
    private static List<JsonObject> seedSources(String bookId) {
        List<JsonObject> sources = new ArrayList<>();
        JsonArray all = State.get().seed.getAsJsonArray("isli_sources");
        if (all != null) {
            for (JsonElement source : all) {
                if (bookId == null || text(source.getAsJsonObject(), "book").equals(bookId)) {
                    sources.add(source.getAsJsonObject());
                }
            }
        }
        // a PDF page's hot area is an ISLI source too, which the PDF reader asks by its id (isli_list)
        JsonArray areas = State.get().seed.getAsJsonArray("pdf_hot_areas");
        if (bookId == null && areas != null) {
            for (JsonElement area : areas) {
                sources.add(area.getAsJsonObject());
            }
        }
        return sources;
    }

    private static Answer isliSources(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        JsonArray sources = new JsonArray();
        for (JsonObject seed : seedSources(book.id)) {
            JsonObject source = new JsonObject();
            source.addProperty("isli_source_id", text(seed, "id"));
            source.addProperty("cfi_start_pos", text(seed, "start"));
            source.addProperty("cfi_end_pos", text(seed, "end"));
            source.addProperty("source_content", text(seed, "text"));
            source.addProperty("source_desc", text(seed, "desc"));
            source.addProperty("editor_name", State.get().publishers.get(book.publisherId).name);
            source.addProperty("editor_logo", text(State.get().publishers.get(book.publisherId).raw, "logo"));
            sources.add(source);
        }
        JsonObject status = new JsonObject();
        status.addProperty("display_type", "1");
        status.add("isli_sources", sources);
        return Answer.ok(status);
    }

    /** ISLI targets added by users (url_killer_add_isli_*), by source id. */
    static final Map<String, List<JsonObject>> ADDED_TARGETS = new LinkedHashMap<>();

    /** A page of the targets of one ISLI source: the seed's, then those users added, in one version. */
    private static Answer isliTargets(Request request) {
        String sourceId = request.str("isli_source_id");
        JsonObject seed = null;
        for (JsonObject source : seedSources(null)) {
            if (text(source, "id").equals(sourceId)) {
                seed = source;
            }
        }
        if (seed == null) {
            return Answer.refuse(1, "no such ISLI source");
        }
        JsonArray targets = new JsonArray();
        int n = 0;
        for (JsonElement target : seed.getAsJsonArray("targets")) {
            JsonObject t = target.getAsJsonObject().deepCopy();
            t.addProperty("target_id", sourceId + "-" + ++n);
            t.addProperty("can_del_flag", "0");
            targets.add(t);
        }
        for (JsonObject added : ADDED_TARGETS.getOrDefault(sourceId, new ArrayList<>())) {
            JsonObject t = added.deepCopy();
            t.addProperty("can_del_flag", text(added, "user_id").equals(request.user.id) ? "1" : "0");
            targets.add(t);
        }
        // a page as asked (the reader's popup asks for one); only the targets handed out count as viewed by this user (reading analysis)
        int size = Math.max(1, request.integer("page_size", 10));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        JsonArray shown = new JsonArray();
        for (int i = from; i < Math.min(from + size, targets.size()); i++) {
            shown.add(targets.get(i));
        }
        for (JsonElement t : shown) {
            JsonObject view = new JsonObject();
            view.addProperty("book_id", text(seed, "book"));
            view.addProperty("target_id", text(t.getAsJsonObject(), "target_id"));
            view.addProperty("time", System.currentTimeMillis());
            TARGET_VIEWS.computeIfAbsent(request.user.id, id -> new ArrayList<>()).add(view);
        }
        JsonObject version = new JsonObject();
        version.addProperty("version_code", "1");
        version.addProperty("version_name", "1.0");
        version.add("targets", shown);
        JsonArray versions = new JsonArray();
        versions.add(version);
        JsonObject status = new JsonObject();
        status.add("versions", versions);
        return Answer.ok(status);
    }

    /** A user's text, image, voice or video added to an ISLI source (param_json, and a file part). */
    private static Answer addIsliTarget(Request request, String type) {
        JsonObject param = request.parts.isEmpty() ? request.json : paramJson(request);
        String sourceId = text(param, "isli_source_id");
        if (seedSources(null).stream().noneMatch(source -> text(source, "id").equals(sourceId))) {
            return Answer.refuse(1, "no such ISLI source");
        }
        JsonObject target = new JsonObject();
        target.addProperty("target_id", "T" + State.get().newId());
        target.addProperty("target_type", type);
        target.addProperty("user_id", request.user.id);
        target.addProperty("user_nickname", request.user.nickname);
        target.addProperty("user_logo_url", request.user.avatarUrl);
        target.addProperty("link_time", now(System.currentTimeMillis()));
        target.addProperty("target_content", type.equals("1") ? text(param, "text_content") : mediaUrl(request, "isli"));
        target.addProperty("target_duration", text(param, type.equals("4") ? "video_duration" : "voice_duration"));
        ADDED_TARGETS.computeIfAbsent(sourceId, id -> new ArrayList<>()).add(target);
        return Answer.ok(text(target, "target_id"));
    }

    private static Answer deleteIsliTarget(Request request) {
        String id = request.str("isli_id");
        for (List<JsonObject> targets : ADDED_TARGETS.values()) {
            for (JsonObject target : targets) {
                if (text(target, "target_id").equals(id)) {
                    if (!text(target, "user_id").equals(request.user.id)) {
                        return Answer.refuse(1, "not your ISLI content");
                    }
                    targets.remove(target);
                    return Answer.ok("");
                }
            }
        }
        return Answer.refuse(1, "no such ISLI content");
    }

    /** The uploaded file of a multipart request, served under /files/; "" when there is none. */
    private static String mediaUrl(Request request, String folder) {
        for (Request.Part part : request.parts.values()) {
            if (part.fileName != null) {
                String name = folder + "/" + State.get().newId() + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                return ApiServer.BASE_URL + State.get().putFile(name, part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes);
            }
        }
        return "";
    }

    /** The seed's hot areas of the PDF pages asked for (pdf_hot_areas: book, page, area XML). */
    private static Answer pdfHotAreas(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        int first = request.integer("page_no_start", 0);
        int last = request.integer("page_no_end", first);
        JsonArray areas = new JsonArray();
        JsonArray all = State.get().seed.getAsJsonArray("pdf_hot_areas");
        if (all != null) {
            for (JsonElement element : all) {
                JsonObject seed = element.getAsJsonObject();
                int page = seed.get("page").getAsInt();
                if (text(seed, "book").equals(book.id) && page >= first && page <= last) {
                    JsonObject area = new JsonObject();
                    area.addProperty("book_id", book.id);
                    area.addProperty("source_id", text(seed, "id"));
                    area.addProperty("isli_code", text(seed, "isli_code"));
                    area.addProperty("page_number", String.valueOf(page));
                    area.addProperty("source_upload_xml", text(seed, "area"));
                    area.addProperty("source_text", text(seed, "text"));
                    area.addProperty("source_desc", text(seed, "desc"));
                    area.addProperty("editor_name", State.get().publishers.get(book.publisherId).name);
                    area.addProperty("total_number", seed.getAsJsonArray("targets") == null ? 0 : seed.getAsJsonArray("targets").size());
                    area.addProperty("verify_number", seed.getAsJsonArray("targets") == null ? 0 : seed.getAsJsonArray("targets").size());
                    area.addProperty("unverify_number", 0);
                    area.addProperty("sync_flag", 1);
                    areas.add(area);
                }
            }
        }
        return Answer.ok(areas);
    }

    // --- notes ---------------------------------------------------------------------------------

    /** Orders CFIs by their steps as numbers ("/4/10" after "/4/2"); other characters compare as text. */
    static int compareCfi(String a, String b) {
        String[] x = a.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        String[] y = b.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }

    /** The notes on a book that overlap the passage from start to end (all users'). */
    private static List<Note> notesOnPassage(String bookId, String start, String end) {
        List<Note> list = new ArrayList<>();
        for (Note note : NOTES.values()) {
            if (note.bookId.equals(bookId) && !note.start.isEmpty()
                    && compareCfi(note.start, end) <= 0 && compareCfi(note.end, start) >= 0) {
                list.add(note);
            }
        }
        return list;
    }

    private static JsonObject noteJson(Note note, State.User viewer) {
        State.User owner = State.get().users.get(note.userId);
        State.Book book = State.get().books.get(note.bookId);
        JsonObject json = new JsonObject();
        json.addProperty("type", "note");
        json.addProperty("note_id", note.id);
        json.addProperty("id", note.id);
        json.addProperty("user_id", note.userId);
        json.addProperty("user_nickname", owner == null ? "" : owner.nickname);
        json.addProperty("user_logo_url", owner == null ? "" : owner.avatarUrl);
        json.addProperty("goods_id", note.bookId);
        json.addProperty("content_id", note.bookId);
        json.addProperty("book_name", book == null ? "" : book.name);
        json.addProperty("book_author", book == null ? "" : book.author);
        json.addProperty("note_type", note.type);
        json.addProperty("note_start_pos", note.start);
        json.addProperty("note_end_pos", note.end);
        json.addProperty("note_source_content", note.source);
        json.addProperty("note_text_content", note.text);
        json.addProperty("note_media_path", note.mediaPath);
        json.addProperty("note_media_duration", note.duration);
        json.addProperty("share_flag", note.shareFlag);
        json.addProperty("favorite_flag", note.savedBy.contains(viewer.id) ? "1" : "0");
        json.addProperty("in_mynote", note.userId.equals(viewer.id) || note.savedBy.contains(viewer.id) ? "1" : "0");
        json.addProperty("reply_comment_number", String.valueOf(note.replies.size()));
        json.addProperty("update_time", now(note.time));
        json.addProperty("fuzzy_time", now(note.time));
        return json;
    }

    private static JsonArray page(List<Note> notes, Request request, int defaultSize) {
        int size = Math.max(1, request.integer("page_size", defaultSize));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        JsonArray list = new JsonArray();
        for (Note note : notes.subList(Math.min(from, notes.size()), Math.min(from + size, notes.size()))) {
            list.add(noteJson(note, request.user));
        }
        return list;
    }

    /** A note from AddNoteActivity (JSON) or with its image or voice (multipart, param_json and a file). */
    private static Answer addNote(Request request, JsonObject param, String mediaType) {
        State.Book book = State.get().books.get(text(param, "goods_id"));
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        Note note = new Note();
        note.id = "N" + State.get().newId();
        note.userId = request.user.id;
        note.bookId = book.id;
        note.start = text(param, "note_start_pos");
        note.end = text(param, "note_end_pos");
        note.source = text(param, "note_source_content");
        note.text = text(param, "note_text_content");
        note.type = mediaType != null ? mediaType : text(param, "note_type").isEmpty() ? "1" : text(param, "note_type");
        note.shareFlag = text(param, "share_flag").isEmpty() ? "1" : text(param, "share_flag");
        if (mediaType != null) {
            note.mediaPath = mediaUrl(request, "notes");
            if (note.mediaPath.isEmpty()) {
                return Answer.refuse(1, "no file given");
            }
            note.duration = text(param, "voice_duration");
        }
        NOTES.put(note.id, note);
        ClubEndpoints.noteSyncNotice(request, note, "0");
        return Answer.ok(note.id);
    }

    private static Note ownNote(Request request, String id) {
        Note note = NOTES.get(id);
        return note != null && note.userId.equals(request.user.id) ? note : null;
    }

    private static Answer updateNote(Request request) {
        Note note = ownNote(request, request.str("note_id"));
        if (note == null) {
            return Answer.refuse(1, "no such note of yours");
        }
        note.start = request.str("note_start_pos");
        note.end = request.str("note_end_pos");
        note.source = request.str("note_source_content");
        note.time = System.currentTimeMillis();
        ClubEndpoints.noteSyncNotice(request, note, "1");
        return Answer.ok(note.id);
    }

    /** Deletes the user's own notes among the ids (one id, a JSON array, or a comma list). */
    private static Answer deleteNotes(Request request, JsonElement ids) {
        List<String> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            ids.getAsJsonArray().forEach(id -> list.add(id.getAsString()));
        } else if (ids != null && !ids.isJsonNull()) {
            for (String id : ids.getAsString().split(",")) {
                list.add(id.trim());
            }
        }
        int deleted = 0;
        for (String id : list) {
            if (ownNote(request, id) != null) {
                NOTES.remove(id);
                deleted++;
            }
        }
        return deleted > 0 ? Answer.ok("") : Answer.refuse(1, "no such note of yours");
    }

    /** My notes: one entry per book the user has notes in, or saved notes of. */
    private static Answer myNotes(Request request) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Note note : NOTES.values()) {
            if (note.userId.equals(request.user.id) || note.savedBy.contains(request.user.id)) {
                counts.merge(note.bookId, 1, Integer::sum);
            }
        }
        List<String> ids = new ArrayList<>(counts.keySet());
        int size = Math.max(1, request.integer("page_size", 15));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        JsonArray list = new JsonArray();
        for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()))) {
            State.Book book = State.get().books.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("goods_id", id);
            item.addProperty("book_name", book.name);
            item.addProperty("goods_cover", book.coverUrl);
            item.addProperty("my_note_count", String.valueOf(counts.get(id)));
            list.add(item);
        }
        return Answer.ok(list);
    }

    /** The user's notes (and saved notes) in one book, by position in the book or newest first. */
    private static Answer bookNotes(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        List<Note> notes = new ArrayList<>();
        for (Note note : NOTES.values()) {
            if (note.bookId.equals(book.id) && (note.userId.equals(request.user.id) || note.savedBy.contains(request.user.id))) {
                notes.add(note);
            }
        }
        if (request.str("order_flag").equals("chapter")) {
            notes.sort((a, b) -> compareCfi(a.start, b.start));
        } else {
            notes.sort((a, b) -> Long.compare(b.time, a.time));
        }
        return Answer.ok(page(notes, request, 10));
    }

    /** Notes on a passage: type "0" other readers' notes, else everyone's shared ones. */
    private static Answer passageNotes(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        List<Note> notes = new ArrayList<>();
        for (Note note : notesOnPassage(book.id, request.str("start_cfi"), request.str("end_cfi"))) {
            boolean own = note.userId.equals(request.user.id);
            if (request.str("type").equals("0") ? !own && note.shareFlag.equals("1") : own || note.shareFlag.equals("1")) {
                notes.add(note);
            }
        }
        notes.sort((a, b) -> Long.compare(b.time, a.time));
        return Answer.ok(page(notes, request, 10));
    }

    /** Notes on the page the reader shows (own and other readers' shared notes). */
    private static Answer notesOnPage(Request request) {
        State.Book book = book(request);
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        JsonArray list = new JsonArray();
        for (Note note : notesOnPassage(book.id, request.str("start_pos"), request.str("end_pos"))) {
            if (note.userId.equals(request.user.id) || note.shareFlag.equals("1")) {
                list.add(noteJson(note, request.user));
            }
        }
        return Answer.ok(list);
    }

    private static Answer notesByIds(Request request) {
        JsonElement ids = request.json.get("note_id_list");
        JsonArray list = new JsonArray();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Note note = NOTES.get(id.getAsString());
                if (note != null && (note.userId.equals(request.user.id) || note.shareFlag.equals("1"))) {
                    list.add(noteJson(note, request.user));
                }
            }
        }
        return Answer.ok(list);
    }

    /** A note others may see: shared, or the viewer's own. */
    private static Note visibleNote(Request request, String id) {
        Note note = NOTES.get(id);
        return note != null && (note.userId.equals(request.user.id) || note.shareFlag.equals("1")) ? note : null;
    }

    private static Answer replies(Request request) {
        Note note = visibleNote(request, request.str("note_id"));
        if (note == null) {
            return Answer.refuse(1, "no such note");
        }
        int size = Math.max(1, request.integer("page_size", 10));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        JsonArray list = new JsonArray();
        for (JsonObject reply : note.replies.subList(Math.min(from, note.replies.size()), Math.min(from + size, note.replies.size()))) {
            list.add(reply);
        }
        return Answer.ok(list);
    }

    /** A reply to a note, or to another reply (to_user_id / p_note_user_id). */
    private static Answer reply(Request request) {
        Note note = visibleNote(request, request.str("note_id"));
        String content = request.str("note_comment_content").isEmpty() ? request.str("comment_content") : request.str("note_comment_content");
        if (note == null) {
            return Answer.refuse(1, "no such note");
        }
        if (content.trim().isEmpty()) {
            return Answer.refuse(1, "empty reply");
        }
        String to = request.str("to_user_id").isEmpty() || request.str("to_user_id").equals("-1")
                ? request.str("p_note_user_id") : request.str("to_user_id");
        State.User toUser = State.get().users.get(to);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "R" + State.get().newId());
        reply.addProperty("note_id", note.id);
        reply.addProperty("comment_content", content);
        reply.addProperty("user_id", request.user.id);
        reply.addProperty("user_nickname", request.user.nickname);
        reply.addProperty("user_logo", request.user.avatarUrl);
        reply.addProperty("reply_user_id", toUser == null ? "" : toUser.id);
        reply.addProperty("reply_user_nickname", toUser == null ? "" : toUser.nickname);
        reply.addProperty("time", now(System.currentTimeMillis()));
        note.replies.add(reply);
        ClubEndpoints.noteReplyNotice(request.user, note, toUser != null ? toUser : State.get().users.get(note.userId), content);
        return Answer.ok(text(reply, "id"));
    }

    /** Deletes a reply: its writer or the note's owner may. */
    private static Answer deleteReply(Request request) {
        Note note = NOTES.get(request.str("note_id"));
        String id = request.str("del_note_comment_id");
        if (note != null) {
            for (JsonObject reply : note.replies) {
                if (text(reply, "id").equals(id)) {
                    if (!text(reply, "user_id").equals(request.user.id) && !note.userId.equals(request.user.id)) {
                        return Answer.refuse(1, "not your reply");
                    }
                    note.replies.remove(reply);
                    return Answer.ok("");
                }
            }
        }
        return Answer.refuse(1, "no such reply");
    }

    /** Every reader's shared notes in a book (content_id), newest first. */
    private static Answer sharedNotesOfBook(Request request) {
        List<Note> notes = new ArrayList<>();
        for (Note note : NOTES.values()) {
            if (note.bookId.equals(request.str("content_id")) && note.shareFlag.equals("1")) {
                notes.add(note);
            }
        }
        notes.sort((a, b) -> Long.compare(b.time, a.time));
        return Answer.ok(page(notes, request, 10));
    }

    private static Answer noteDetail(Request request) {
        Note note = visibleNote(request, request.str("note_id"));
        return note == null ? Answer.refuse(1, "no such note") : Answer.ok(noteJson(note, request.user));
    }

    /** Adds another reader's shared note to my notes, or takes it out again. */
    private static Answer saveNote(Request request, boolean save) {
        Note note = visibleNote(request, request.str("note_id"));
        if (note == null) {
            return Answer.refuse(1, "no such note");
        }
        if (save) {
            note.savedBy.add(request.user.id);
        } else {
            note.savedBy.remove(request.user.id);
        }
        return Answer.ok("");
    }

    // --- reading analysis ----------------------------------------------------------------------

    /** The user's reading events of a book at or after the time. */
    private static int readings(State.User user, String bookId, long from, long to) {
        int count = 0;
        for (JsonObject event : BEHAVIOUR.getOrDefault(user.id, new ArrayList<>())) {
            long time = event.get("time").getAsLong();
            count += text(event, "book_id").equals(bookId) && time >= from && time < to ? 1 : 0;
        }
        return count;
    }

    /** The share of the book read, 0 to 1 (the reader uploads read_progress in percent). */
    private static String rate(State.User user, String bookId) {
        Progress read = progressOf(user).get(bookId);
        try {
            return read == null || read.readProgress.isEmpty() ? "0" : String.valueOf(Float.parseFloat(read.readProgress) / 100);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /** The book's targets the user viewed when the period holds: how many, and the most views of one. */
    private static void views(JsonObject into, State.User user, String bookId, java.util.function.LongPredicate period) {
        Map<String, Integer> views = new LinkedHashMap<>();
        for (JsonObject view : TARGET_VIEWS.getOrDefault(user.id, new ArrayList<>())) {
            if (text(view, "book_id").equals(bookId) && period.test(view.get("time").getAsLong())) {
                views.merge(text(view, "target_id"), 1, Integer::sum);
            }
        }
        into.addProperty("num_view_target", String.valueOf(views.size()));
        into.addProperty("max_target_count", String.valueOf(views.values().stream().max(Integer::compare).orElse(0)));
    }

    private static JsonObject counts(State.User user, String bookId, long from, long to) {
        JsonObject data = new JsonObject();
        data.addProperty("total_read_count", String.valueOf(readings(user, bookId, from, to)));
        data.addProperty("reading_rate", rate(user, bookId));
        views(data, user, bookId, time -> time >= from && time < to);
        return data;
    }

    /** Each book the user read: its reading in the last 7 days (1), 30 days (2) and in all (3). */
    private static Answer analysisList(Request request) {
        Set<String> ids = new LinkedHashSet<>(progressOf(request.user).keySet());
        for (JsonObject event : BEHAVIOUR.getOrDefault(request.user.id, new ArrayList<>())) {
            ids.add(text(event, "book_id"));
        }
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        JsonArray list = new JsonArray();
        for (String id : ids) {
            State.Book book = State.get().books.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("book_id", id);
            item.addProperty("book_name", book.name);
            item.addProperty("book_author", book.author);
            item.addProperty("book_cover", book.coverUrl);
            item.addProperty("book_type", book.format);
            item.addProperty("prefix_code", text(book.raw, "isli_code"));
            item.addProperty("version_code", "1");
            // the book's media files, counted as the viewed ones are: the targets of its ISLI sources of either format
            // (an EPUB's passages, a PDF's hot areas), the seed's and those users added
            item.addProperty("total_file_count", String.valueOf(seedSources(null).stream().filter(source -> text(source, "book").equals(id))
                    .mapToInt(source -> source.getAsJsonArray("targets").size() + ADDED_TARGETS.getOrDefault(text(source, "id"), new ArrayList<>()).size()).sum()));
            JsonArray data = new JsonArray();
            long[] froms = {now - 7 * day, now - 30 * day, 0};
            for (int i = 0; i < froms.length; i++) {
                JsonObject period = counts(request.user, id, froms[i], now + 1);
                period.addProperty("data_type", String.valueOf(i + 1));
                data.add(period);
            }
            item.add("data", data);
            list.add(item);
        }
        return Answer.ok(list);
    }

    /** The days of the month of required_date (epoch seconds) on which the user read the book. */
    private static Answer analysisDetail(Request request) {
        State.Book book = State.get().books.get(request.str("book_id"));
        long required;
        try {
            required = Long.parseLong(request.str("required_date")) * 1000;
        } catch (NumberFormatException e) {
            return Answer.refuse(1, "no date given");
        }
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, long[]> days = new LinkedHashMap<>();
        for (JsonObject event : BEHAVIOUR.getOrDefault(request.user.id, new ArrayList<>())) {
            Date time = new Date(event.get("time").getAsLong());
            if (text(event, "book_id").equals(book.id) && month.format(time).equals(month.format(new Date(required)))) {
                days.computeIfAbsent(day.format(time), d -> new long[1])[0]++;
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, long[]> entry : days.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("day", entry.getKey());
            item.addProperty("total_read_count", String.valueOf(entry.getValue()[0]));
            item.addProperty("reading_rate", rate(request.user, book.id));
            views(item, request.user, book.id, time -> day.format(new Date(time)).equals(entry.getKey()));
            list.add(item);
        }
        return Answer.ok(list);
    }

    // --- dictionaries --------------------------------------------------------------------------

    private static JsonObject dictionaryEntry(String section, String field, String word) {
        JsonObject dictionary = State.get().seed.getAsJsonObject("dictionary");
        JsonArray entries = dictionary == null ? null : dictionary.getAsJsonArray(section);
        if (entries != null) {
            for (JsonElement entry : entries) {
                if (text(entry.getAsJsonObject(), field).equalsIgnoreCase(word.trim())) {
                    return entry.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The English dictionary's answer: word_name and symbols with parts, or no word_name when unknown. */
    private static Answer englishWord(Request request) {
        JsonObject entry = dictionaryEntry("en", "word", request.str("w"));
        JsonObject answer = new JsonObject();
        if (entry != null) {
            JsonObject symbol = new JsonObject();
            symbol.addProperty("ph_en", text(entry, "ph_en"));
            symbol.addProperty("ph_am", text(entry, "ph_am"));
            symbol.add("parts", entry.getAsJsonArray("parts"));
            JsonArray symbols = new JsonArray();
            symbols.add(symbol);
            answer.addProperty("word_name", text(entry, "word"));
            answer.addProperty("is_CRI", 0);
            answer.add("symbols", symbols);
        }
        return Answer.json(answer);
    }

    /** The character dictionary's answer: error_code 0 and the character, or its "not found" code. */
    private static Answer chineseCharacter(Request request) {
        JsonObject entry = dictionaryEntry("zh_characters", "hanzi", request.str("word"));
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", entry == null ? 215701 : 0);
        answer.addProperty("reason", entry == null ? "not found" : "success");
        if (entry != null) {
            JsonArray result = new JsonArray();
            result.add(entry);
            answer.add("result", result);
        }
        return Answer.json(answer);
    }

    /** The word dictionary's answer: error_code 0 and the explanation, or its "not found" code. */
    private static Answer chineseWord(Request request) {
        JsonObject entry = dictionaryEntry("zh_words", "words", request.str("wd"));
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", entry == null ? 215801 : 0);
        answer.addProperty("reason", entry == null ? "not found" : "success");
        if (entry != null) {
            answer.add("result", entry);
        }
        return Answer.json(answer);
    }
}
