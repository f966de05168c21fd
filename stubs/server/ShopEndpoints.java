// Stand-in for the app's API server (not available): the shop: search, book detail, publishers, cart, orders, payment, addresses.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Prices and balances are kept in cents and handed out as "12.00", the form the screens compute
 * with. E-book purchases are paid from the wallet balance; recharges and paper-book orders stay
 * unpaid until the payment service's notice reaches {@code /pay/notify} (only a test sends it),
 * and a paid paper-book order is shipped at once (carrier EMS, a tracking number of its own),
 * whose trace {@code www.kuaidi100.com/query} answers. Paper-book order_status as the screens
 * read it: 1 paid, 2 shipped, 3 received.
 */
final class ShopEndpoints {

    /** E-book cart per user: cart entry id → book id. */
    private static final Map<String, Map<String, String>> ebookCart = new LinkedHashMap<>();
    /** Paper-book cart per user: book id → count. */
    private static final Map<String, Map<String, Integer>> paperCart = new LinkedHashMap<>();
    /** Shipping addresses per user, as the callers read them. */
    private static final Map<String, List<JsonObject>> addresses = new LinkedHashMap<>();
    /** Publishers each user follows. */
    private static final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** Books each user collected. */
    private static final Map<String, Set<String>> collections = new LinkedHashMap<>();
    /** Users who praised each book. */
    private static final Map<String, Set<String>> praises = new LinkedHashMap<>();
    /** Book comments, oldest first. */
    private static final List<JsonObject> comments = new ArrayList<>();
    /** Reports of comments. */
    private static final List<JsonObject> reports = new ArrayList<>();
    /** Recharge orders by their number. */
    private static final Map<String, JsonObject> recharges = new LinkedHashMap<>();
    private static final long START = System.currentTimeMillis();

    private ShopEndpoints() {
    }

    static void register(Routes r) {
        // search
        r.key("url.killer.network.search", ShopEndpoints::search);
        r.key("url.killer.network.host.search", ShopEndpoints::hotKeys);
        // book detail
        r.key("url.killer.get.detail.info", ShopEndpoints::detail);
        r.key("url.killer.get.detail.info.pager.book", ShopEndpoints::paperDetail);
        r.key("url.killer.get.goods.detail", ShopEndpoints::goodsDetail);
        r.key("url.killer.get.catalog.info", ShopEndpoints::catalog);
        r.key("url.killer.get.book.comment", ShopEndpoints::commentList);
        r.key("url.killer.send.book.comment", ShopEndpoints::sendComment);
        r.key("url.killer.book.comment.delete", ShopEndpoints::deleteComment);
        r.key("url.killer.book.parise.list", ShopEndpoints::praiseList);
        r.key("url.killer.send.book.parise", request -> praise(request, true));
        r.key("url.killer.send.book.unparise", request -> praise(request, false));
        r.key("url.killer.book.collection", request -> collect(request, true));
        r.key("url.killer.cancle.book.collection", request -> collect(request, false));
        r.key("url.killer.get_collection", ShopEndpoints::collectionList);
        r.path("/pfrs/v1/goods/comment/replay/*", ShopEndpoints::gatewayReply);
        r.path("/pfrs/v1/goods/comment/*", ShopEndpoints::gatewayComment);
        r.path("/pfrs/v1/report/*", ShopEndpoints::gatewayReport);
        // publishers
        r.key("url.killer.get.cptitles", ShopEndpoints::cpTitles);
        r.key("url.killer.get.cplists", ShopEndpoints::cpList);
        r.key("url.killer.get.cp.detail", ShopEndpoints::cpDetail);
        r.key("url_killer_get_book_classification", ShopEndpoints::classification);
        r.key("url_killer_get_book_classification_list", ShopEndpoints::classificationList);
        r.key("url.killer.followcp", request -> follow(request, true));
        r.key("url.killer.unfollowcp", request -> follow(request, false));
        r.key("url.killer.get.focuslist", ShopEndpoints::focusList);
        r.key("url.killer.get.recommend.list", ShopEndpoints::recommendList);
        // cart and check-out
        r.key("url.killer.addorder", ShopEndpoints::addToEbookCart);
        r.key("url.killer.orderbuy", ShopEndpoints::ebookCartList);
        r.path("/api/personalserver/account/cart/del/list", ShopEndpoints::deleteEbookCart);
        r.key("url.killer.pagerbook.addshop", ShopEndpoints::addToPaperCart);
        r.key("url.killer.pending.pbook.order", ShopEndpoints::paperCartList);
        r.path("/api/paperbookserver/cartlist/del", ShopEndpoints::deletePaperCart);
        r.key("url.killer.ebook.order.count", ShopEndpoints::ebookOrderCount);
        r.key("url.killer.pbook.order.count", ShopEndpoints::paperOrderCount);
        r.key("url.killer.buy", ShopEndpoints::priceOrder);
        r.key("url.killer.buy.book", ShopEndpoints::buyBooks);
        r.key("url.killer.pagerbook.default.address", ShopEndpoints::defaultAddress);
        r.key("url.killer.pagerbook.confir", ShopEndpoints::confirmPaperOrder);
        r.key("url.killer.pagerbook.detail", ShopEndpoints::orderDetail);
        r.key("url.killer.exchange", request -> Answer.refuse(1, "no such exchange code"));
        // pay
        r.key("url.killer.balance", ShopEndpoints::balance);
        r.key("url.killer.recharge.options", ShopEndpoints::rechargeRate);
        r.key("url.killer.recharge", ShopEndpoints::recharge);
        r.key("url.killer.weixin", ShopEndpoints::rechargeWeixin);
        r.key("url.killer.pager.online", ShopEndpoints::paperOnlinePay);
        r.key("url.killer.Record", ShopEndpoints::rechargeRecords);
        r.path("/pay/notify", ShopEndpoints::payNotice).open();
        // orders
        r.key("url.killer.orderbuy.ed", ShopEndpoints::boughtBooks);
        r.key("url.killer.paid.pbook.order", ShopEndpoints::paidPaperOrders);
        r.key("url.killer.orderdetail", ShopEndpoints::orderDetail);
        r.key("url.killer.confirm.pbook.receive", ShopEndpoints::confirmReceipt);
        r.key("url.killer.paperbook.logistics", ShopEndpoints::logistics);
        r.key("url.killer.paperbook.aftermarket", ShopEndpoints::aftermarket);
        r.path("/query", ShopEndpoints::parcelTrace).open();
        // the shop's web pages
        ShopPages.register(r);
        // addresses
        r.key("url.killer.paperbook.address.get", ShopEndpoints::addressList);
        r.key("url.killer.paperbook.address.create", ShopEndpoints::createAddress);
        r.key("url.killer.paperbook.address.update", ShopEndpoints::updateAddress);
        r.key("url.killer.paperbook.address.del", ShopEndpoints::deleteAddress);
    }

    // ---- helpers -----------------------------------------------------------------------------

    static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static State.Book book(String id) {
        return State.get().books.get(id);
    }

    private static boolean paper(State.Book book) {
        return book.format.equals("paper");
    }

    /** The type the lists and the detail screen tell e-books from paper books by. */
    static String type(State.Book book) {
        return paper(book) ? "paperbook" : book.format;
    }

    static String summary(State.Book book) {
        return book.raw.has("summary") ? book.raw.get("summary").getAsString() : "";
    }

    private static State.Publisher publisher(State.Book book) {
        return State.get().publishers.get(book.publisherId);
    }

    static String logo(State.Publisher publisher) {
        return publisher.raw.has("logo") ? publisher.raw.get("logo").getAsString() : "";
    }

    private static String describe(State.Publisher publisher) {
        return publisher.raw.has("desc") ? publisher.raw.get("desc").getAsString() : "";
    }

    private static <T> T of(Map<String, T> map, String userId, T empty) {
        return map.computeIfAbsent(userId, k -> empty);
    }

    private static Map<String, String> ebookCartOf(State.User user) {
        return of(ebookCart, user.id, new LinkedHashMap<>());
    }

    private static Map<String, Integer> paperCartOf(State.User user) {
        return of(paperCart, user.id, new LinkedHashMap<>());
    }

    private static List<JsonObject> addressesOf(State.User user) {
        return of(addresses, user.id, new ArrayList<>());
    }

    static Set<String> followsOf(State.User user) {
        return of(follows, user.id, new LinkedHashSet<>());
    }

    private static int followers(String publisherId) {
        int n = 0;
        for (Set<String> followed : follows.values()) {
            n += followed.contains(publisherId) ? 1 : 0;
        }
        return n;
    }

    /** A page of a list: page_index from 0, page_size as asked (fallback when absent). */
    private static <T> List<T> page(List<T> all, Request request, int fallbackSize) {
        int size = Math.max(1, request.integer("page_size", fallbackSize));
        int from = Math.max(0, request.integer("page_index", 0)) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The ids of a JSON array field, or of a ";"-joined string field. */
    private static List<String> ids(Request request, String name) {
        List<String> ids = new ArrayList<>();
        JsonElement value = request.json.get(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement id : value.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        } else {
            for (String id : request.str(name).split(";")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static State.Order findOrder(State.User user, String orderId) {
        for (State.Order order : user.orders) {
            if (order.id.equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    private static boolean isPaper(State.Order order) {
        return order.extra.has("kind") && order.extra.get("kind").getAsString().equals("paper");
    }

    /** A paper-book order's order_status as the screens read it: 1 paid, 2 shipped, 3 received. */
    private static String paperStatus(State.Order order) {
        switch (order.status) {
            case "paid":
                return "1";
            case "shipped":
                return "2";
            case "received":
                return "3";
            default:
                return "0";
        }
    }

    // ---- search ---------------------------------------------------------------------------

    /** Books whose title or author holds the words, then shops whose name does (within shop_id when given). */
    static Answer search(Request request) {
        String words = request.str("search_info").trim().toLowerCase(Locale.ROOT);
        String shopId = request.str("shop_id");
        List<JsonObject> books = new ArrayList<>();
        List<JsonObject> shops = new ArrayList<>();
        if (!words.isEmpty()) {
            for (State.Book book : State.get().books.values()) {
                if ((shopId.isEmpty() || book.publisherId.equals(shopId))
                        && (book.name.toLowerCase(Locale.ROOT).contains(words) || book.author.toLowerCase(Locale.ROOT).contains(words))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "book");
                    o.addProperty("id", book.id);
                    o.addProperty("book_name", book.name);
                    o.addProperty("book_auth", book.author);
                    o.addProperty("book_cover_path", book.coverUrl);
                    o.addProperty("book_desc", summary(book));
                    o.addProperty("book_type", type(book));
                    books.add(o);
                }
            }
            for (State.Publisher publisher : State.get().publishers.values()) {
                if (shopId.isEmpty() && publisher.name.toLowerCase(Locale.ROOT).contains(words)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "shop");
                    o.addProperty("shop_id", publisher.id);
                    o.addProperty("shop_name", publisher.name);
                    o.addProperty("shop_logo_path", logo(publisher));
                    shops.add(o);
                }
            }
        }
        List<JsonObject> all = new ArrayList<>(books);
        all.addAll(shops);
        JsonArray list = new JsonArray();
        page(all, request, 10).forEach(list::add);
        JsonObject status = new JsonObject();
        status.addProperty("book_length", String.valueOf(books.size()));
        status.addProperty("shop_length", String.valueOf(shops.size()));
        status.add("list", list);
        return Answer.ok(status);
    }

    /** Hot keys: the catalog's titles, the most bought first. */
    static Answer hotKeys(Request request) {
        List<State.Book> books = new ArrayList<>(State.get().books.values());
        books.sort((a, b) -> buyers(b.id) - buyers(a.id));
        JsonArray status = new JsonArray();
        for (State.Book book : books) {
            JsonObject o = new JsonObject();
            o.addProperty("hot_key", book.name);
            status.add(o);
        }
        return Answer.ok(status);
    }

    private static int buyers(String bookId) {
        int n = 0;
        for (State.User user : State.get().users.values()) {
            n += user.bought.contains(bookId) ? 1 : 0;
        }
        return n;
    }

    // ---- book detail ----------------------------------------------------------------------

    private static boolean inEbookCart(State.User user, String bookId) {
        return ebookCartOf(user).containsValue(bookId);
    }

    /** The detail parseBookClubItem reads: owner, basic (counts and flags), goods. */
    static Answer detail(Request request) {
        State.Book book = book(request.str("goods_id"));
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        State.User user = request.user;
        State.Publisher publisher = publisher(book);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", publisher.id);
        owner.addProperty("name", publisher.name);
        owner.addProperty("nickname", publisher.name);
        owner.addProperty("logo_url", logo(publisher));
        owner.addProperty("follow_flag", followsOf(user).contains(publisher.id) ? "1" : "0");
        owner.addProperty("follow_number", String.valueOf(followers(publisher.id)));
        JsonObject basic = new JsonObject();
        Set<String> praised = of(praises, book.id, new LinkedHashSet<>());
        basic.addProperty("favorite_flag", of(collections, user.id, new LinkedHashSet<>()).contains(book.id) ? "1" : "0");
        basic.addProperty("like_flag", praised.contains(user.id) ? 1 : 0);
        basic.addProperty("like_number", praised.size());
        basic.addProperty("follow_flag", owner.get("follow_flag").getAsString());
        basic.addProperty("follow_number", owner.get("follow_number").getAsString());
        basic.addProperty("comment_number", String.valueOf(commentsOf(book.id).size()));
        basic.addProperty("note_number", "0");
        boolean bought = user.bought.contains(book.id);
        JsonObject goods = new JsonObject();
        goods.addProperty("id", book.id);
        goods.addProperty("type", paper(book) ? "pbook" : book.format);
        goods.addProperty("name", book.name);
        goods.addProperty("author", book.author);
        goods.addProperty("cover_image_url", book.coverUrl);
        goods.addProperty("describe", summary(book));
        goods.addProperty("perface", summary(book));
        goods.addProperty("price", book.isFree() ? "0" : money(book.price));
        goods.addProperty("file_size", String.valueOf(book.bookUrl.isEmpty() ? 0 : fileSize(book)));
        goods.addProperty("buy_flag", bought ? "1" : "0");
        goods.addProperty("cart_flag", inEbookCart(user, book.id) || paperCartOf(user).containsKey(book.id) ? "1" : "0");
        // "1" marks a paid book that has no free sample to try
        goods.addProperty("trial_flag", !book.isFree() && book.sampleChapters == 0 ? "1" : "0");
        goods.addProperty("takeoff_flag", "0");
        goods.addProperty("off_goods_readable", "1");
        goods.addProperty("policy_type", book.isFree() || bought ? "free" : book.sampleChapters > 0 ? "samples" : "");
        goods.addProperty("in_free_time", "0");
        goods.addProperty("read_process", "0");
        goods.addProperty("last_read_cfi", "");
        goods.addProperty("pushlish_time", time(START));
        JsonObject status = new JsonObject();
        status.add("owner", owner);
        status.add("basic", basic);
        status.add("goods", goods);
        status.addProperty("comment_number", basic.get("comment_number").getAsString());
        return Answer.ok(status);
    }

    /** The goods detail of the message screen (parseBookClubDetail): praise and comment summaries with the goods. */
    static Answer goodsDetail(Request request) {
        State.Book book = book(request.str("goods_id"));
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        State.User user = request.user;
        State.Publisher publisher = publisher(book);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", publisher.id);
        owner.addProperty("nickname", publisher.name);
        owner.addProperty("logo_url", logo(publisher));
        Set<String> praised = of(praises, book.id, new LinkedHashSet<>());
        JsonArray likers = new JsonArray();
        for (String id : praised) {
            JsonObject u = new JsonObject();
            u.addProperty("user_id", id);
            u.addProperty("nickname", ClubEndpoints.nickname(State.get().users.get(id)));
            u.addProperty("logo_url", State.get().users.get(id).avatarUrl);
            likers.add(u);
        }
        JsonObject like = new JsonObject();
        like.addProperty("like_flag", praised.contains(user.id) ? 1 : 0);
        like.addProperty("like_count", praised.size());
        like.add("like_users", likers);
        List<JsonObject> bookComments = commentsOf(book.id);
        JsonArray latest = new JsonArray();
        for (int i = bookComments.size() - 1; i >= 0 && latest.size() < 3; i--) {
            JsonObject c = bookComments.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("comment_id", c.get("comment_id").getAsString());
            o.addProperty("user_id", c.get("user_id").getAsString());
            o.addProperty("logourl", c.get("logo_url").getAsString());
            o.addProperty("nickname", c.get("nickname").getAsString());
            o.addProperty("comment_content", c.get("comment_content").getAsString());
            o.addProperty("comment_time", c.get("comment_time").getAsString());
            o.addProperty("to_user_id", c.getAsJsonObject("reply").get("target_id").getAsString());
            o.addProperty("to_user_nickname", c.getAsJsonObject("reply").get("target_nickname").getAsString());
            latest.add(o);
        }
        JsonObject commentInfo = new JsonObject();
        commentInfo.addProperty("comment_count", bookComments.size());
        commentInfo.add("comments", latest);
        JsonObject goods = new JsonObject();
        goods.addProperty("id", book.id);
        goods.addProperty("cover_url", book.coverUrl);
        goods.addProperty("name", book.name);
        goods.addProperty("desc", summary(book));
        goods.addProperty("author", book.author);
        goods.addProperty("type", paper(book) ? "pbook" : book.format);
        goods.addProperty("trial_flag", !book.isFree() && book.sampleChapters == 0 ? "1" : "0");
        JsonObject status = new JsonObject();
        status.add("owner", owner);
        status.addProperty("pushlish_time", time(START));
        status.addProperty("fav_flag", of(collections, user.id, new LinkedHashSet<>()).contains(book.id) ? 1 : 0);
        int favs = 0;
        for (Set<String> c : collections.values()) {
            favs += c.contains(book.id) ? 1 : 0;
        }
        status.addProperty("fav_count", favs);
        status.add("like_info", like);
        status.add("comment_info", commentInfo);
        status.addProperty("note_count", 0);
        status.addProperty("takeoff_flag", "0");
        status.add("goods", goods);
        return Answer.ok(status);
    }

    private static long fileSize(State.Book book) {
        String name = book.bookUrl.substring(book.bookUrl.indexOf("/files/") + "/files/".length());
        Answer file = State.get().files.get(name);
        return file == null ? 0 : file.body.length;
    }

    /** The paper-book detail BookDetailPresenter reads in its paper mode. */
    static Answer paperDetail(Request request) {
        State.Book book = book(request.str("goods_id"));
        if (book == null) {
            return Answer.refuse(1, "no such book");
        }
        State.Publisher publisher = publisher(book);
        JsonObject status = new JsonObject();
        status.addProperty("goods_id", book.id);
        status.addProperty("book_name", book.name);
        status.addProperty("book_desc", summary(book));
        status.addProperty("book_author", book.author);
        status.addProperty("book_cover_path", book.coverUrl);
        status.addProperty("publish_time", time(START));
        status.addProperty("stock", String.valueOf(Math.max(0, book.stock)));
        status.addProperty("shop_id", publisher.id);
        status.addProperty("shop_name", publisher.name);
        status.addProperty("shop_logo", logo(publisher));
        status.addProperty("price", money(book.price));
        status.addProperty("cart_flag", paperCartOf(request.user).containsKey(book.id) ? "1" : "0");
        return Answer.ok(status);
    }

    /** The chapters of the book's EPUB (the ones BookFiles writes). */
    static Answer catalog(Request request) {
        State.Book book = book(request.str("goods_id"));
        if (book == null || !book.format.equals("epub")) {
            return Answer.refuse(1, "this book has no catalog");
        }
        JsonArray chapters = new JsonArray();
        for (int i = 0; i < BookFiles.CHAPTERS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("title", BookFiles.CHAPTERS[i]);
            o.addProperty("href", "chapter" + (i + 1) + ".xhtml");
            o.addProperty("level", "1");
            o.addProperty("section_index", String.valueOf(i));
            chapters.add(o);
        }
        JsonObject status = new JsonObject();
        status.add("book_catalog", chapters);
        return Answer.ok(status);
    }

    static List<JsonObject> commentsOf(String bookId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("goods_id").getAsString().equals(bookId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The newest comments first, as parseCommentList reads them (each with its reply target). */
    static Answer commentList(Request request) {
        List<JsonObject> list = commentsOf(request.str("goods_id"));
        java.util.Collections.reverse(list);
        JsonArray status = new JsonArray();
        page(list, request, 10).forEach(status::add);
        return Answer.ok(status);
    }

    static Answer sendComment(Request request) {
        String content = request.str("comment_content");
        if (book(request.str("goods_id")) == null) {
            return Answer.refuse(1, "no such book");
        }
        if (content.trim().isEmpty()) {
            return Answer.refuse(1, "the comment is empty");
        }
        JsonObject comment = newComment(request.user, request.str("goods_id"), content, State.get().users.get(request.str("to_user_id")));
        ClubEndpoints.bookCommentNotice(request.user, State.get().users.get(request.str("to_user_id")), request.str("goods_id"), content);
        return Answer.ok(comment);
    }

    /** A comment as parseCommentList reads it, with its reply target (none: empty). */
    private static JsonObject newComment(State.User user, String bookId, String content, State.User to) {
        JsonObject comment = new JsonObject();
        comment.addProperty("goods_id", bookId);
        comment.addProperty("comment_id", State.get().newId());
        comment.addProperty("user_id", user.id);
        comment.addProperty("nickname", ClubEndpoints.nickname(user));
        comment.addProperty("logo_url", user.avatarUrl);
        comment.addProperty("user_type", "0");
        comment.addProperty("comment_content", content);
        comment.addProperty("comment_time", time(System.currentTimeMillis()));
        JsonObject reply = new JsonObject();
        reply.addProperty("target_id", to == null ? "" : to.id);
        reply.addProperty("target_nickname", to == null ? "" : ClubEndpoints.nickname(to));
        reply.addProperty("user_type", "0");
        comment.add("reply", reply);
        comments.add(comment);
        return comment;
    }

    /** Only the writer may delete a comment. */
    static Answer deleteComment(Request request) {
        String id = request.str("comment_id");
        for (JsonObject c : comments) {
            if (c.get("comment_id").getAsString().equals(id)) {
                if (!c.get("user_id").getAsString().equals(request.user.id)) {
                    return Answer.refuse(1, "this comment is someone else's");
                }
                comments.remove(c);
                return Answer.ok("deleted");
            }
        }
        return Answer.refuse(1, "no such comment");
    }

    /** The gateway's envelope: resultCode "00000000" and resultMsg "SUCCESS" with data, else an FRS code. */
    private static Answer gateway(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", message);
        if (data != null) {
            o.add("data", data);
        }
        return Answer.json(o);
    }

    /** The ReplyEntity the gateway's callers read back: id, content, goodsId, commentId, userId, replayUid, replyUserName, stars. */
    private static JsonObject gatewayEntity(JsonObject comment) {
        JsonObject o = new JsonObject();
        o.addProperty("id", comment.get("comment_id").getAsString());
        o.addProperty("content", comment.get("comment_content").getAsString());
        o.addProperty("goodsId", comment.get("goods_id").getAsString());
        o.addProperty("commentId", comment.has("parent_id") ? comment.get("parent_id").getAsString() : comment.get("comment_id").getAsString());
        o.addProperty("userId", comment.get("user_id").getAsString());
        o.addProperty("replayUid", comment.getAsJsonObject("reply").get("target_id").getAsString());
        o.addProperty("replyUserName", comment.getAsJsonObject("reply").get("target_nickname").getAsString());
        o.addProperty("stars", comment.has("stars") ? comment.get("stars").getAsString() : "");
        return o;
    }

    private static JsonObject findComment(String id) {
        for (JsonObject c : comments) {
            if (c.get("comment_id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A new comment (POST form goodsId, goodsType, stars, content) or, with DELETE, {commentId}/{userId}: the writer's own only. */
    static Answer gatewayComment(Request request) {
        String[] rest = request.rest.split("/");
        if (request.method.equals("DELETE")) {
            JsonObject comment = rest.length == 2 ? findComment(rest[0]) : null;
            if (comment == null || !comment.get("user_id").getAsString().equals(request.user.id) || !rest[1].equals(request.user.id)) {
                return gateway("FRS-00010002", "no such comment of this user", null);
            }
            comments.remove(comment);
            return gateway("00000000", "SUCCESS", null);
        }
        State.Book book = book(request.str("goodsId"));
        if (book == null || request.str("content").trim().isEmpty() || !rest[0].equals(request.user.id)) {
            return gateway("FRS-00010001", "a comment needs a book and some words", null);
        }
        JsonObject comment = newComment(request.user, book.id, request.str("content").trim(), null);
        comment.addProperty("stars", request.str("stars"));
        return gateway("00000000", "SUCCESS", gatewayEntity(comment));
    }

    /** A reply (POST form goodsId, commentId, userId, content, replayUid) to a comment of the book. */
    static Answer gatewayReply(Request request) {
        JsonObject target = findComment(request.str("commentId"));
        if (target == null || request.str("content").trim().isEmpty()) {
            return gateway("FRS-00010001", "a reply needs a comment and some words", null);
        }
        State.User to = State.get().users.get(request.str("replayUid").isEmpty() ? target.get("user_id").getAsString() : request.str("replayUid"));
        JsonObject reply = newComment(request.user, target.get("goods_id").getAsString(), request.str("content").trim(), to);
        reply.addProperty("parent_id", target.get("comment_id").getAsString());
        ClubEndpoints.bookCommentNotice(request.user, to, target.get("goods_id").getAsString(), request.str("content").trim());
        return gateway("00000000", "SUCCESS", gatewayEntity(reply));
    }

    /** A report (form commentId, reportType, reasonType, reportContent) of what ReportDialog names: 1 a book comment, 2 a club post's comment, 3 a club post; kept for the run. */
    static Answer gatewayReport(Request request) {
        String id = request.str("commentId");
        boolean found = request.str("reportType").equals("3") ? ClubEndpoints.findPost(id) != null
                : request.str("reportType").equals("2") ? ClubEndpoints.posts.stream().anyMatch(p -> p.comments.stream().anyMatch(c -> c.id.equals(id)))
                : findComment(id) != null;
        if (!found) {
            return gateway("FRS-00010002", "no such comment or post", null);
        }
        JsonObject report = new JsonObject();
        report.addProperty("commentId", id);
        report.addProperty("reportType", request.str("reportType"));
        report.addProperty("reportUserId", request.user.id);
        report.addProperty("reasonType", request.str("reasonType"));
        report.addProperty("reportContent", request.str("reportContent"));
        reports.add(report);
        return gateway("00000000", "SUCCESS", report);
    }

    static Answer praiseList(Request request) {
        List<String> users = new ArrayList<>(of(praises, request.str("goods_id"), new LinkedHashSet<>()));
        JsonArray status = new JsonArray();
        for (String id : page(users, request, 20)) {
            State.User user = State.get().users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", id);
            o.addProperty("nickname", ClubEndpoints.nickname(user));
            o.addProperty("logo_url", user.avatarUrl);
            status.add(o);
        }
        return Answer.ok(status);
    }

    static Answer praise(Request request, boolean on) {
        if (book(request.str("goods_id")) == null) {
            return Answer.refuse(1, "no such book");
        }
        Set<String> praised = of(praises, request.str("goods_id"), new LinkedHashSet<>());
        if (on) {
            praised.add(request.user.id);
        } else {
            praised.remove(request.user.id);
        }
        return Answer.ok(String.valueOf(praised.size()));
    }

    /** Collects goods_id; the collection screen cancels by source_id (its content_id). */
    static Answer collect(Request request, boolean on) {
        Set<String> mine = of(collections, request.user.id, new LinkedHashSet<>());
        String id = request.str("goods_id").isEmpty() ? request.str("source_id") : request.str("goods_id");
        if (book(id) == null) {
            return Answer.refuse(1, "no such book");
        }
        if (on) {
            mine.add(id);
        } else {
            mine.remove(id);
        }
        return Answer.ok("OK");
    }

    /** The user's collected books as CollectionHandler reads them: content_type 0, owner, goods, basic. */
    static Answer collectionList(Request request) {
        JsonArray status = new JsonArray();
        for (String id : page(new ArrayList<>(of(collections, request.user.id, new LinkedHashSet<>())), request, 20)) {
            State.Book book = book(id);
            State.Publisher publisher = publisher(book);
            JsonObject owner = new JsonObject();
            owner.addProperty("id", publisher.id);
            owner.addProperty("nickname", publisher.name);
            owner.addProperty("logo_url", logo(publisher));
            JsonObject goods = new JsonObject();
            goods.addProperty("id", book.id);
            goods.addProperty("name", book.name);
            goods.addProperty("author", book.author);
            goods.addProperty("cover_image_url", book.coverUrl);
            goods.addProperty("perface", summary(book));
            goods.addProperty("describe", summary(book));
            goods.addProperty("price", book.isFree() ? "0" : money(book.price));
            goods.addProperty("takeoff_flag", "0");
            goods.addProperty("trial_flag", !book.isFree() && book.sampleChapters == 0 ? "1" : "0");
            JsonObject basic = new JsonObject();
            basic.addProperty("time", time(START));
            JsonObject o = new JsonObject();
            o.addProperty("content_type", "0");
            o.addProperty("content_id", book.id);
            o.add("owner", owner);
            o.add("goods", goods);
            o.add("basic", basic);
            status.add(o);
        }
        return Answer.ok(status);
    }

    // ---- publishers -----------------------------------------------------------------------

    /** The shop's title menu: one entry per category, with no sub-categories. */
    static Answer cpTitles(Request request) {
        State.Publisher publisher = State.get().publishers.get(request.str("shop_id"));
        if (publisher == null) {
            return Answer.refuse(1, "no such shop");
        }
        JsonArray status = new JsonArray();
        for (Map.Entry<String, String> c : publisher.categories.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("p_id", c.getKey());
            o.addProperty("p_name", c.getValue());
            o.add("slist", new JsonArray());
            status.add(o);
        }
        return Answer.ok(status);
    }

    /** A shop's books, of one category when p_id names one. */
    static Answer cpList(Request request) {
        String shopId = request.str("shop_id");
        String category = request.str("p_id");
        List<JsonObject> all = new ArrayList<>();
        for (State.Book book : State.get().books.values()) {
            if (book.publisherId.equals(shopId) && (category.isEmpty() || category.equals(book.categoryId))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", book.id);
                o.addProperty("name", book.name);
                o.addProperty("cover_image_url", book.coverUrl);
                o.addProperty("author", book.author);
                o.addProperty("describe", summary(book));
                o.addProperty("book_type", type(book));
                o.addProperty("push_id", "");
                all.add(o);
            }
        }
        JsonArray status = new JsonArray();
        page(all, request, 50).forEach(status::add);
        return Answer.ok(status);
    }

    static Answer cpDetail(Request request) {
        State.Publisher publisher = State.get().publishers.get(request.str("shop_id"));
        if (publisher == null) {
            return Answer.refuse(1, "no such shop");
        }
        JsonObject status = new JsonObject();
        status.addProperty("id", publisher.id);
        status.addProperty("name", publisher.name);
        status.addProperty("describe", describe(publisher));
        status.addProperty("logo_url", logo(publisher));
        status.addProperty("follow_flag", followsOf(request.user).contains(publisher.id) ? "1" : "0");
        status.addProperty("follow_number", String.valueOf(followers(publisher.id)));
        return Answer.ok(status);
    }

    /** The shop's categories with their book counts (one level: no second classes). */
    static Answer classification(Request request) {
        State.Publisher publisher = State.get().publishers.get(request.str("shop_id"));
        if (publisher == null) {
            return Answer.refuse(1, "no such shop");
        }
        JsonArray classes = new JsonArray();
        int total = 0;
        for (Map.Entry<String, String> c : publisher.categories.entrySet()) {
            int count = 0;
            for (State.Book book : State.get().books.values()) {
                count += book.categoryId.equals(c.getKey()) ? 1 : 0;
            }
            total += count;
            JsonObject o = new JsonObject();
            o.addProperty("first_class_id", c.getKey());
            o.addProperty("first_class_name", c.getValue());
            o.addProperty("first_class_count", String.valueOf(count));
            o.add("second_class", new JsonArray());
            classes.add(o);
        }
        JsonObject status = new JsonObject();
        status.addProperty("total_count", String.valueOf(total));
        status.add("class_info", classes);
        return Answer.ok(status);
    }

    /**
     * A category's books filtered by book_type (all, paper_book, e_book), price_type (all, paid,
     * free) and time_type (all, 7day, 15day, 30day, more: the time since the catalog was put up).
     */
    static Answer classificationList(Request request) {
        String shopId = request.str("shop_id");
        String classId = request.str("class_id");
        String bookType = request.str("book_type");
        String priceType = request.str("price_type");
        String timeType = request.str("time_type");
        long days = (System.currentTimeMillis() - START) / 86400000L;
        boolean recent = timeType.equals("7day") ? days < 7 : timeType.equals("15day") ? days < 15
                : timeType.equals("30day") ? days < 30 : timeType.equals("more") ? days >= 30 : true;
        List<JsonObject> all = new ArrayList<>();
        for (State.Book book : State.get().books.values()) {
            if (!book.publisherId.equals(shopId) || !(classId.isEmpty() || classId.equals(book.categoryId)) || !recent
                    || bookType.equals("paper_book") && !paper(book) || bookType.equals("e_book") && paper(book)
                    || priceType.equals("paid") && book.isFree() || priceType.equals("free") && !book.isFree()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", book.id);
            o.addProperty("book_cover", book.coverUrl);
            o.addProperty("book_name", book.name);
            o.addProperty("book_desc", summary(book));
            o.addProperty("book_author", book.author);
            o.addProperty("book_type", type(book));
            all.add(o);
        }
        JsonArray status = new JsonArray();
        page(all, request, 10).forEach(status::add);
        return Answer.ok(status);
    }

    static Answer follow(Request request, boolean on) {
        String shopId = request.str("shop_id");
        if (!State.get().publishers.containsKey(shopId)) {
            return Answer.refuse(1, "no such shop");
        }
        if (on) {
            followsOf(request.user).add(shopId);
        } else {
            followsOf(request.user).remove(shopId);
        }
        return Answer.ok(String.valueOf(followers(shopId)));
    }

    static Answer focusList(Request request) {
        JsonArray status = new JsonArray();
        for (String id : page(new ArrayList<>(followsOf(request.user)), request, 20)) {
            State.Publisher publisher = State.get().publishers.get(id);
            JsonObject owner = new JsonObject();
            owner.addProperty("id", publisher.id);
            owner.addProperty("nickname", publisher.name);
            owner.addProperty("logo_url", logo(publisher));
            JsonObject o = new JsonObject();
            o.add("owner", owner);
            status.add(o);
        }
        return Answer.ok(status);
    }

    /** RecommendFragment: the publishers with their books, a page of page_size at a time. */
    static Answer recommendList(Request request) {
        JsonArray status = new JsonArray();
        for (State.Publisher publisher : page(new ArrayList<>(State.get().publishers.values()), request, 10)) {
            JsonObject o = new JsonObject();
            o.addProperty("shop_id", publisher.id);
            o.addProperty("name", publisher.name);
            o.addProperty("logo_url", logo(publisher));
            o.addProperty("follow_flag", followsOf(request.user).contains(publisher.id) ? "1" : "0");
            o.addProperty("follow_number", String.valueOf(followers(publisher.id)));
            o.addProperty("describe", describe(publisher));
            JsonArray books = new JsonArray();
            for (State.Book book : State.get().books.values()) {
                if (book.publisherId.equals(publisher.id)) {
                    JsonObject b = new JsonObject();
                    b.addProperty("goods_id", book.id);
                    b.addProperty("book_name", book.name);
                    b.addProperty("book_cover", book.coverUrl);
                    b.addProperty("book_auth", book.author);
                    b.addProperty("book_type", type(book));
                    books.add(b);
                }
            }
            o.add("books", books);
            status.add(o);
        }
        return Answer.ok(status);
    }

    // ---- cart and check-out --------------------------------------------------------------

    /** Puts an e-book in the cart; a bought or free book needs no cart. */
    static Answer addToEbookCart(Request request) {
        State.Book book = book(request.str("goods_id"));
        State.User user = request.user;
        if (book == null || paper(book)) {
            return Answer.refuse(1, "no such e-book");
        }
        if (user.bought.contains(book.id)) {
            return Answer.refuse(1, "this book is already bought");
        }
        if (!inEbookCart(user, book.id)) {
            ebookCartOf(user).put(State.get().newId(), book.id);
        }
        return Answer.ok("OK");
    }

    static Answer ebookCartList(Request request) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, String> entry : ebookCartOf(request.user).entrySet()) {
            State.Book book = book(entry.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("id", entry.getKey());
            o.addProperty("goods_id", book.id);
            o.addProperty("content_id", "");
            o.addProperty("book_name", book.name);
            o.addProperty("book_auth", book.author);
            o.addProperty("book_price", money(book.price));
            o.addProperty("book_type", book.format);
            o.addProperty("takeoff_flag", "0");
            o.addProperty("trial_flag", "0");
            o.addProperty("off_goods_readable", "1");
            o.addProperty("book_url", book.coverUrl);
            o.addProperty("book_desc", summary(book));
            o.addProperty("time", time(START));
            all.add(o);
        }
        JsonArray status = new JsonArray();
        page(all, request, 20).forEach(status::add);
        return Answer.ok(status);
    }

    /** The Retrofit delete: cart_ids; its observers want status "ok". */
    static Answer deleteEbookCart(Request request) {
        for (String id : ids(request, "cart_ids")) {
            ebookCartOf(request.user).remove(id);
        }
        return Answer.ok("ok");
    }

    /** Puts a paper book in the cart (goods_num more of it); its callers want status "OK". */
    static Answer addToPaperCart(Request request) {
        State.Book book = book(request.str("goods_id"));
        int count = Math.max(1, request.integer("goods_num", 1));
        if (book == null || !paper(book)) {
            return Answer.refuse(1, "no such paper book");
        }
        int inCart = paperCartOf(request.user).getOrDefault(book.id, 0);
        if (inCart + count > book.stock) {
            return Answer.refuse(1, "not enough in stock");
        }
        paperCartOf(request.user).put(book.id, inCart + count);
        return Answer.ok("OK");
    }

    /** The paper cart grouped by shop. */
    static Answer paperCartList(Request request) {
        Map<String, JsonArray> byShop = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : paperCartOf(request.user).entrySet()) {
            State.Book book = book(entry.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", book.id);
            o.addProperty("book_name", book.name);
            o.addProperty("book_type", type(book));
            o.addProperty("book_cover_path", book.coverUrl);
            o.addProperty("book_price", money(book.price));
            o.addProperty("amount", String.valueOf(entry.getValue()));
            o.addProperty("stock", String.valueOf(book.stock));
            // "0" marks a book no longer for sale
            o.addProperty("goods_in_sale_status", book.stock > 0 ? "1" : "0");
            byShop.computeIfAbsent(book.publisherId, k -> new JsonArray()).add(o);
        }
        JsonArray status = new JsonArray();
        for (Map.Entry<String, JsonArray> shop : byShop.entrySet()) {
            State.Publisher publisher = State.get().publishers.get(shop.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("shop_id", publisher.id);
            o.addProperty("shop_name", publisher.name);
            o.addProperty("shop_logo", logo(publisher));
            o.add("goods_list", shop.getValue());
            status.add(o);
        }
        return Answer.ok(status);
    }

    /** The Retrofit delete: goods_ids joined with ";". */
    static Answer deletePaperCart(Request request) {
        for (String id : ids(request, "goods_ids")) {
            paperCartOf(request.user).remove(id);
        }
        return Answer.ok("ok");
    }

    /** for_pay_count: what waits in the cart; pay_count: the paid orders. */
    static Answer ebookOrderCount(Request request) {
        int paid = 0;
        for (State.Order order : request.user.orders) {
            paid += !isPaper(order) && order.status.equals("paid") ? 1 : 0;
        }
        return counts(ebookCartOf(request.user).size(), paid);
    }

    static Answer paperOrderCount(Request request) {
        int paid = 0;
        for (State.Order order : request.user.orders) {
            paid += isPaper(order) && !order.status.equals("unpaid") ? 1 : 0;
        }
        return counts(paperCartOf(request.user).size(), paid);
    }

    private static Answer counts(int forPay, int paid) {
        JsonObject status = new JsonObject();
        status.addProperty("for_pay_count", String.valueOf(forPay));
        status.addProperty("pay_count", String.valueOf(paid));
        return Answer.ok(status);
    }

    /** ConfirmOrderActivity's price of goods_id_list: total_price and each book; bought books cost nothing more. */
    static Answer priceOrder(Request request) {
        long total = 0;
        JsonArray list = new JsonArray();
        for (String id : ids(request, "goods_id_list")) {
            State.Book book = book(id);
            if (book == null || paper(book)) {
                return Answer.refuse(1, "no such e-book: " + id);
            }
            total += request.user.bought.contains(id) ? 0 : book.price;
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", book.id);
            o.addProperty("book_name", book.name);
            o.addProperty("book_price", money(book.price));
            o.addProperty("book_url", book.coverUrl);
            o.addProperty("book_auth", book.author);
            o.addProperty("book_type", book.format);
            o.addProperty("cart_flag", inEbookCart(request.user, id) ? "1" : "0");
            list.add(o);
        }
        JsonObject status = new JsonObject();
        status.addProperty("total_price", money(total));
        status.add("list", list);
        return Answer.ok(status);
    }

    /**
     * Buys goods_id_list from the wallet balance. Each book answers type 1 (already bought),
     * 2 (bought now) or 3 (not ordered: the balance is short for the whole list). The order and
     * the bought books are recorded, and the books leave the cart.
     */
    static Answer buyBooks(Request request) {
        State.User user = request.user;
        List<State.Book> toBuy = new ArrayList<>();
        JsonArray status = new JsonArray();
        long total = 0;
        for (String id : ids(request, "goods_id_list")) {
            State.Book book = book(id);
            if (book == null || paper(book)) {
                return Answer.refuse(1, "no such e-book: " + id);
            }
            if (user.bought.contains(id)) {
                status.add(orderLine(book, "1"));
            } else if (!toBuy.contains(book)) {
                toBuy.add(book);
                total += book.price;
            }
        }
        boolean paid = total <= user.balance;
        if (paid && !toBuy.isEmpty()) {
            user.balance -= total;
            State.Order order = new State.Order(State.get().newId(), user.id);
            order.amount = total;
            order.status = "paid";
            order.extra.addProperty("kind", "ebook");
            order.extra.addProperty("platform", request.str("platform"));
            order.extra.addProperty("terminal_serial", request.str("terminal_serial"));
            for (State.Book book : toBuy) {
                order.bookIds.add(book.id);
                order.counts.put(book.id, 1);
                user.bought.add(book.id);
                ebookCartOf(user).values().remove(book.id);
            }
            user.orders.add(order);
        }
        for (State.Book book : toBuy) {
            status.add(orderLine(book, paid ? "2" : "3"));
        }
        return Answer.ok(status);
    }

    private static JsonObject orderLine(State.Book book, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", book.id);
        o.addProperty("goods_name", book.name);
        o.addProperty("type", type);
        return o;
    }

    /** The default address (or the first one) in parseAddress's form; none: return_code 1. */
    static Answer defaultAddress(Request request) {
        List<JsonObject> list = addressesOf(request.user);
        for (JsonObject a : list) {
            if (a.get("is_default").getAsString().equals("1")) {
                return Answer.ok(a);
            }
        }
        return list.isEmpty() ? Answer.refuse(1, "no address") : Answer.ok(list.get(0));
    }

    /**
     * The priced paper-book order of goods_list (goods_id, goods_num), grouped by shop, one store
     * each, with the freight to area_id: 8.00 a shop, free from 99.00 of goods.
     */
    static Answer confirmPaperOrder(Request request) {
        Map<String, JsonArray> byShop = new LinkedHashMap<>();
        Map<String, Long> sums = new LinkedHashMap<>();
        JsonElement goods = request.json.get("goods_list");
        if (goods == null || !goods.isJsonArray() || goods.getAsJsonArray().size() == 0) {
            return Answer.refuse(1, "no goods");
        }
        for (JsonElement g : goods.getAsJsonArray()) {
            JsonObject line = g.getAsJsonObject();
            State.Book book = book(line.get("goods_id").getAsString());
            if (book == null || !paper(book)) {
                return Answer.refuse(1, "no such paper book");
            }
            int count = line.has("goods_num") ? Integer.parseInt(line.get("goods_num").getAsString()) : 1;
            if (count < 1 || count > book.stock) {
                return Answer.refuse(1, "not enough in stock: " + book.name);
            }
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", book.id);
            o.addProperty("book_name", book.name);
            o.addProperty("book_cover_path", book.coverUrl);
            o.addProperty("stock", String.valueOf(book.stock));
            o.addProperty("amount", String.valueOf(count));
            o.addProperty("book_price", money(book.price));
            byShop.computeIfAbsent(book.publisherId, k -> new JsonArray()).add(o);
            sums.merge(book.publisherId, book.price * count, Long::sum);
        }
        JsonArray status = new JsonArray();
        for (Map.Entry<String, JsonArray> shop : byShop.entrySet()) {
            State.Publisher publisher = State.get().publishers.get(shop.getKey());
            JsonObject store = new JsonObject();
            store.addProperty("store_name", publisher.name);
            store.addProperty("freight", money(freight(sums.get(shop.getKey()))));
            store.add("goods_list", shop.getValue());
            JsonArray stores = new JsonArray();
            stores.add(store);
            JsonObject o = new JsonObject();
            o.addProperty("shop_id", publisher.id);
            o.addProperty("shop_name", publisher.name);
            o.addProperty("shop_logo", logo(publisher));
            o.add("stores", stores);
            status.add(o);
        }
        return Answer.ok(status);
    }

    static long freight(long goodsCents) {
        return goodsCents >= 9900 ? 0 : 800;
    }

    // ---- pay -----------------------------------------------------------------------------

    static Answer balance(Request request) {
        return Answer.ok(money(request.user.balance));
    }

    /** Coins a recharge puts in the wallet per yuan paid: payNotice adds the amount paid as it is, so 1. */
    static Answer rechargeRate(Request request) {
        return Answer.ok("1");
    }

    private static JsonObject newRecharge(Request request, String platform) {
        long cents = Math.round(Double.parseDouble(request.str("price").isEmpty() ? "0" : request.str("price")) * 100);
        if (cents <= 0) {
            return null;
        }
        JsonObject recharge = new JsonObject();
        recharge.addProperty("id", "R" + State.get().newId());
        recharge.addProperty("user_id", request.user.id);
        recharge.addProperty("amount", cents);
        recharge.addProperty("platform", platform);
        recharge.addProperty("paid", false);
        recharge.addProperty("time", time(System.currentTimeMillis()));
        recharges.put(recharge.get("id").getAsString(), recharge);
        return recharge;
    }

    /** An unpaid recharge order; status is the order string the Alipay SDK takes. */
    static Answer recharge(Request request) {
        JsonObject recharge = newRecharge(request, "alipay");
        if (recharge == null) {
            return Answer.refuse(1, "no amount to recharge");
        }
        return Answer.ok(alipayOrder(recharge.get("id").getAsString(), recharge.get("amount").getAsLong(), "Wallet recharge"));
    }

    /** The Alipay order string: biz_content names the order the notice refers to. */
    private static String alipayOrder(String orderNo, long cents, String subject) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", orderNo);
        biz.addProperty("total_amount", money(cents));
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        return "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&notify_url="
                + java.net.URLEncoder.encode(ApiServer.BASE_URL + "/pay/notify", StandardCharsets.UTF_8)
                + "&biz_content=" + java.net.URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                + "&sign_type=RSA2&sign=unsigned";
    }

    /** An unpaid recharge order for WeChat Pay; status is the XML RechargeActivity.parsePayReq reads. */
    static Answer rechargeWeixin(Request request) {
        JsonObject recharge = newRecharge(request, "weixin");
        if (recharge == null) {
            return Answer.refuse(1, "no amount to recharge");
        }
        String xml = "<xml><appid>YOUR_WECHAT_APP_ID</appid><partnerid>stand-in</partnerid><prepayid>"
                + recharge.get("id").getAsString() + "</prepayid><package>Sign=WXPay</package><noncestr>"
                + State.get().token(8) + "</noncestr><timestamp>" + System.currentTimeMillis() / 1000
                + "</timestamp><sign>unsigned</sign></xml>";
        return Answer.ok(xml);
    }

    /**
     * A paper-book order from goods_list and the address, unpaid; status is the Alipay order
     * string. The books leave the cart and their stock is held.
     */
    static Answer paperOnlinePay(Request request) {
        Answer priced = confirmPaperOrder(request);
        if (request.str("name").trim().isEmpty() || request.str("address").trim().isEmpty()) {
            return Answer.refuse(400, "no shipping address");
        }
        JsonElement answer = JsonParser.parseString(new String(priced.body, StandardCharsets.UTF_8));
        if (answer.getAsJsonObject().get("return_code").getAsInt() != 0) {
            return Answer.refuse(400, answer.getAsJsonObject().get("status").getAsString());
        }
        State.User user = request.user;
        State.Order order = new State.Order(State.get().newId(), user.id);
        long goods = 0;
        long freight = 0;
        for (JsonElement shop : answer.getAsJsonObject().getAsJsonArray("status")) {
            for (JsonElement store : shop.getAsJsonObject().getAsJsonArray("stores")) {
                freight += Math.round(Double.parseDouble(store.getAsJsonObject().get("freight").getAsString()) * 100);
                for (JsonElement g : store.getAsJsonObject().getAsJsonArray("goods_list")) {
                    State.Book book = book(g.getAsJsonObject().get("goods_id").getAsString());
                    int count = g.getAsJsonObject().get("amount").getAsInt();
                    order.bookIds.add(book.id);
                    order.counts.put(book.id, count);
                    goods += book.price * count;
                    book.stock -= count;
                    paperCartOf(user).remove(book.id);
                }
            }
        }
        order.amount = goods + freight;
        order.extra.addProperty("kind", "paper");
        order.extra.addProperty("freight", freight);
        order.extra.addProperty("recipient_name", request.str("name"));
        order.extra.addProperty("phone_number", request.str("phone_number"));
        order.extra.addProperty("area_id", request.str("area_id"));
        order.extra.addProperty("address", request.str("address"));
        order.extra.addProperty("terminal_type", request.str("pay_terminal_type"));
        order.extra.addProperty("pay_method", request.str("pay_platform"));
        user.orders.add(order);
        return Answer.ok(alipayOrder(order.id, order.amount, "Paper books"));
    }

    /** The user's paid recharges, newest first. */
    static Answer rechargeRecords(Request request) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject recharge : recharges.values()) {
            if (recharge.get("user_id").getAsString().equals(request.user.id) && recharge.get("paid").getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", recharge.get("id").getAsString());
                o.addProperty("charge_amount", money(recharge.get("amount").getAsLong()));
                o.addProperty("time", recharge.get("time").getAsString());
                mine.add(0, o);
            }
        }
        JsonArray status = new JsonArray();
        page(mine, request, 10).forEach(status::add);
        return Answer.ok(status);
    }

    /**
     * The payment service's notice (form out_trade_no, total_amount, trade_status): a recharge
     * adds to the balance, a paper-book order becomes paid and is shipped. Nothing in the app
     * sends it; only a test's own call does.
     */
    static Answer payNotice(Request request) {
        String orderNo = request.str("out_trade_no");
        if (!request.str("trade_status").equals("TRADE_SUCCESS")) {
            return Answer.text(200, "text/plain", "ignored");
        }
        long cents = Math.round(Double.parseDouble(request.str("total_amount").isEmpty() ? "0" : request.str("total_amount")) * 100);
        JsonObject recharge = recharges.get(orderNo);
        if (recharge != null) {
            if (recharge.get("amount").getAsLong() != cents) {
                return Answer.text(400, "text/plain", "fail");
            }
            if (!recharge.get("paid").getAsBoolean()) {
                recharge.addProperty("paid", true);
                State.get().users.get(recharge.get("user_id").getAsString()).balance += cents;
            }
            return Answer.text(200, "text/plain", "success");
        }
        for (State.User user : State.get().users.values()) {
            State.Order order = findOrder(user, orderNo);
            if (order != null && isPaper(order)) {
                if (order.amount != cents) {
                    return Answer.text(400, "text/plain", "fail");
                }
                if (order.status.equals("unpaid")) {
                    long now = System.currentTimeMillis();
                    order.status = "shipped";
                    order.extra.addProperty("pay_time", now);
                    order.extra.addProperty("shipped_time", now);
                    order.extra.addProperty("carrier", "EMS Express");
                    order.extra.addProperty("tracking_no", "EM" + order.id + "CN");
                }
                return Answer.text(200, "text/plain", "success");
            }
        }
        return Answer.text(404, "text/plain", "no such order");
    }

    // ---- orders --------------------------------------------------------------------------

    /** The books of the user's paid e-book orders, newest first. */
    static Answer boughtBooks(Request request) {
        List<JsonObject> all = new ArrayList<>();
        for (State.Order order : request.user.orders) {
            if (isPaper(order) || !order.status.equals("paid")) {
                continue;
            }
            for (String id : order.bookIds) {
                State.Book book = book(id);
                JsonObject o = new JsonObject();
                o.addProperty("order_id", order.id);
                // the shop's own e-books (OrderBookDetail asks their order detail)
                o.addProperty("order_type", "fm_ebook");
                o.addProperty("book_id", book.id);
                o.addProperty("book_name", book.name);
                o.addProperty("book_auth", book.author);
                o.addProperty("book_cover_path", book.coverUrl);
                o.addProperty("buy_time", time(order.created));
                o.addProperty("price", money(book.price));
                o.addProperty("book_type", book.format);
                o.addProperty("takeoff_flag", "0");
                o.addProperty("trial_flag", "0");
                o.addProperty("off_goods_readable", "1");
                o.addProperty("publisher", publisher(book).name);
                all.add(0, o);
            }
        }
        JsonArray status = new JsonArray();
        page(all, request, 10).forEach(status::add);
        return Answer.ok(status);
    }

    private static JsonArray orderGoods(State.Order order) {
        JsonArray goods = new JsonArray();
        for (String id : order.bookIds) {
            State.Book book = book(id);
            JsonObject g = new JsonObject();
            g.addProperty("goods_id", book.id);
            g.addProperty("book_name", book.name);
            g.addProperty("book_cover_path", book.coverUrl);
            g.addProperty("book_price", money(book.price));
            g.addProperty("amount", String.valueOf(order.counts.getOrDefault(id, 1)));
            goods.add(g);
        }
        return goods;
    }

    /** The user's paid paper-book orders, newest first. */
    static Answer paidPaperOrders(Request request) {
        List<JsonObject> all = new ArrayList<>();
        for (State.Order order : request.user.orders) {
            if (!isPaper(order) || order.status.equals("unpaid")) {
                continue;
            }
            State.Publisher publisher = publisher(book(order.bookIds.get(0)));
            JsonObject o = new JsonObject();
            o.addProperty("order_id", order.id);
            o.addProperty("shop_id", publisher.id);
            o.addProperty("shop_name", publisher.name);
            o.addProperty("shop_logo", logo(publisher));
            o.addProperty("freight", money(order.extra.get("freight").getAsLong()));
            o.addProperty("order_status", paperStatus(order));
            o.add("goods_list", orderGoods(order));
            all.add(0, o);
        }
        JsonArray status = new JsonArray();
        page(all, request, 10).forEach(status::add);
        return Answer.ok(status);
    }

    /**
     * One order of the user: a paper order by order_id in parseOrderDetail's form
     * (pagerbook.detail), or the e-book order of goods_id in getOrderdetail's (orderdetail).
     */
    static Answer orderDetail(Request request) {
        State.Order order = findOrder(request.user, request.str("order_id"));
        for (int i = request.user.orders.size() - 1; order == null && i >= 0; i--) {
            State.Order o = request.user.orders.get(i);
            if (!isPaper(o) && o.status.equals("paid") && o.bookIds.contains(request.str("goods_id"))) {
                order = o;
            }
        }
        if (order == null) {
            return Answer.refuse(1, "no such order");
        }
        String goodsId = order.bookIds.contains(request.str("goods_id")) ? request.str("goods_id") : order.bookIds.get(0);
        State.Publisher publisher = publisher(book(goodsId));
        JsonObject status = new JsonObject();
        status.addProperty("order_id", order.id);
        status.addProperty("shop_id", publisher.id);
        status.addProperty("shop_name", publisher.name);
        status.addProperty("shop_logo", logo(publisher));
        // an e-book's detail tells what that book cost
        status.addProperty("pay_money", money(isPaper(order) ? order.amount : book(goodsId).price));
        status.addProperty("platform_offers", "0.00");
        status.addProperty("merchant_offers", "0.00");
        if (isPaper(order)) {
            JsonObject extra = order.extra;
            status.addProperty("order_status", paperStatus(order));
            status.addProperty("pay_method", extra.get("pay_method").getAsString());
            status.addProperty("pay_time", extra.has("pay_time") ? time(extra.get("pay_time").getAsLong()) : "");
            status.addProperty("terminal_type", extra.get("terminal_type").getAsString());
            status.addProperty("recipient_name", extra.get("recipient_name").getAsString());
            status.addProperty("phone_number", extra.get("phone_number").getAsString());
            status.addProperty("area_id", extra.get("area_id").getAsString());
            status.addProperty("address", extra.get("address").getAsString());
            status.addProperty("aftersale_status", extra.has("aftersale_desc") ? "1" : "0");
            status.addProperty("aftersale_refund", "");
            status.addProperty("aftersale_time", extra.has("aftersale_time") ? time(extra.get("aftersale_time").getAsLong()) : "");
            JsonObject store = new JsonObject();
            store.addProperty("store_name", publisher.name);
            store.addProperty("freight", money(extra.get("freight").getAsLong()));
            store.add("goods_list", orderGoods(order));
            JsonArray stores = new JsonArray();
            stores.add(store);
            status.add("stores", stores);
        } else {
            status.addProperty("order_status", order.status);
            status.addProperty("pay_method", "balance");
            status.addProperty("pay_time", time(order.created));
            status.addProperty("terminal_type", order.extra.get("platform").getAsString());
        }
        return Answer.ok(status);
    }

    /** A shipped paper-book order becomes received. */
    static Answer confirmReceipt(Request request) {
        State.Order order = findOrder(request.user, request.str("order_id"));
        if (order == null || !isPaper(order)) {
            return Answer.refuse(1, "no such order");
        }
        if (!order.status.equals("shipped")) {
            return Answer.refuse(1, "the order has not been shipped");
        }
        order.status = "received";
        order.extra.addProperty("received_time", System.currentTimeMillis());
        return Answer.ok("OK");
    }

    /** The shipments of an order: carrier name, tracking number, state. */
    static Answer logistics(Request request) {
        State.Order order = findOrder(request.user, request.str("order_id"));
        if (order == null || !isPaper(order)) {
            return Answer.refuse(1, "no such order");
        }
        JsonArray status = new JsonArray();
        if (order.extra.has("carrier")) {
            JsonObject o = new JsonObject();
            o.addProperty("express_shop_name", order.extra.get("carrier").getAsString());
            o.addProperty("express_code", order.extra.get("tracking_no").getAsString());
            o.addProperty("state", order.status.equals("received") ? "3" : "0");
            status.add(o);
        }
        return Answer.ok(status);
    }

    /** An after-sales request for an order the user received or was shipped. */
    static Answer aftermarket(Request request) {
        State.Order order = findOrder(request.user, request.str("order_id"));
        if (order == null || !isPaper(order)) {
            return Answer.refuse(1, "no such order");
        }
        if (request.str("desc").trim().isEmpty()) {
            return Answer.refuse(1, "describe the problem");
        }
        order.extra.addProperty("aftersale_desc", request.str("desc"));
        order.extra.addProperty("aftersale_time", System.currentTimeMillis());
        return Answer.ok("OK");
    }

    /** The parcel service's trace (www.kuaidi100.com/query?type=&amp;postid=), newest event first. */
    static Answer parcelTrace(Request request) {
        String postid = request.str("postid");
        JsonObject trace = new JsonObject();
        trace.addProperty("nu", postid);
        trace.addProperty("com", request.str("type"));
        JsonArray data = new JsonArray();
        for (State.User user : State.get().users.values()) {
            for (State.Order order : user.orders) {
                JsonObject extra = order.extra;
                if (extra.has("tracking_no") && extra.get("tracking_no").getAsString().equals(postid)) {
                    if (extra.has("received_time")) {
                        data.add(event(extra.get("received_time").getAsLong(), "Delivered, signed for by " + extra.get("recipient_name").getAsString()));
                    }
                    data.add(event(extra.get("shipped_time").getAsLong(), "Picked up by " + extra.get("carrier").getAsString()));
                    trace.addProperty("state", order.status.equals("received") ? "3" : "0");
                }
            }
        }
        if (data.size() == 0) {
            trace.addProperty("message", "no such parcel");
            trace.addProperty("state", "");
        } else {
            trace.addProperty("message", "ok");
        }
        trace.add("data", data);
        return Answer.json(trace);
    }

    private static JsonObject event(long millis, String context) {
        JsonObject o = new JsonObject();
        o.addProperty("time", time(millis));
        o.addProperty("context", context);
        return o;
    }

    // ---- addresses -----------------------------------------------------------------------

    static Answer addressList(Request request) {
        JsonArray status = new JsonArray();
        addressesOf(request.user).forEach(status::add);
        return Answer.ok(status);
    }

    /** The fields a new or changed address needs; null when one is missing. */
    private static String missing(Request request) {
        // AddressPresenter sends the phone as phone_num, EditAddressPresenter as phone_number
        String phone = request.str("phone_number").isEmpty() ? request.str("phone_num") : request.str("phone_number");
        if (request.str("recipient_name").trim().isEmpty()) {
            return "the recipient's name is missing";
        }
        if (phone.trim().isEmpty()) {
            return "the phone number is missing";
        }
        if (request.str("area_id").trim().isEmpty() || request.str("address").trim().isEmpty()) {
            return "the address is missing";
        }
        return null;
    }

    private static void fill(JsonObject address, Request request) {
        address.addProperty("recipient_name", request.str("recipient_name").trim());
        address.addProperty("phone_number", request.str("phone_number").isEmpty() ? request.str("phone_num") : request.str("phone_number"));
        address.addProperty("area_id", request.str("area_id"));
        address.addProperty("address", request.str("address").trim());
    }

    /** Exactly one default while there are addresses: the one marked last, else the first. */
    private static void setDefault(List<JsonObject> list, JsonObject chosen) {
        for (JsonObject a : list) {
            a.addProperty("is_default", a == chosen ? "1" : "0");
        }
    }

    static Answer createAddress(Request request) {
        String problem = missing(request);
        if (problem != null) {
            return Answer.refuse(1, problem);
        }
        List<JsonObject> list = addressesOf(request.user);
        JsonObject address = new JsonObject();
        address.addProperty("id", State.get().newId());
        fill(address, request);
        address.addProperty("is_default", "0");
        list.add(address);
        if (list.size() == 1 || request.str("is_default").equals("1")) {
            setDefault(list, address);
        }
        return Answer.ok(address);
    }

    private static JsonObject findAddress(Request request) {
        for (JsonObject a : addressesOf(request.user)) {
            if (a.get("id").getAsString().equals(request.str("id"))) {
                return a;
            }
        }
        return null;
    }

    static Answer updateAddress(Request request) {
        JsonObject address = findAddress(request);
        if (address == null) {
            return Answer.refuse(1, "no such address");
        }
        String problem = missing(request);
        if (problem != null) {
            return Answer.refuse(1, problem);
        }
        fill(address, request);
        if (request.str("is_default").equals("1")) {
            setDefault(addressesOf(request.user), address);
        }
        return Answer.ok(address);
    }

    static Answer deleteAddress(Request request) {
        JsonObject address = findAddress(request);
        if (address == null) {
            return Answer.refuse(1, "no such address");
        }
        List<JsonObject> list = addressesOf(request.user);
        list.remove(address);
        if (address.get("is_default").getAsString().equals("1") && !list.isEmpty()) {
            setDefault(list, list.get(0));
        }
        return Answer.ok("deleted");
    }
}
