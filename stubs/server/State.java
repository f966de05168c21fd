// Stand-in for the app's API server (not available): what it keeps in memory for one run, seeded from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All handlers run on the server's one worker thread, so the state needs no locks.
 */
public final class State {

    public static final class User {
        public final String id;
        /** A visitor becomes an account when it binds a phone (build.phone). */
        public boolean visitor;
        public String phone = "";
        public String email = "";
        public String password = "";
        public String nickname = "";
        public String gender = "";
        public String livein = "";
        public String states = "";
        public String birthday = "";
        public String name = "";
        public String avatarUrl = "";
        /** Wallet balance in the shop's money unit (cents as the callers show them). */
        public long balance;
        /** The terminal (terminal_type, terminal_serial) of each sign-in. */
        public final Map<String, String> terminals = new LinkedHashMap<>();
        public final Set<String> sessions = new LinkedHashSet<>();
        /** Ids of the books this user owns (bought, or free books taken). */
        public final Set<String> bought = new LinkedHashSet<>();
        public final List<Order> orders = new ArrayList<>();
        /** Filled by the first-profile step (register_set_personinfo). */
        public boolean profileDone;
        public String xmppPassword = "";

        User(String id, boolean visitor) {
            this.id = id;
            this.visitor = visitor;
        }

        public String unificationId() {
            return "U" + id;
        }

        public String jid() {
            return id + "@" + ApiServer.XMPP_DOMAIN;
        }
    }

    public static final class Publisher {
        public final String id;
        public final String name;
        public final JsonObject raw;
        /** Category id → name, in seed order. */
        public final Map<String, String> categories = new LinkedHashMap<>();

        Publisher(JsonObject raw) {
            this.raw = raw;
            id = raw.get("id").getAsString();
            name = raw.get("name").getAsString();
            for (JsonElement c : raw.getAsJsonArray("categories")) {
                categories.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    public static final class Book {
        public final String id;
        public final String name;
        public final String author;
        public final String publisherId;
        public final String categoryId;
        /** "epub", "pdf" or "paper". */
        public final String format;
        /** Price in cents; 0 for a free book. */
        public final long price;
        /** Stock of a paper book; -1 for e-books. */
        public int stock;
        /** Chapters a reader may open before buying (0: none, -1: all). */
        public final int sampleChapters;
        public final JsonObject raw;
        /** Absolute URLs the server hands out; set once the server knows its files. */
        public String coverUrl = "";
        public String bookUrl = "";

        Book(JsonObject raw) {
            this.raw = raw;
            id = raw.get("id").getAsString();
            name = raw.get("name").getAsString();
            author = raw.get("author").getAsString();
            publisherId = raw.get("publisher").getAsString();
            categoryId = raw.get("category").getAsString();
            format = raw.get("format").getAsString();
            price = raw.get("price").getAsLong();
            stock = raw.has("stock") ? raw.get("stock").getAsInt() : -1;
            sampleChapters = raw.has("sample_chapters") ? raw.get("sample_chapters").getAsInt() : (price == 0 ? -1 : 0);
        }

        public boolean isFree() {
            return price == 0;
        }
    }

    /** An order of one user: e-books or paper books; the shop writes it, other areas read it. */
    public static final class Order {
        public final String id;
        public final String userId;
        public final List<String> bookIds = new ArrayList<>();
        public final Map<String, Integer> counts = new LinkedHashMap<>();
        public long amount;
        /** "unpaid", "paid", "shipped", "received", "cancelled", as the shop sets them. */
        public String status = "unpaid";
        public final long created = System.currentTimeMillis();
        /** What else the shop keeps (address, carrier, tracking number, ...). */
        public final JsonObject extra = new JsonObject();

        public Order(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private static State instance;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new LinkedHashMap<>();
    public final Map<String, Publisher> publishers = new LinkedHashMap<>();
    public final Map<String, Book> books = new LinkedHashMap<>();
    /** The whole seed file, for areas that read further sections of it. */
    public final JsonObject seed;
    /** Files served under /files/ (name → content type and bytes): books, covers, media, the APK. */
    final Map<String, Answer> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10001;

    private State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement p : seed.getAsJsonArray("publishers")) {
            Publisher publisher = new Publisher(p.getAsJsonObject());
            publishers.put(publisher.id, publisher);
        }
        for (JsonElement b : seed.getAsJsonArray("books")) {
            Book book = new Book(b.getAsJsonObject());
            books.put(book.id, book);
        }
        JsonArray seedUsers = seed.getAsJsonArray("users");
        if (seedUsers != null) {
            for (JsonElement u : seedUsers) {
                JsonObject o = u.getAsJsonObject();
                User user = newUser(false);
                user.phone = o.get("phone").getAsString();
                user.email = o.has("email") ? o.get("email").getAsString() : "";
                user.password = o.get("password").getAsString();
                user.nickname = o.has("nickname") ? o.get("nickname").getAsString() : "";
                user.balance = o.has("balance") ? o.get("balance").getAsLong() : 0;
                user.profileDone = true;
            }
        }
    }

    static State load(Path seedFile) throws IOException {
        instance = new State(JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
        return instance;
    }

    public static State get() {
        return instance;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public User newUser(boolean visitor) {
        User user = new User(newId(), visitor);
        users.put(user.id, user);
        return user;
    }

    /** Opens a session for the user and returns its id (the ifm_sid cookie). */
    public String openSession(User user) {
        String sid = token(16);
        sessions.put(sid, user);
        user.sessions.add(sid);
        return sid;
    }

    public void closeSession(String sid) {
        User user = sessions.remove(sid);
        if (user != null) {
            user.sessions.remove(sid);
        }
    }

    User userOfSession(String sid) {
        return sid == null || sid.isEmpty() ? null : sessions.get(sid);
    }

    /** The account user with this phone number or e-mail address, or null. */
    public User findAccount(String phoneOrEmail) {
        for (User user : users.values()) {
            if (!user.visitor && !phoneOrEmail.isEmpty()
                    && (phoneOrEmail.equals(user.phone) || phoneOrEmail.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    public String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** Serves the bytes at /files/name on every port; returns the path (append to a base URL). */
    public String putFile(String name, String contentType, byte[] bytes) {
        files.put(name, Answer.file(contentType, bytes));
        return "/files/" + name;
    }
}
