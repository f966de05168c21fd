// Stand-in for the app's API server (not available): the shop's web pages the gateway serves (/fm-market), the plainest working ones.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The shop home, a category page and the book detail pages. Every entry carries in data-call the
 * bridge method the app registers as native_route and in data-arg its argument (the JSON that
 * com.lorvolin.mprepubreader.book.JavaScriptInterface and BookDetailInterface read); a tap calls
 * it. The detail pages are the home page's hidden sections, shown for #/details?goodsId=..., each
 * with an entry for every BookDetailInterface call the server's data fills.
 */
final class ShopPages {

    private ShopPages() {
    }

    static void register(Routes r) {
        r.path("/fm-market", ShopPages::home).open();
        r.path("/fm-market/*", request -> request.rest.startsWith("category/")
                ? category(request.rest.substring("category/".length()))
                : request.rest.startsWith("comments/") ? comments(request.rest.substring("comments/".length())) : home(request)).open();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String entry(String call, String arg, String label) {
        return "<li><a href=\"#\" data-call=\"" + call + "\" data-arg=\"" + escape(arg) + "\">" + escape(label) + "</a></li>\n";
    }

    /** The JSON navtive_book_detail hands BookDetailForWebView (book_detail_json). */
    static String detailArg(State.Book book) {
        State.Publisher publisher = State.get().publishers.get(book.publisherId);
        boolean paper = book.format.equals("paper");
        JsonObject info = new JsonObject();
        info.addProperty("author", book.author);
        info.addProperty("size", "");
        JsonObject o = new JsonObject();
        o.addProperty("url", ApiServer.GATEWAY_URL + "/fm-market/#/details?goodsId=" + book.id + "&goodsType="
                + (paper ? "pbook" : "ebook") + "&shopId=" + publisher.id);
        o.addProperty("goodsType", paper ? "pbook" : "ebook");
        o.addProperty("goodsId", book.id);
        o.addProperty("goodsName", book.name);
        o.addProperty("goodsDescription", ShopEndpoints.summary(book));
        o.addProperty("goodsCover", book.coverUrl);
        o.addProperty("price", book.isFree() ? "0" : ShopEndpoints.money(book.price));
        o.addProperty("shopId", publisher.id);
        o.addProperty("shopLogo", publisher.raw.has("logo") ? publisher.raw.get("logo").getAsString() : "");
        o.addProperty("shopName", publisher.name);
        o.add("bookInfo", info);
        return o.toString();
    }

    /** The JSON navtive_shop hands PublishStoreActivity (book_shop_json). */
    static String shopArg(State.Publisher publisher) {
        JsonObject o = new JsonObject();
        o.addProperty("shopId", publisher.id);
        o.addProperty("shopLogo", publisher.raw.has("logo") ? publisher.raw.get("logo").getAsString() : "");
        o.addProperty("publisherName", publisher.name);
        o.addProperty("shopDescription", publisher.raw.has("desc") ? publisher.raw.get("desc").getAsString() : "");
        return o.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title><style>body{font-family:sans-serif;margin:12px}"
                + "section.detail{display:none}section.detail.shown{display:block}a{display:block;padding:8px 0}</style></head>\n<body>\n"
                + body
                + "<script>\n"
                + "document.addEventListener('click', function (e) {\n"
                + "  var a = e.target.closest('a[data-call]');\n"
                + "  if (!a || !window.native_route) return;\n"
                + "  e.preventDefault();\n"
                + "  window.native_route[a.getAttribute('data-call')](a.getAttribute('data-arg'));\n"
                + "});\n"
                + "function route() {\n"
                + "  var m = /goodsId=([^&]*)/.exec(location.hash);\n"
                + "  var shown = document.getElementById(m ? 'details-' + m[1] : 'home');\n"
                + "  var all = document.querySelectorAll('section');\n"
                + "  for (var i = 0; i < all.length; i++) all[i].className = all[i].className.replace(' shown', '');\n"
                + "  if (shown) shown.className += ' shown';\n"
                + "  var hello = document.getElementById('hello');\n"
                + "  if (hello && window.native_route && native_route.navtive_get_user) {\n"
                + "    try { var u = JSON.parse(native_route.navtive_get_user()); hello.textContent = 'Hello, ' + (u.userNickname || u.userName); } catch (x) {}\n"
                + "  }\n"
                + "}\n"
                + "window.addEventListener('hashchange', route);\nroute();\n"
                + "</script>\n</body></html>\n";
    }

    /** The home: books, shops and categories; and one hidden detail section a book. */
    static Answer home(Request request) {
        StringBuilder body = new StringBuilder("<section id=\"home\" class=\"home shown\"><h1>Book shop</h1><p id=\"hello\"></p>\n<h2>Books</h2><ul>\n");
        State state = State.get();
        for (State.Book book : state.books.values()) {
            body.append(entry("navtive_book_detail", detailArg(book), book.name + " (" + book.author + ")"));
        }
        body.append("</ul>\n<h2>Shops</h2><ul>\n");
        for (State.Publisher publisher : state.publishers.values()) {
            body.append(entry("navtive_shop", shopArg(publisher), publisher.name));
        }
        body.append("</ul>\n<h2>Categories</h2><ul>\n");
        for (State.Publisher publisher : state.publishers.values()) {
            for (Map.Entry<String, String> c : publisher.categories.entrySet()) {
                // BookCategorySubBrowseActivity takes the page's address from the argument's url field
                JsonObject next = new JsonObject();
                next.addProperty("url", ApiServer.GATEWAY_URL + "/fm-market/category/" + c.getKey());
                body.append(entry("navtive_next_page", next.toString(), c.getValue()));
            }
        }
        body.append("</ul></section>\n");
        for (State.Book book : state.books.values()) {
            JsonObject comment = new JsonObject();
            comment.addProperty("goodsId", book.id);
            comment.addProperty("goodsType", book.format.equals("paper") ? "pbook" : "ebook");
            JsonObject list = comment.deepCopy();
            list.addProperty("url", ApiServer.GATEWAY_URL + "/fm-market/comments/" + book.id);
            body.append("<section id=\"details-").append(book.id).append("\" class=\"detail\"><h1>").append(escape(book.name))
                    .append("</h1><p>").append(escape(book.author)).append("</p><p>")
                    .append(book.isFree() ? "Free" : ShopEndpoints.money(book.price)).append("</p><p>")
                    .append(escape(ShopEndpoints.summary(book))).append("</p><ul>\n")
                    .append(entry("navtive_book_comment", comment.toString(), "Comments"))
                    // the server has a catalog for EPUBs only
                    .append(book.format.equals("epub") ? entry("navtive_book_chapter", comment.toString(), "Catalog") : "")
                    .append(entry("navtive_book_comment_list", list.toString(), "All comments"));
            for (JsonElement code : state.seed.getAsJsonObject("isli").getAsJsonArray("codes")) {
                if (code.getAsJsonObject().getAsJsonArray("books").contains(new JsonPrimitive(book.id))) {
                    JsonObject resource = new JsonObject();
                    resource.addProperty("isliCode", code.getAsJsonObject().get("code").getAsString());
                    body.append(entry("navtive_book_resuorce", resource.toString(), "Resources"));
                }
            }
            JsonObject link = new JsonObject();
            link.addProperty("url", ApiServer.GATEWAY_URL + "/fm-market/category/" + book.categoryId);
            body.append(entry("navtive_shop", shopArg(state.publishers.get(book.publisherId)), state.publishers.get(book.publisherId).name))
                    .append(entry("navtive_web", link.toString(), state.publishers.get(book.publisherId).categories.get(book.categoryId)))
                    .append("</ul>\n<h2>Comments</h2><ul>\n");
            for (JsonObject c : ShopEndpoints.commentsOf(book.id)) {
                JsonObject who = commenter(c);
                String name = c.get("nickname").getAsString();
                body.append("<li>").append(escape(name + ": " + c.get("comment_content").getAsString())).append("<ul>\n")
                        .append(entry("navtive_user_home", who.toString(), name))
                        .append(entry("navtive_comment_reply", who.toString(), "Reply to " + name))
                        .append(entry("navtive_comment_long_press", who.toString(), "More on " + name + "'s comment"))
                        .append(entry("navtive_comment_report", who.toString(), "Report " + name + "'s comment"))
                        .append("</ul></li>\n");
            }
            body.append("</ul></section>\n");
        }
        return Answer.text(200, "text/html;charset=UTF-8", page("Book shop", body.toString()));
    }

    /** A comment as the fields the bridges' comment calls read. */
    private static JsonObject commenter(JsonObject c) {
        JsonObject who = new JsonObject();
        who.addProperty("commentId", c.get("comment_id").getAsString());
        who.addProperty("userId", c.get("user_id").getAsString());
        who.addProperty("userNickName", c.get("nickname").getAsString());
        who.addProperty("content", c.get("comment_content").getAsString());
        return who;
    }

    /** A book's comments, oldest first (navtive_book_comment_list opens it in CommentListWebView). */
    static Answer comments(String goodsId) {
        State.Book book = State.get().books.get(goodsId);
        if (book == null) {
            return Answer.notFound();
        }
        StringBuilder body = new StringBuilder("<section id=\"home\" class=\"home shown\"><h1>").append(escape(book.name)).append("</h1><ul>\n");
        for (JsonObject c : ShopEndpoints.commentsOf(book.id)) {
            body.append("<li>").append(escape(c.get("nickname").getAsString() + ": " + c.get("comment_content").getAsString()))
                    .append(" <small>").append(escape(c.get("comment_time").getAsString())).append("</small><ul>\n")
                    .append(entry("navtive_comment_reply", commenter(c).toString(), "Reply to " + c.get("nickname").getAsString()))
                    .append("</ul></li>\n");
        }
        body.append("</ul></section>\n");
        return Answer.text(200, "text/html;charset=UTF-8", page(book.name, body.toString()));
    }

    /** A category's books (navtive_next_page opens it in a sub-page with the same bridge). */
    static Answer category(String categoryId) {
        StringBuilder body = new StringBuilder();
        String name = null;
        for (State.Publisher publisher : State.get().publishers.values()) {
            if (publisher.categories.containsKey(categoryId)) {
                name = publisher.categories.get(categoryId);
            }
        }
        if (name == null) {
            return Answer.notFound();
        }
        body.append("<section id=\"home\" class=\"home shown\"><h1>").append(escape(name)).append("</h1><ul>\n");
        for (State.Book book : State.get().books.values()) {
            if (book.categoryId.equals(categoryId)) {
                body.append(entry("navtive_book_detail", detailArg(book), book.name + " (" + book.author + ")"));
            }
        }
        body.append("</ul></section>\n");
        return Answer.text(200, "text/html;charset=UTF-8", page(name, body.toString()));
    }
}
