// Stand-in for the app's API server (not available): book club feed, contacts and groups, the Mine tab's profile, level and ranking.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Posts are the shares of the share screen (book 1, note 2, excerpt 3, as content_type); a user's
 * feed holds the posts of the users that user follows and their own, newest first. Following is
 * one way: a follow request (group.group.sub) waits until the other user accepts it
 * (group.be.friend), then each follows the other and sees the other among the contacts. Levels and
 * ranks are computed from the activity held here (sign-ins, shares, likes, comments, bought books).
 * Who an event concerns hears of it by a notice over XMPP (see "notices" below).
 */
final class ClubEndpoints {

    static final class Post {
        final String id;
        final State.User owner;
        final int type;
        final String goodsId;
        final String noteId;
        final String review;
        final String abstractContent;
        final String cfiStart;
        final String cfiEnd;
        /** The post this one forwards, or null. */
        final Post source;
        final String time = now();
        final Set<String> likes = new LinkedHashSet<>();
        final Map<String, String> likeTimes = new LinkedHashMap<>();
        final Set<String> favorites = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        int forwards;

        Post(String id, State.User owner, int type, Request request, Post source) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.source = source;
            ShelfEndpoints.Note note = ShelfEndpoints.NOTES.get(request.str("note_id"));
            // a shared note names only its id: its book is the note's
            goodsId = source != null && request.str("goods_id").isEmpty() ? source.goodsId
                    : note != null && request.str("goods_id").isEmpty() ? note.bookId : request.str("goods_id");
            noteId = source != null && request.str("note_id").isEmpty() ? source.noteId : request.str("note_id");
            review = request.str("forward_review");
            abstractContent = source != null && request.str("abstract_content").isEmpty() ? source.abstractContent : request.str("abstract_content");
            cfiStart = request.str("cfi_start_pos");
            cfiEnd = request.str("cfi_end_pos");
        }
    }

    static final class Comment {
        final String id;
        final State.User user;
        final String content;
        final State.User replyTo;
        final String time = now();

        Comment(String id, State.User user, String content, State.User replyTo) {
            this.id = id;
            this.user = user;
            this.content = content;
            this.replyTo = replyTo;
        }
    }

    static final class Group {
        final String id;
        String name;
        final Set<String> members = new LinkedHashSet<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A follow request that waits for the target user: who asks, what they wrote, their groups for the target. */
    static final class FollowRequest {
        final State.User from;
        final String desc;
        final List<String> groups = new ArrayList<>();

        FollowRequest(State.User from, String desc) {
            this.from = from;
            this.desc = desc;
        }
    }

    /** Activity scores: what each counts and the points one time of it earns (ActiveValueActivity's boxes in order). */
    static final String[][] MID_RULES = {
        {"login", "Sign-ins", "2"}, {"read", "Books shared", "5"}, {"note", "Notes shared", "5"},
        {"buy", "Books bought", "10"}, {"accepted", "Likes received", "2"}, {"share", "Posts", "5"}};
    static final String[][] UP_RULES = {{"comment", "Comments", "2"}, {"forward", "Forwards", "3"}, {"collect", "Saved posts", "1"}};
    /** The score that reaches each level (Lv1 to Lv9) and its name. */
    static final int[] LEVEL_SCORES = {0, 20, 60, 120, 200, 300, 450, 650, 900};
    static final String[] LEVEL_NAMES = {"New reader", "Reader", "Keen reader", "Book friend", "Bookworm", "Scholar", "Critic", "Sage", "Master"};

    static final List<Post> posts = new ArrayList<>();
    /** User id → the ids of the users that user follows. */
    static final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** Target user id → the requests waiting for that user, by asking user id. */
    static final Map<String, Map<String, FollowRequest>> requests = new LinkedHashMap<>();
    /** User id → that user's contact groups. */
    static final Map<String, Map<String, Group>> groups = new LinkedHashMap<>();

    private ClubEndpoints() {
    }

    static void register(Routes r) {
        seedFollows();
        // book club feed
        r.key("url.killer.main.get.booklist", ClubEndpoints::feed);
        r.key("url.killer.load.bookdata.item", ClubEndpoints::postDetail);
        r.key("url.killer.get.message.detail", ClubEndpoints::postDetail);
        r.key("url.killer.bookfriend.filter.contion", ClubEndpoints::filterConditions);
        r.key("url.killer.get.share.comment", ClubEndpoints::comments);
        r.key("url.killer.send.share.comment", ClubEndpoints::sendComment);
        r.key("url.killer.share.comment.delete", ClubEndpoints::deleteComment);
        r.key("url.killer.send.share.parise", request -> like(request, true));
        r.key("url.killer.send.share.unparise", request -> like(request, false));
        r.key("url.killer.share.parise.list", ClubEndpoints::likeList);
        r.key("url.killer.share.collection", request -> collect(request, true));
        r.key("url.killer.cancle.share.collection", request -> collect(request, false));
        r.key("url.killer.delete.content", ClubEndpoints::deletePost);
        r.key("url.killer.share.book.today", request -> share(request, 1));
        r.key("url.killer.share.note.today", request -> share(request, 2));
        r.key("url.killer.share.summ.today", request -> share(request, 3));
        r.path(r.pathOf("url.killer.weixin.shear.address") + "*", ClubEndpoints::sharePage).open();
        r.key("url.killer.report.data", ClubEndpoints::reportReasons);
        // contacts, follow requests, groups
        r.key("url.killer.account.target.info", ClubEndpoints::targetInfo);
        r.key("url.killer.personal.message.info", ClubEndpoints::messageSender);
        r.key("url.killer.account.state", ClubEndpoints::userPosts);
        r.key("url.killer.readed.booklist", ClubEndpoints::readBooks);
        r.key("url.killer.account.contactlist", ClubEndpoints::contactList);
        r.key("url.killer.account.search", ClubEndpoints::searchUsers);
        r.key("url.killer.group.group.sub", ClubEndpoints::followRequest);
        r.key("url.killer.group.be.friend", ClubEndpoints::acceptRequest);
        r.key("url.killer.disable.sub", ClubEndpoints::unfollow);
        r.key("url.killer.get.group.manage.list", ClubEndpoints::groupList);
        r.key("url.killer.group.add", ClubEndpoints::addGroup);
        r.key("url.killer.group.delete", ClubEndpoints::deleteGroup);
        r.key("url.killer.group.rename", ClubEndpoints::renameGroup);
        r.key("url.killer.group.detail", ClubEndpoints::groupMembers);
        r.key("url.killer.group.add.member.list", ClubEndpoints::groupCandidates);
        r.key("url.killer.group.add.member", request -> changeMembers(request, true));
        r.key("url.killer.group.delete.member", request -> changeMembers(request, false));
        // Mine
        r.key("url.killer.myinfo", ClubEndpoints::myInfo);
        r.key("url.killer.user.baseinfo", ClubEndpoints::baseInfo);
        r.key("url.killer.update_info", ClubEndpoints::updateInfo);
        r.key("url.killer.level.info", ClubEndpoints::levelInfo);
        r.key("url.killer.level.rule", ClubEndpoints::levelRule);
        r.key("url.killer.rank.list", ClubEndpoints::rankList);
    }

    /** Seed "club": "follows" lists [follower phone, followed phone] pairs of the seed accounts. */
    private static void seedFollows() {
        JsonObject club = State.get().seed.getAsJsonObject("club");
        if (club == null || !club.has("follows")) {
            return;
        }
        for (JsonElement pair : club.getAsJsonArray("follows")) {
            State.User from = State.get().findAccount(pair.getAsJsonArray().get(0).getAsString());
            State.User to = State.get().findAccount(pair.getAsJsonArray().get(1).getAsString());
            if (from != null && to != null) {
                following(from.id).add(to.id);
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Set<String> following(String userId) {
        return follows.computeIfAbsent(userId, id -> new LinkedHashSet<>());
    }

    static Post findPost(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    static State.User user(String id) {
        return State.get().users.get(id);
    }

    /** A user without a nickname goes by a default one that fits the nickname editor (10 characters). */
    static String nickname(State.User user) {
        return user.nickname.isEmpty() ? (user.visitor ? "Visitor " + user.id : "User" + user.id) : user.nickname;
    }

    static List<JsonObject> page(List<JsonObject> all, Request request, int defaultSize) {
        int size = Math.max(1, request.integer("page_size", defaultSize));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ---- book club feed ----

    /** The posts of the followed users and the user's own, newest first, optionally only those of the filter's books. */
    static Answer feed(Request request) {
        Set<String> goods = new LinkedHashSet<>();
        JsonElement filter = request.json.get("filter_goods_id_set");
        if (filter != null && filter.isJsonArray()) {
            for (JsonElement id : filter.getAsJsonArray()) {
                if (!id.getAsString().equals("-1")) {
                    goods.add(id.getAsString());
                }
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (inFeed(request.user, post) && (goods.isEmpty() || goods.contains(post.goodsId))) {
                all.add(postJson(post, request.user));
            }
        }
        JsonArray status = new JsonArray();
        page(all, request, 10).forEach(status::add);
        return Answer.ok(status);
    }

    static boolean inFeed(State.User viewer, Post post) {
        return post.owner == viewer || following(viewer.id).contains(post.owner.id);
    }

    static Answer postDetail(Request request) {
        Post post = findPost(request.str("mp_id"));
        if (post == null) {
            return Answer.refuse(1, "this post has been deleted");
        }
        return Answer.ok(postJson(post, request.user));
    }

    /** One post as the feed, its item reload and the detail screen parse it. */
    static JsonObject postJson(Post post, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("mp_id", post.id);
        o.addProperty("content_type", post.type);
        JsonObject owner = new JsonObject();
        State.Book from = post.type == 2 || post.type == 3 ? State.get().books.get(post.goodsId) : null;
        // a note or excerpt comes from a book: its cells show the owner as the book's title (《owner》)
        // a book comes from its shop: the detail reads "Forwarded from" the owner, its praise sends the owner as shop_id
        State.Book book = post.type < 2 ? State.get().books.get(post.goodsId) : null;
        State.Publisher shop = book != null ? State.get().publishers.get(book.publisherId) : null;
        owner.addProperty("id", from != null ? from.publisherId : shop != null ? shop.id : post.owner.id);
        owner.addProperty("nickname", from != null ? from.name : shop != null ? shop.name : nickname(post.owner));
        owner.addProperty("logo_url", from != null ? from.coverUrl : shop != null ? ShopEndpoints.logo(shop) : post.owner.avatarUrl);
        o.add("owner", owner);
        JsonObject basic = new JsonObject();
        basic.addProperty("time", post.time);
        basic.addProperty("like_flag", post.likes.contains(viewer.id) ? 1 : 0);
        basic.addProperty("like_number", post.likes.size());
        basic.addProperty("favorite_flag", post.favorites.contains(viewer.id) ? 1 : 0);
        basic.addProperty("favorite_number", post.favorites.size());
        int own = 0;
        for (Comment c : post.comments) {
            own += c.user == viewer ? 1 : 0;
        }
        basic.addProperty("comment_flag", own > 0 ? 1 : 0);
        basic.addProperty("comment_number", post.comments.size());
        basic.addProperty("share_number", post.forwards);
        basic.addProperty("follow_flag", following(viewer.id).contains(post.owner.id) ? "1" : "0");
        o.add("basic", basic);
        JsonObject forward = new JsonObject();
        State.User origin = post.source != null ? post.source.owner : post.owner;
        forward.addProperty("source_user_id", origin.id);
        forward.addProperty("source_nickname", nickname(origin));
        forward.addProperty("source_logo_url", origin.avatarUrl);
        forward.addProperty("first_forward_flag", post.source == null ? "1" : "0");
        forward.addProperty("user_id", post.owner.id);
        forward.addProperty("nickname", nickname(post.owner));
        forward.addProperty("logo_url", post.owner.avatarUrl);
        forward.addProperty("review", post.review);
        forward.addProperty("forward_id", post.source != null ? post.source.id : "");
        o.add("forward", forward);
        o.add("goods", goodsJson(post.goodsId, viewer));
        // the share sends only the note's id: the note itself is the one kept under it; once deleted it is taken off
        ShelfEndpoints.Note kept = post.type == 2 ? ShelfEndpoints.NOTES.get(post.noteId) : null;
        State.User writer = kept != null && user(kept.userId) != null ? user(kept.userId) : origin;
        JsonObject note = new JsonObject();
        note.addProperty("id", post.noteId);
        note.addProperty("content_id", post.goodsId);
        note.addProperty("goods_id", post.goodsId);
        note.addProperty("user_id", writer.id);
        note.addProperty("user_name", nickname(writer));
        note.addProperty("user_logo", writer.avatarUrl);
        note.addProperty("note_type", kept != null ? kept.type : "1");
        note.addProperty("note_content", kept != null ? kept.text : "");
        note.addProperty("note_source_content", kept != null ? kept.source : "");
        note.addProperty("note_mut_url", kept != null ? kept.mediaPath : "");
        note.addProperty("note_mut_duration", kept != null ? kept.duration : "");
        note.addProperty("cfi_start_pos", kept != null ? kept.start : "");
        note.addProperty("cfi_end_pos", kept != null ? kept.end : "");
        note.addProperty("in_mynote", kept != null && (writer == viewer || kept.savedBy.contains(viewer.id)) ? "1" : "0");
        note.addProperty("add_mynote_count", String.valueOf(kept != null ? kept.savedBy.size() : 0));
        note.addProperty("publisher_time", post.time);
        note.addProperty("takeoff_flag", post.type == 2 && kept == null ? "1" : "0");
        o.add("note", note);
        JsonObject abstr = new JsonObject();
        abstr.addProperty("id", post.type == 3 ? post.id : "");
        abstr.addProperty("goods_id", post.goodsId);
        abstr.addProperty("abstract_source_content", post.abstractContent);
        abstr.addProperty("cfi_start_pos", post.cfiStart);
        abstr.addProperty("cfi_end_pos", post.cfiEnd);
        abstr.addProperty("takeoff_flag", "0");
        o.add("abstract", abstr);
        JsonArray likeList = new JsonArray();
        for (String id : post.likes) {
            likeList.add(userBrief(user(id), post.likeTimes.get(id)));
        }
        o.add("like_list", likeList);
        JsonArray commentList = new JsonArray();
        for (Comment c : post.comments) {
            commentList.add(commentJson(c));
        }
        o.add("comment_list", commentList);
        return o;
    }

    static JsonObject goodsJson(String goodsId, State.User viewer) {
        JsonObject goods = new JsonObject();
        State.Book book = State.get().books.get(goodsId);
        goods.addProperty("id", goodsId);
        if (book != null) {
            goods.addProperty("name", book.name);
            goods.addProperty("author", book.author);
            goods.addProperty("cover_image_url", book.coverUrl);
            goods.addProperty("cover_url", book.coverUrl);
            goods.addProperty("book_type", ShopEndpoints.type(book));
            goods.addProperty("describe", ShopEndpoints.summary(book));
            goods.addProperty("price", book.price);
            goods.addProperty("buy_flag", viewer.bought.contains(book.id) || book.isFree() ? 1 : 0);
        }
        goods.addProperty("takeoff_flag", "0");
        return goods;
    }

    static JsonObject userBrief(State.User user, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("nickname", nickname(user));
        o.addProperty("logo_url", user.avatarUrl);
        o.addProperty("like_time", time);
        return o;
    }

    static JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", c.id);
        o.addProperty("user_id", c.user.id);
        o.addProperty("nickname", nickname(c.user));
        o.addProperty("logo_url", c.user.avatarUrl);
        o.addProperty("user_type", "0");
        o.addProperty("comment_content", c.content);
        o.addProperty("comment_time", c.time);
        JsonObject reply = new JsonObject();
        reply.addProperty("target_id", c.replyTo != null ? c.replyTo.id : "");
        reply.addProperty("target_nickname", c.replyTo != null ? nickname(c.replyTo) : "");
        reply.addProperty("user_type", "0");
        o.add("reply", reply);
        return o;
    }

    /** The books of the posts in the user's feed (goods_list) and the post types (type_list) for the filter menu. */
    static Answer filterConditions(Request request) {
        Map<String, String> books = new LinkedHashMap<>();
        for (Post post : posts) {
            State.Book book = State.get().books.get(post.goodsId);
            if (book != null && inFeed(request.user, post)) {
                books.put(book.id, book.name);
            }
        }
        JsonArray goods = new JsonArray();
        for (Map.Entry<String, String> book : books.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", book.getKey());
            o.addProperty("goods_name", book.getValue());
            o.addProperty("selected_flag", "0");
            goods.add(o);
        }
        JsonArray types = new JsonArray();
        String[] names = {"Books", "Notes", "Excerpts"};
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("type_id", String.valueOf(i + 1));
            o.addProperty("type_name", names[i]);
            o.addProperty("flag", "1");
            types.add(o);
        }
        JsonObject status = new JsonObject();
        status.add("goods_list", goods);
        status.add("type_list", types);
        return Answer.ok(status);
    }

    static Answer comments(Request request) {
        Post post = findPost(request.str("mp_id"));
        if (post == null) {
            return Answer.refuse(1, "this post has been deleted");
        }
        List<JsonObject> all = new ArrayList<>();
        for (Comment c : post.comments) {
            all.add(commentJson(c));
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }

    /** A comment on a post the user can see; to_user_id other than -1 makes it a reply. */
    static Answer sendComment(Request request) {
        Post post = findPost(request.str("mp_id"));
        String content = request.str("comment_content").trim();
        if (post == null || !inFeed(request.user, post)) {
            return Answer.refuse(1, "this post has been deleted");
        }
        if (content.isEmpty()) {
            return Answer.refuse(2, "the comment is empty");
        }
        State.User replyTo = request.str("to_user_id").equals("-1") ? null : user(request.str("to_user_id"));
        Comment comment = new Comment(State.get().newId(), request.user, content, replyTo);
        post.comments.add(comment);
        postNotice(post, request.user, post.owner, "comment", content);
        if (replyTo != post.owner) {
            postNotice(post, request.user, replyTo, "reply", content);
        }
        return Answer.ok(commentJson(comment));
    }

    /** The comment's writer or the post's owner may delete it. */
    static Answer deleteComment(Request request) {
        Post post = findPost(request.str("mp_id"));
        if (post == null) {
            return Answer.refuse(1, "this post has been deleted");
        }
        for (Comment c : post.comments) {
            if (c.id.equals(request.str("comment_id"))) {
                if (c.user != request.user && post.owner != request.user) {
                    return Answer.refuse(2, "only the writer can delete this comment");
                }
                post.comments.remove(c);
                return Answer.ok("deleted");
            }
        }
        return Answer.refuse(1, "this comment has been deleted");
    }

    static Answer like(Request request, boolean on) {
        Post post = findPost(request.str("mp_id"));
        if (post == null || !inFeed(request.user, post)) {
            return Answer.refuse(1, "this post has been deleted");
        }
        if (on && !post.likes.add(request.user.id)) {
            return Answer.refuse(2, "already liked");
        }
        if (!on && !post.likes.remove(request.user.id)) {
            return Answer.refuse(2, "not liked");
        }
        if (on) {
            post.likeTimes.put(request.user.id, now());
            postNotice(post, request.user, post.owner, "like", "");
        }
        return Answer.ok(String.valueOf(post.likes.size()));
    }

    static Answer likeList(Request request) {
        Post post = findPost(request.str("mp_id"));
        if (post == null) {
            return Answer.refuse(1, "this post has been deleted");
        }
        List<JsonObject> all = new ArrayList<>();
        for (String id : post.likes) {
            all.add(userBrief(user(id), post.likeTimes.get(id)));
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }

    static Answer collect(Request request, boolean on) {
        Post post = findPost(request.str("mp_id"));
        if (post == null || !inFeed(request.user, post)) {
            return Answer.refuse(1, "this post has been deleted");
        }
        if (on) {
            post.favorites.add(request.user.id);
            postNotice(post, request.user, post.owner, "favourite", "");
        } else {
            post.favorites.remove(request.user.id);
        }
        return Answer.ok(String.valueOf(post.favorites.size()));
    }

    /** Only the owner deletes a post; forwards of it stay, without their source. */
    static Answer deletePost(Request request) {
        Post post = findPost(request.str("mp_id"));
        if (post == null) {
            return Answer.refuse(1, "this post has been deleted");
        }
        if (post.owner != request.user) {
            return Answer.refuse(2, "only the writer can delete this post");
        }
        posts.remove(post);
        return Answer.ok("deleted");
    }

    /** A book (1), note (2) or excerpt (3) becomes a post; mp_id other than -1 forwards that post. */
    static Answer share(Request request, int type) {
        String mpId = request.str("mp_id");
        Post source = mpId.isEmpty() || mpId.equals("-1") ? null : findPost(mpId);
        if (!mpId.isEmpty() && !mpId.equals("-1") && (source == null || !inFeed(request.user, source))) {
            return Answer.refuse(1, "this post has been deleted");
        }
        if (type != 2 && source == null && !State.get().books.containsKey(request.str("goods_id"))) {
            return Answer.refuse(2, "no such book");
        }
        if (type == 2 && source == null && !ShelfEndpoints.NOTES.containsKey(request.str("note_id"))) {
            return Answer.refuse(2, "no such note");
        }
        if (type == 3 && source == null && request.str("abstract_content").trim().isEmpty()) {
            return Answer.refuse(2, "the excerpt is empty");
        }
        Post post = new Post(State.get().newId(), request.user, source != null ? source.type : type, request, source);
        if (source != null) {
            source.forwards++;
            postNotice(source, request.user, source.owner, "forward", post.review);
        }
        posts.add(post);
        // the post is new in the feeds of the user's followers: their book club tab shows its mark
        for (Map.Entry<String, Set<String>> follower : follows.entrySet()) {
            if (follower.getValue().contains(request.user.id)) {
                notice(user(follower.getKey()), request.user, "app:book_group_add", new JsonObject());
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("mp_id", post.id);
        return Answer.ok(status);
    }

    /** The web page a WeChat share links to (…/index.html?user_id=&goods_id=): the book and who shared it. */
    static Answer sharePage(Request request) {
        State.Book book = State.get().books.get(request.str("goods_id"));
        State.User sharer = user(request.str("user_id"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shared book</title></head><body>"
                + "<h1>" + escape(book != null ? book.name : "This book is no longer available") + "</h1>"
                + (book != null ? "<p>" + escape(book.author) + "</p>" : "")
                + (sharer != null ? "<p>Shared by " + escape(nickname(sharer)) + "</p>" : "")
                + "</body></html>";
        return Answer.text(200, "text/html;charset=UTF-8", html);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The reasons the report dialog offers. */
    static Answer reportReasons(Request request) {
        JsonArray status = new JsonArray();
        String[] reasons = {"Advertising", "Offensive content", "Copyright infringement", "Other"};
        for (int i = 0; i < reasons.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("report_id", String.valueOf(i + 1));
            o.addProperty("report_text", reasons[i]);
            status.add(o);
        }
        return Answer.ok(status);
    }

    // ---- contacts, follow requests, groups ----

    static boolean isContact(State.User a, State.User b) {
        return following(a.id).contains(b.id) && following(b.id).contains(a.id);
    }

    /** "0": not followed, "1": followed, "2": each follows the other (contacts). */
    static String relation(State.User viewer, State.User target) {
        return isContact(viewer, target) ? "2" : following(viewer.id).contains(target.id) ? "1" : "0";
    }

    static Set<String> books(State.User user) {
        Set<String> books = new LinkedHashSet<>(user.bought);
        for (Post post : posts) {
            if (post.owner == user && State.get().books.containsKey(post.goodsId)) {
                books.add(post.goodsId);
            }
        }
        return books;
    }

    static JsonObject bookBrief(State.Book book) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", book.id);
        o.addProperty("book_name", book.name);
        o.addProperty("book_cover", book.coverUrl);
        o.addProperty("book_auth", book.author);
        o.addProperty("book_type", ShopEndpoints.type(book));
        return o;
    }

    /** A user's page (ContactInfoActivity, PrivateMessageActivity): profile, relation, jid and books. */
    static Answer targetInfo(Request request) {
        State.User target = user(request.str("target_user_id"));
        if (target == null) {
            return Answer.refuse(1, "no such user");
        }
        JsonObject status = new JsonObject();
        status.addProperty("target_user_id", target.id);
        status.addProperty("target_jid", target.jid());
        status.addProperty("target_user_nickname", nickname(target));
        status.addProperty("target_user_logo_path", target.avatarUrl);
        status.addProperty("target_user_gender", target.gender);
        status.addProperty("target_user_states", target.states);
        status.addProperty("target_user_livein", target.livein);
        status.addProperty("target_relation", relation(request.user, target));
        status.addProperty("target_user_level", String.valueOf(level(score(target))));
        Set<String> books = books(target);
        status.addProperty("books_count", String.valueOf(books.size()));
        JsonArray read = new JsonArray();
        for (String id : books) {
            read.add(bookBrief(State.get().books.get(id)));
        }
        status.add("read_books", read);
        return Answer.ok(status);
    }

    /** Who sent a private message from an unknown session, by the sender's jid. */
    static Answer messageSender(Request request) {
        String jid = request.str("target_jid");
        State.User sender = user(jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid);
        if (sender == null) {
            return Answer.refuse(1, "no such user");
        }
        JsonObject status = new JsonObject();
        status.addProperty("user_id", sender.id);
        status.addProperty("nickname", nickname(sender));
        status.addProperty("logo", sender.avatarUrl);
        status.addProperty("relation", relation(request.user, sender));
        return Answer.ok(status);
    }

    /** A user's own posts on their page, newest first. */
    static Answer userPosts(Request request) {
        State.User target = user(request.str("target_user_id"));
        if (target == null) {
            return Answer.refuse(1, "no such user");
        }
        List<JsonObject> all = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (post.owner == target) {
                JsonObject o = postJson(post, request.user);
                JsonObject struct = new JsonObject();
                struct.addProperty("mp_id", post.id);
                o.add("struct", struct);
                o.addProperty("time", post.time);
                o.addProperty("gmt_time", post.time);
                all.add(o);
            }
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }

    static Answer readBooks(Request request) {
        String id = request.str("query_user_id");
        State.User target = id.isEmpty() ? request.user : user(id);
        if (target == null) {
            return Answer.refuse(1, "no such user");
        }
        List<JsonObject> all = new ArrayList<>();
        for (String book : books(target)) {
            all.add(bookBrief(State.get().books.get(book)));
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }

    static JsonObject contactJson(State.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("user_name", nickname(user));
        o.addProperty("user_logo", user.avatarUrl);
        return o;
    }

    /** The user's contacts: the users each following the other. */
    static Answer contactList(Request request) {
        JsonArray status = new JsonArray();
        for (String id : following(request.user.id)) {
            State.User contact = user(id);
            if (isContact(request.user, contact)) {
                JsonObject o = new JsonObject();
                o.addProperty("target_user_id", contact.id);
                o.addProperty("target_user_logo_path", contact.avatarUrl);
                o.addProperty("target_user_nickname", nickname(contact));
                o.addProperty("target_relation", relation(request.user, contact));
                o.addProperty("target_user_states", contact.states);
                status.add(o);
            }
        }
        return Answer.ok(status);
    }

    /** Accounts whose nickname contains the text, or whose phone number is the text. */
    static Answer searchUsers(Request request) {
        String text = request.str("search_content").trim().toLowerCase();
        List<JsonObject> all = new ArrayList<>();
        if (!text.isEmpty()) {
            for (State.User user : State.get().users.values()) {
                if (!user.visitor && user != request.user
                        && (nickname(user).toLowerCase().contains(text) || user.phone.equals(text))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("target_user_id", user.id);
                    o.addProperty("target_user_logo_path", user.avatarUrl);
                    o.addProperty("target_user_nickname", nickname(user));
                    o.addProperty("target_user_states", user.states);
                    all.add(o);
                }
            }
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }

    static List<String> ids(Request request, String name) {
        List<String> ids = new ArrayList<>();
        JsonElement array = request.json.get(name);
        if (array != null && array.isJsonArray()) {
            for (JsonElement id : array.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** A follow request; the target hears of it by a system notice over XMPP and accepts it with group.be.friend. */
    static Answer followRequest(Request request) {
        State.User target = user(request.str("target_user_id"));
        if (target == null || target.visitor || target == request.user) {
            return Answer.refuse(1, "this user can't be followed");
        }
        if (request.user.visitor) {
            return Answer.refuse(2, "sign in to follow other readers");
        }
        if (isContact(request.user, target)) {
            return Answer.refuse(3, "already in your contacts");
        }
        FollowRequest follow = new FollowRequest(request.user, request.str("request_desc"));
        for (String group : ids(request, "groups")) {
            if (groups(request.user).containsKey(group)) {
                follow.groups.add(group);
            }
        }
        // a request back to a user whose request waits (the notice's avatar leads to that user's page) accepts it
        Map<String, FollowRequest> waitingForMe = requests.get(request.user.id);
        if (waitingForMe != null && waitingForMe.containsKey(target.id)) {
            accept(request.user, waitingForMe.remove(target.id), follow.groups);
            return Answer.ok("you are now contacts");
        }
        requests.computeIfAbsent(target.id, id -> new LinkedHashMap<>()).put(request.user.id, follow);
        JsonObject extra = new JsonObject();
        extra.addProperty("request_user_id", request.user.id);
        extra.addProperty("requert_user_logo_url", request.user.avatarUrl);
        extra.addProperty("request_user_nickname", nickname(request.user));
        extra.addProperty("request_desc", follow.desc);
        extra.addProperty("request_user_relation", relation(target, request.user));
        notice(target, request.user, "app:user_subscription", extra);
        return Answer.ok("the request is sent");
    }

    /** The user accepts the target's request: each follows the other, each in the groups chosen. */
    static Answer acceptRequest(Request request) {
        State.User asker = user(request.str("target_user_id"));
        Map<String, FollowRequest> mine = requests.get(request.user.id);
        FollowRequest follow = mine == null || asker == null ? null : mine.remove(asker.id);
        if (follow == null) {
            return Answer.refuse(1, "no request from this user");
        }
        accept(request.user, follow, ids(request, "groups"));
        return Answer.ok("accepted");
    }

    /** Each follows the other; each goes into the groups the other chose. */
    static void accept(State.User user, FollowRequest follow, List<String> userGroups) {
        State.User asker = follow.from;
        following(asker.id).add(user.id);
        following(user.id).add(asker.id);
        for (String group : follow.groups) {
            Group g = groups(asker).get(group);
            if (g != null) {
                g.members.add(user.id);
            }
        }
        for (String group : userGroups) {
            Group g = groups(user).get(group);
            if (g != null) {
                g.members.add(asker.id);
            }
        }
    }

    /** The user stops following the target; they are no longer contacts, nor in the user's groups. */
    static Answer unfollow(Request request) {
        State.User target = user(request.str("target_user_id"));
        if (target == null || !following(request.user.id).remove(target.id)) {
            return Answer.refuse(1, "you don't follow this user");
        }
        for (Group g : groups(request.user).values()) {
            g.members.remove(target.id);
        }
        return Answer.ok("unfollowed");
    }

    static Map<String, Group> groups(State.User user) {
        return groups.computeIfAbsent(user.id, id -> new LinkedHashMap<>());
    }

    static Answer groupList(Request request) {
        JsonArray status = new JsonArray();
        for (Group g : groups(request.user).values()) {
            JsonObject o = new JsonObject();
            o.addProperty("group_id", g.id);
            o.addProperty("group_name", g.name);
            o.addProperty("user_count", String.valueOf(g.members.size()));
            status.add(o);
        }
        return Answer.ok(status);
    }

    /** A group name is 1 to 10 characters and differs from the user's other groups. */
    static String checkGroupName(State.User user, String name, Group except) {
        if (name.isEmpty() || name.length() > 10) {
            return "a group name has 1 to 10 characters";
        }
        for (Group g : groups(user).values()) {
            if (g != except && g.name.equals(name)) {
                return "there is already a group of this name";
            }
        }
        return null;
    }

    static Answer addGroup(Request request) {
        String name = request.str("group_name").trim();
        String refusal = checkGroupName(request.user, name, null);
        if (refusal != null) {
            return Answer.refuse(1, refusal);
        }
        Group g = new Group(State.get().newId(), name);
        groups(request.user).put(g.id, g);
        JsonObject status = new JsonObject();
        status.addProperty("group_id", g.id);
        status.addProperty("group_name", g.name);
        status.addProperty("user_count", "0");
        return Answer.ok(status);
    }

    static Answer deleteGroup(Request request) {
        if (groups(request.user).remove(request.str("group_id")) == null) {
            return Answer.refuse(1, "no such group");
        }
        return Answer.ok("deleted");
    }

    static Answer renameGroup(Request request) {
        Group g = groups(request.user).get(request.str("group_id"));
        if (g == null) {
            return Answer.refuse(1, "no such group");
        }
        String name = request.str("new_group_name").trim();
        String refusal = checkGroupName(request.user, name, g);
        if (refusal != null) {
            return Answer.refuse(2, refusal);
        }
        g.name = name;
        return Answer.ok("renamed");
    }

    static Answer groupMembers(Request request) {
        Group g = groups(request.user).get(request.str("group_id"));
        if (g == null) {
            return Answer.refuse(1, "no such group");
        }
        JsonArray status = new JsonArray();
        for (String id : g.members) {
            status.add(contactJson(user(id)));
        }
        return Answer.ok(status);
    }

    /** The contacts that are not yet in the group. */
    static Answer groupCandidates(Request request) {
        Group g = groups(request.user).get(request.str("group_id"));
        if (g == null) {
            return Answer.refuse(1, "no such group");
        }
        JsonArray status = new JsonArray();
        for (String id : following(request.user.id)) {
            if (!g.members.contains(id) && isContact(request.user, user(id))) {
                status.add(contactJson(user(id)));
            }
        }
        return Answer.ok(status);
    }

    /** Adds contacts to a group, or removes members from it. */
    static Answer changeMembers(Request request, boolean add) {
        Group g = groups(request.user).get(request.str("group_id"));
        if (g == null) {
            return Answer.refuse(1, "no such group");
        }
        for (String id : ids(request, "users")) {
            State.User member = user(id);
            if (add && (member == null || !isContact(request.user, member))) {
                return Answer.refuse(2, "only contacts can join a group");
            }
        }
        for (String id : ids(request, "users")) {
            if (add) {
                g.members.add(id);
            } else {
                g.members.remove(id);
            }
        }
        return Answer.ok(String.valueOf(g.members.size()));
    }

    // ---- notices over XMPP: MessageProcessor.handleMessage reads each key below with getString, so none may be missing ----

    /** Sends the notice to the user the event concerns (when the app signs in, if not online); never to the one who acted. */
    static void notice(State.User to, State.User actor, String type, JsonObject extra) {
        if (to == null || to == actor) {
            return;
        }
        try {
            XmppServer.notice(to.jid(), noticeBody(type, extra));
        } catch (Exception e) {
            throw new IllegalStateException("no notice to " + to.jid(), e);
        }
    }

    static String noticeBody(String type, JsonObject extra) {
        JsonObject notice = new JsonObject();
        notice.addProperty("notify_type", type);
        notice.addProperty("notify_time", now());
        notice.add("extra", extra);
        return notice.toString();
    }

    static JsonObject actor(State.User actor) {
        JsonObject o = new JsonObject();
        o.addProperty("actor_user_id", actor.id);
        o.addProperty("actor_name", nickname(actor));
        o.addProperty("actor_logo_path", actor.avatarUrl);
        return o;
    }

    static void addBook(JsonObject o, String goodsId) {
        State.Book book = State.get().books.get(goodsId);
        o.addProperty("book_name", book != null ? book.name : "");
        o.addProperty("book_author", book != null ? book.author : "");
        o.addProperty("book_cover_path", book != null ? book.coverUrl : "");
        o.addProperty("book_desc", book != null ? ShopEndpoints.summary(book) : "");
        // the message centre's pdf badge and the book screen it opens read "epub" or "pdf"
        o.addProperty("book_type", book != null ? book.format : "");
    }

    /** A note as the message centre shows it: its kind in words (ActionCommentAdapter), its text or media, its passage. */
    static void addNote(JsonObject o, ShelfEndpoints.Note note) {
        String kind = note.type.equals("2") ? "image" : note.type.equals("3") ? "voice" : note.type.equals("4") ? "video" : "text";
        o.addProperty("note_type", kind);
        o.addProperty("media_content", kind.equals("text") ? note.text : note.mediaPath);
        o.addProperty("media_duration", note.duration);
        o.addProperty("note_cover_path", kind.equals("image") ? note.mediaPath : "");
        o.addProperty("source_content", note.source);
    }

    /** A post's owner, or the user a comment answers, hears of a like, favourite, forward, comment or reply (message centre, second tab). */
    static void postNotice(Post post, State.User actor, State.User to, String action, String content) {
        JsonObject extra = actor(actor);
        extra.addProperty("action", action);
        extra.addProperty("action_content", content);
        extra.addProperty("mp_id", post.id);
        String kind = post.type == 1 ? "goods" : post.type == 2 ? "note" : "abstract";
        extra.addProperty("forward_type", kind);
        extra.addProperty("source_type", kind);
        extra.addProperty("forward_text", post.review);
        addBook(extra, post.goodsId);
        ShelfEndpoints.Note note = post.type == 2 ? ShelfEndpoints.NOTES.get(post.noteId) : null;
        if (note != null) {
            addNote(extra, note);
        } else {
            // an excerpt shows its passage; a deleted note shows nothing of itself
            for (String key : new String[] {"note_type", "media_content", "media_duration", "note_cover_path"}) {
                extra.addProperty(key, "");
            }
            extra.addProperty("source_content", post.abstractContent);
        }
        notice(to, actor, "app:book_group_update", extra);
    }

    /** The writer of the book comment answered hears of the reply. */
    static void bookCommentNotice(State.User actor, State.User to, String goodsId, String content) {
        JsonObject extra = actor(actor);
        extra.addProperty("goods_id", goodsId);
        extra.addProperty("comment_content", content);
        addBook(extra, goodsId);
        notice(to, actor, "app:goods_comment_notify", extra);
    }

    /** The writer of the note, or of the reply answered, hears of the reply. */
    static void noteReplyNotice(State.User actor, ShelfEndpoints.Note note, State.User to, String content) {
        JsonObject extra = actor(actor);
        extra.addProperty("action", to != null && to.id.equals(note.userId) ? "comment" : "reply");
        extra.addProperty("action_content", content);
        extra.addProperty("note_id", note.id);
        addNote(extra, note);
        notice(to, actor, "app:note_update_notify", extra);
    }

    /** The user's other devices hear of a note written ("0") or changed ("1") on this one; a reader there showing the passage redraws it. */
    static void noteSyncNotice(Request request, ShelfEndpoints.Note note, String syncType) {
        if (request.user.xmppPassword.isEmpty()) {
            // without an XMPP account the user has no device to tell
            return;
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("goods_id", note.bookId);
        extra.addProperty("note_id", note.id);
        extra.addProperty("note_start_pos", note.start);
        extra.addProperty("note_end_pos", note.end);
        extra.addProperty("note_sync_type", syncType);
        try {
            XmppServer.noticeOtherDevices(request.user.jid(), request.sessionId, noticeBody("app:sync_book_note", extra));
        } catch (Exception e) {
            throw new IllegalStateException("no note sync to " + request.user.jid(), e);
        }
    }

    // ---- Mine: profile, level, ranking ----

    /** How often the user did each scored thing. */
    static Map<String, Integer> activity(State.User user) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Set<String> books = new LinkedHashSet<>();
        int notes = 0;
        int accepted = 0;
        int shares = 0;
        int comments = 0;
        int forwards = 0;
        int collects = 0;
        for (Post post : posts) {
            if (post.owner == user) {
                shares++;
                notes += post.type == 2 ? 1 : 0;
                forwards += post.source != null ? 1 : 0;
                accepted += post.likes.size();
                if (!post.goodsId.isEmpty()) {
                    books.add(post.goodsId);
                }
            }
            for (Comment c : post.comments) {
                comments += c.user == user ? 1 : 0;
            }
            collects += post.favorites.contains(user.id) ? 1 : 0;
        }
        counts.put("login", user.sessions.size());
        counts.put("read", books.size());
        counts.put("note", notes);
        counts.put("buy", user.bought.size());
        counts.put("accepted", accepted);
        counts.put("share", shares);
        counts.put("comment", comments);
        counts.put("forward", forwards);
        counts.put("collect", collects);
        return counts;
    }

    static int score(State.User user) {
        Map<String, Integer> counts = activity(user);
        int score = 0;
        for (String[][] rules : new String[][][] {MID_RULES, UP_RULES}) {
            for (String[] rule : rules) {
                score += counts.get(rule[0]) * Integer.parseInt(rule[2]);
            }
        }
        return score;
    }

    /** The level (1 to 9) a score reaches. */
    static int level(int score) {
        int lv = 1;
        while (lv < LEVEL_SCORES.length && score >= LEVEL_SCORES[lv]) {
            lv++;
        }
        return lv;
    }

    /** Accounts by score, highest first (visitors take no part); ties keep the order of joining. */
    static List<State.User> ranking() {
        List<State.User> users = new ArrayList<>();
        for (State.User user : State.get().users.values()) {
            if (!user.visitor) {
                users.add(user);
            }
        }
        Map<String, Integer> scores = new LinkedHashMap<>();
        users.forEach(u -> scores.put(u.id, score(u)));
        users.sort((a, b) -> scores.get(b.id) - scores.get(a.id));
        return users;
    }

    /** The user's place in the ranking; a visitor's is after every account. */
    static int rank(State.User user) {
        List<State.User> ranking = ranking();
        int at = ranking.indexOf(user);
        return at >= 0 ? at + 1 : ranking.size() + 1;
    }

    static int contacts(State.User user) {
        int n = 0;
        for (String id : following(user.id)) {
            n += following(id).contains(user.id) ? 1 : 0;
        }
        return n;
    }

    /** The Mine tab's profile and counts; its caller parses status as a JSON string. */
    static Answer myInfo(Request request) {
        State.User user = request.user;
        int favorites = 0;
        for (Post post : posts) {
            favorites += post.favorites.contains(user.id) ? 1 : 0;
        }
        int unpaid = 0;
        for (State.Order order : user.orders) {
            unpaid += order.status.equals("unpaid") ? 1 : 0;
        }
        JsonObject status = new JsonObject();
        status.addProperty("phone_number", user.phone);
        status.addProperty("user_logo_url", user.avatarUrl);
        status.addProperty("user_nickname", nickname(user));
        status.addProperty("user_gender", user.gender);
        status.addProperty("user_livein", user.livein);
        status.addProperty("fav_number", String.valueOf(favorites));
        status.addProperty("order_number", String.valueOf(unpaid));
        status.addProperty("amount_order_number", String.valueOf(user.orders.size()));
        status.addProperty("foot_number", String.valueOf(activity(user).get("read")));
        // Mine shows it as the publishers followed
        status.addProperty("follow_number", String.valueOf(ShopEndpoints.followsOf(user).size()));
        status.addProperty("contact_number", String.valueOf(contacts(user)));
        status.addProperty("note_number", String.valueOf(activity(user).get("note")));
        status.addProperty("lv", String.valueOf(level(score(user))));
        status.addProperty("rank", String.valueOf(rank(user)));
        status.add("foot_list", new JsonArray());
        return Answer.ok(status.toString());
    }

    /** A user's profile (UserInfoPresenter asks for the signed-in user's own, by query_user_id). */
    static Answer baseInfo(Request request) {
        String id = request.str("query_user_id");
        State.User user = id.isEmpty() ? request.user : user(id);
        if (user == null) {
            return Answer.refuse(1, "no such user");
        }
        JsonObject status = new JsonObject();
        status.addProperty("logo_path", user.avatarUrl);
        status.addProperty("nickname", nickname(user));
        status.addProperty("gender", user.gender);
        status.addProperty("states", user.states);
        status.addProperty("livein", user.livein);
        status.addProperty("user_level", String.valueOf(level(score(user))));
        return Answer.ok(status);
    }

    /** Changes only the fields sent; a nickname must have 2 to 10 characters, as the screen checks. */
    static Answer updateInfo(Request request) {
        State.User user = request.user;
        if (request.json.has("nickname")) {
            String nickname = request.str("nickname").trim();
            if (nickname.length() < 2 || nickname.length() > 10) {
                return Answer.refuse(1, "a nickname has 2 to 10 characters");
            }
            user.nickname = nickname;
        }
        if (request.json.has("gender")) {
            user.gender = request.str("gender");
        }
        if (request.json.has("livein")) {
            user.livein = request.str("livein");
        }
        if (request.json.has("states")) {
            user.states = request.str("states");
        }
        return Answer.ok("saved");
    }

    static JsonObject rankEntry(State.User user, int rank) {
        int score = score(user);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("user_logo", user.avatarUrl);
        o.addProperty("nick_name", nickname(user));
        o.addProperty("lv", String.valueOf(level(score)));
        o.addProperty("lv_name", LEVEL_NAMES[level(score) - 1]);
        o.addProperty("score", String.valueOf(score));
        o.addProperty("rank", String.valueOf(rank));
        return o;
    }

    /** Progress to the next level in percent (100 at the top level). */
    static void addNextLevel(JsonObject status, int score) {
        int lv = level(score);
        int next = lv < LEVEL_SCORES.length ? LEVEL_SCORES[lv] : LEVEL_SCORES[LEVEL_SCORES.length - 1];
        int from = LEVEL_SCORES[lv - 1];
        status.addProperty("next_lv_score", next);
        status.addProperty("next_lv_percent", next > from ? (score - from) * 100 / (next - from) : 100);
    }

    static Answer levelInfo(Request request) {
        JsonObject status = new JsonObject();
        status.add("user_lv_info", rankEntry(request.user, rank(request.user)));
        addNextLevel(status, score(request.user));
        return Answer.ok(status);
    }

    /** The score, level and each scored activity (location 1: the six bars, 0: the three lower bars, 2: the level boxes). */
    static Answer levelRule(Request request) {
        State.User user = request.user;
        Map<String, Integer> counts = activity(user);
        int score = score(user);
        int lv = level(score);
        JsonObject status = new JsonObject();
        status.addProperty("lv", lv);
        status.addProperty("score", score);
        status.addProperty("total_score", String.valueOf(score));
        addNextLevel(status, score);
        JsonArray detail = new JsonArray();
        String[] locations = {"1", "0"};
        String[][][] rules = {MID_RULES, UP_RULES};
        for (int i = 0; i < rules.length; i++) {
            for (String[] rule : rules[i]) {
                JsonObject o = new JsonObject();
                o.addProperty("location", locations[i]);
                o.addProperty("type", rule[0]);
                o.addProperty("desc", rule[1]);
                o.addProperty("times", String.valueOf(counts.get(rule[0])));
                o.addProperty("score", String.valueOf(counts.get(rule[0]) * Integer.parseInt(rule[2])));
                o.addProperty("status", "0");
                detail.add(o);
            }
        }
        for (int l : new int[] {lv, Math.min(lv + 1, LEVEL_SCORES.length)}) {
            JsonObject o = new JsonObject();
            o.addProperty("location", "2");
            o.addProperty("type", "level");
            o.addProperty("desc", "Lv" + l + " " + LEVEL_NAMES[l - 1]);
            o.addProperty("times", "");
            o.addProperty("score", String.valueOf(LEVEL_SCORES[l - 1]));
            o.addProperty("status", l == lv ? "1" : "0");
            detail.add(o);
        }
        status.add("score_detail", detail);
        return Answer.ok(status);
    }

    static Answer rankList(Request request) {
        List<JsonObject> all = new ArrayList<>();
        List<State.User> ranking = ranking();
        for (int i = 0; i < ranking.size(); i++) {
            all.add(rankEntry(ranking.get(i), i + 1));
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }
}
