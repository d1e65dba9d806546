/*
 * Registers the account, login, profile, follow and contact routes on a Router. Each handler reads
 * or changes rows in the shared Store's JSON tables, opens sessions through Store.login, and
 * answers through Reply.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in routes of accounts and people: email codes, sign-up, password login and reset, Google and
 * Facebook login (the host hands the sign-in page's account in; the route takes that account), one's own
 * and another user's profile, profile editing and picture upload, a user's videos, likes and follow
 * lists, friends and contacts. Requests whose fields the app encrypts with the native key (phone login,
 * the phone book upload) are kept but not read.
 */
final class AccountRoutes implements Routes {

    private static final Random RANDOM = new Random();
    private static final int LIST_SIZE = 15;

    @Override
    public void register(Router r) {
        r.post("lannetro/user/email/account/check", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("exists", store().find("users", "email", call.param("email")) != null);
            return Reply.ok(data);
        });
        r.post("lannetro/user/email/code/get", call -> {
            String email = call.param("email");
            if (email == null || !email.contains("@")) return Reply.api(210200, "invalid email", null);
            JsonObject row = codeRow(email);
            row.addProperty("code", String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000)));
            row.addProperty("email_access_token", "");
            return Reply.ok(null);
        });
        r.post("lannetro/user/email/code/check", call -> {
            JsonObject row = store().find("email_codes", "email", call.param("email"));
            if (row == null) return Reply.api(210108, "code expired", null);
            if (!row.get("code").getAsString().equals(call.param("code"))) {
                return Reply.api(210107, "invalid verification code", null);
            }
            String token = UUID.randomUUID().toString();
            row.addProperty("email_access_token", token);
            JsonObject data = new JsonObject();
            data.addProperty("email_access_token", token);
            return Reply.ok(data);
        });
        r.post("lannetro/user/email/register", call -> {
            String email = call.param("email");
            if (!emailTokenValid(email, call.param("email_access_token"))) {
                return Reply.api(210108, "code expired", null);
            }
            if (store().find("users", "email", email) != null) return Reply.api(210202, "account exists", null);
            JsonObject user = newUser(call.param("name"), null);
            user.addProperty("email", email);
            user.addProperty("password", call.param("password"));
            return session(user);
        });
        r.post("lannetro/user/email/login", call -> {
            JsonObject user = store().find("users", "email", call.param("email"));
            if (user == null || !str(user, "password").equals(call.param("password"))) {
                return Reply.api(210206, "wrong email or password", null);
            }
            return session(user);
        });
        r.post("lannetro/user/email/password/reset", call -> {
            String email = call.param("email");
            if (!emailTokenValid(email, call.param("email_access_token"))) {
                return Reply.api(210108, "code expired", null);
            }
            JsonObject user = store().find("users", "email", email);
            if (user == null) return Reply.api(210205, "no account with this email", null);
            user.addProperty("password", call.param("password"));
            return Reply.ok(null);
        });
        r.post("lannetro/user/email/bind", call -> {
            JsonObject user = call.user();
            if (user == null) return Reply.api(110003, "token expired", null);
            String email = call.param("email");
            if (!emailTokenValid(email, call.param("email_access_token"))) {
                return Reply.api(210108, "code expired", null);
            }
            JsonObject owner = store().find("users", "email", email);
            if (owner != null && owner != user) return Reply.api(210210, "email bound to another account", null);
            user.addProperty("email", email);
            if (call.param("password") != null) user.addProperty("password", call.param("password"));
            return Reply.ok(null);
        });
        // Phone sign-up and reset: codes go to the phone (table sms_codes); the phone login's fields
        // are encrypted with the native key and are not read.
        r.post("lannetro/user/phone/account/check", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("exists", phoneUser(call.param("pcc"), call.param("phone")) != null);
            data.addProperty("sms_access_token", "");
            return Reply.ok(data);
        });
        r.post("lannetro/user/sms/code/v2/get", call -> {
            String phone = call.param("phone");
            if (phone == null || phone.isEmpty()) return Reply.api(210200, "invalid phone", null);
            JsonObject row = smsRow(call.param("pcc"), phone);
            row.addProperty("code", String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000)));
            row.addProperty("sms_access_token", "");
            return Reply.ok(null);
        });
        r.post("lannetro/user/sms/code/check", call -> {
            JsonObject row = store().find("sms_codes", "key", call.param("pcc") + " " + call.param("phone"));
            if (row == null) return Reply.api(210108, "code expired", null);
            if (!str(row, "code").equals(call.param("code"))) return Reply.api(210107, "invalid verification code", null);
            String token = UUID.randomUUID().toString();
            row.addProperty("sms_access_token", token);
            JsonObject data = new JsonObject();
            data.addProperty("type", intParam(call.param("type"), 0));
            data.addProperty("sms_access_token", token);
            return Reply.ok(data);
        });
        r.post("lannetro/user/phone/register", call -> {
            JsonObject row = store().find("sms_codes", "sms_access_token", call.param("sms_access_token"));
            if (row == null || str(row, "sms_access_token").isEmpty()) return Reply.api(210108, "code expired", null);
            if (phoneUser(str(row, "pcc"), str(row, "phone")) != null) return Reply.api(210202, "account exists", null);
            JsonObject user = newUser(call.param("name"), null);
            user.addProperty("pcc", str(row, "pcc"));
            user.addProperty("phone", str(row, "phone"));
            user.addProperty("password", call.param("password"));
            return session(user);
        });
        r.post("lannetro/user/password/reset", call -> {
            JsonObject row = store().find("sms_codes", "sms_access_token", call.param("sms_access_token"));
            if (row == null || str(row, "sms_access_token").isEmpty()) return Reply.api(210108, "code expired", null);
            JsonObject user = phoneUser(str(row, "pcc"), str(row, "phone"));
            if (user == null) return Reply.api(210205, "no account with this phone", null);
            user.addProperty("password", call.param("password"));
            return Reply.ok(null);
        });
        r.post("lannetro/user/birthday/check", call -> {
            String birthday = call.param("birthday");
            int year;
            try {
                year = Integer.parseInt(birthday.substring(0, 4));
            } catch (RuntimeException e) {
                return Reply.api(210300, "invalid birthday", null);
            }
            if (java.time.Year.now().getValue() - year < 13) return Reply.api(210301, "too young", null);
            return Reply.ok(null);
        });
        r.post("lannetro/user/visitor/check-bind", call -> {
            JsonObject user = call.user();
            return Reply.ok(user != null && user.has("visitor") && user.get("visitor").getAsBoolean());
        });
        // Google: access_token is the account id, "name" the account's email, "avatar" its photo.
        r.post("lannetro/user/google/v2/login", call ->
                social("google_id", call.param("access_token"), call.param("name"), call.param("avatar"),
                        call.param("name")));
        // Facebook: id is the Facebook user id.
        r.post("lannetro/user/facebook/v2/login", call ->
                social("facebook_id", call.param("id"), call.param("name"), call.param("avatar"), null));
        // Facebook's Graph /me, a plain stand-in of the sign-in service: the account that the host handed in with
        // its access token (a "facebook_accounts" row), id and name only.
        r.get("v16.0/me", call -> {
            JsonObject account = store().find("facebook_accounts", "access_token", call.query("access_token"));
            // Graph's own error object also carries a "type" of OAuthException and an fbtrace_id,
            // which this body leaves out.
            if (account == null) return Reply.status(400, "{\"error\":{\"message\":\"Invalid OAuth access token\",\"code\":190}}");
            // Graph API's /me returns the fields its fields parameter asks for, and id and name
            // when that parameter is absent. This route ignores the parameter and always gives
            // only id and name.
            JsonObject me = new JsonObject();
            me.addProperty("id", str(account, "id"));
            me.addProperty("name", str(account, "name"));
            return Reply.json(me);
        });

        r.get("lannetro/user/v4/me", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            return Reply.ok(profile(me, me));
        });
        r.get("lannetro/user/v4/userid", call -> {
            JsonObject user = userById(call.param("user_id"));
            if (user == null) return Reply.api(210400, "no such user", null);
            return Reply.ok(profile(user, viewer(call)));
        });
        r.get("lannetro/user/receivelikes/get", call -> Reply.ok(receivedLikes(call.param("user_id"))));
        r.get("lannetro/user/pull-creator-center-entrance", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("type", 0);
            return Reply.ok(data);
        });
        r.post("lannetro/user/v3/profile/update", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            JsonObject in = call.json();
            String lannetroId = str(in, "lannetroId");
            if (!lannetroId.isEmpty()) {
                JsonObject owner = store().find("users", "lannetro_id", lannetroId);
                if (owner != null && owner != me) return Reply.api(210211, "id taken", null);
                me.addProperty("lannetro_id", lannetroId);
            }
            copy(in, "name", me, "name");
            copy(in, "avatarUrl", me, "avatar_url");
            copy(in, "sex", me, "gender");
            copy(in, "birthday", me, "birthday");
            copy(in, "userBio", me, "bio");
            return Reply.ok(null);
        });
        r.post("lannetro/user/v3/me/background/update", call -> {
            JsonObject me = call.user() != null ? call.user() : viewer(call);
            if (me == null) return Reply.api(110003, "token expired", null);
            me.addProperty("cover_url", call.param("url"));
            return Reply.ok(null);
        });
        r.post("app/file/upload", call -> {
            var file = call.part("file");
            if (file == null) return Reply.api(400, "no file", null);
            String name = "upload-" + UUID.randomUUID() + "-" + file.filename();
            store().saveUpload(name, file.bytes());
            return Reply.ok(store().fileUrl(name));
        });

        r.get("lannetro/video/v3/users/videos", call -> {
            String owner = call.param("otherid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : rows("videos")) {
                if (owner != null && owner.equals(str(v, "user_id"))) rows.add(VideoRoutes.item(call, v));
            }
            return cursorPage(rows, "created_time", call.param("timestamp"));
        });
        r.get("lannetro/video/v3/users/likes", call -> {
            String owner = call.param("otherid");
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> likes = rows("likes");
            for (int i = 0; i < likes.size(); i++) {
                JsonObject like = likes.get(i);
                if (owner == null || !owner.equals(str(like, "user_id"))) continue;
                JsonObject v = store().find("videos", "video_id", str(like, "video_id"));
                // likes carry their time when a route gave one; else their place in the table orders them
                long time = like.has("created_at") ? num(like, "created_at") : i + 1;
                if (v == null) continue;
                JsonObject item = VideoRoutes.item(call, v);
                item.addProperty("like_time", time);
                rows.add(item);
            }
            return cursorPage(rows, "like_time", call.param("timestamp"));
        });
        r.get("vshow/users/following", call -> relations(call, "user_id", "follow_user_id", "followings"));
        r.get("vshow/users/follower", call -> relations(call, "follow_user_id", "user_id", "followers"));
        r.get("lannetro/recommend/v2/home", call -> {
            JsonObject me = viewer(call);
            JsonArray out = new JsonArray();
            for (JsonObject u : rows("users")) {
                if (me != null && (u == me || follows(str(me, "user_id"), str(u, "user_id")))) continue;
                if (u.has("visitor") && u.get("visitor").getAsBoolean()) continue;
                if (out.size() < 10) out.add(brief(u, me));
            }
            return Reply.ok(out);
        });
        // Friends: users who follow the caller back; the keyword filters on name and lannetro id.
        r.get("vshow/users/chatfriend", call -> {
            JsonObject me = viewer(call);
            if (me == null) return Reply.api(110003, "token expired", null);
            String keyword = call.param("keyword");
            String myId = str(me, "user_id");
            List<JsonObject> friends = new ArrayList<>();
            for (JsonObject u : rows("users")) {
                String id = str(u, "user_id");
                if (id.equals(myId) || !follows(myId, id) || !follows(id, myId)) continue;
                if (keyword != null && !keyword.isEmpty() && !matches(u, keyword)) continue;
                friends.add(brief(u, me));
            }
            int page = intParam(call.param("page_id"), 1);
            Page<JsonObject> p = Store.page(friends, page, 10, 1);
            JsonObject data = new JsonObject();
            data.add("friends", array(p.rows));
            return Reply.ok(data);
        });

        // Contacts (Retrofit envelope). The phone book arrives encrypted with the native key and is
        // kept as sent; matches come from the phone books the stand-in can read (seeded rows).
        r.post("lannetro/contact/phonebook/upload", call -> {
            JsonObject me = viewer(call);
            if (me == null) return Reply.dtoError("110003", "token expired");
            JsonObject row = new JsonObject();
            row.addProperty("user_id", str(me, "user_id"));
            row.addProperty("phone_book_md5", call.param("phone_book_md5"));
            row.addProperty("phone_book_des", call.param("phone_book_des"));
            add("phonebook_uploads", row);
            return Reply.dto(null, false);
        });
        r.post("lannetro/contact/recommend/list", call -> contactMatches(call));
        r.post("lannetro/contact/user/list", call -> contactMatches(call));
        r.post("lannetro/contact/block/set", call -> {
            JsonObject me = viewer(call);
            if (me == null) return Reply.dtoError("110003", "token expired");
            me.addProperty("contact_block", "true".equals(call.param("is_block")));
            return Reply.dto(null, false);
        });
    }

    private static Store store() {
        return StandIn.store();
    }

    /** A copy of a table to read while other requests may add rows. */
    private static List<JsonObject> rows(String kind) {
        List<JsonObject> table = store().table(kind);
        synchronized (table) {
            return new ArrayList<>(table);
        }
    }

    private static void add(String kind, JsonObject row) {
        List<JsonObject> table = store().table(kind);
        synchronized (table) {
            table.add(row);
        }
    }

    /** The caller: the session's user, else the user id that the client header names. */
    static JsonObject viewer(Call call) {
        JsonObject user = call.user();
        if (user != null) return user;
        String client = call.header("X-Trassnet-Client");
        if (client == null) return null;
        try {
            JsonElement id = JsonParser.parseString(client).getAsJsonObject().get("user_id");
            return id == null ? null : userById(id.getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject userById(String id) {
        return id == null ? null : store().find("users", "user_id", id);
    }

    private static JsonObject codeRow(String email) {
        JsonObject row = store().find("email_codes", "email", email);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("email", email);
            add("email_codes", row);
        }
        return row;
    }

    private static JsonObject smsRow(String pcc, String phone) {
        JsonObject row = store().find("sms_codes", "key", pcc + " " + phone);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("key", pcc + " " + phone);
            row.addProperty("pcc", pcc);
            row.addProperty("phone", phone);
            add("sms_codes", row);
        }
        return row;
    }

    private static JsonObject phoneUser(String pcc, String phone) {
        for (JsonObject u : rows("users")) {
            if (phone != null && phone.equals(str(u, "phone")) && (str(u, "pcc").isEmpty() || str(u, "pcc").equals(pcc))) return u;
        }
        return null;
    }

    private static boolean emailTokenValid(String email, String token) {
        JsonObject row = store().find("email_codes", "email", email);
        return row != null && token != null && !token.isEmpty() && token.equals(str(row, "email_access_token"));
    }

    private static JsonObject newUser(String name, String avatar) {
        JsonObject user = new JsonObject();
        String id = store().nextId("users");
        user.addProperty("user_id", id);
        user.addProperty("name", name == null || name.isEmpty() ? "user" + id : name);
        user.addProperty("avatar_url", avatar == null ? "" : avatar);
        user.addProperty("im_id", "im" + id);
        user.addProperty("bio", "");
        user.addProperty("birthday", "");
        user.addProperty("gender", "");
        user.addProperty("cover_url", "");
        add("users", user);
        return user;
    }

    private static Object social(String idField, String accountId, String name, String avatar, String email) {
        if (accountId == null || accountId.isEmpty()) return Reply.api(210500, "no account", null);
        JsonObject user = store().find("users", idField, accountId);
        if (user == null) {
            user = newUser(name, avatar);
            user.addProperty(idField, accountId);
            if (email != null && email.contains("@")) user.addProperty("email", email);
        }
        return session(user);
    }

    /** Opens a session and answers the LoginBean the app reads: the user with its token. */
    private static Object session(JsonObject user) {
        JsonObject data = profile(user, user);
        data.addProperty("token", store().login(user));
        data.addProperty("email", str(user, "email"));
        data.addProperty("phone", str(user, "phone"));
        return Reply.ok(data);
    }

    /** AfUserInfo / AfListNumInfo fields of a user, with the counts computed from the tables. */
    static JsonObject profile(JsonObject user, JsonObject viewer) {
        JsonObject out = brief(user, viewer);
        String id = str(user, "user_id");
        int following = 0;
        int followers = 0;
        for (JsonObject f : rows("follows")) {
            if (id.equals(str(f, "user_id"))) following++;
            if (id.equals(str(f, "follow_user_id"))) followers++;
        }
        int videos = 0;
        for (JsonObject v : rows("videos")) if (id.equals(str(v, "user_id"))) videos++;
        int likes = 0;
        for (JsonObject l : rows("likes")) if (id.equals(str(l, "user_id"))) likes++;
        out.addProperty("id", id);
        out.addProperty("following", following);
        out.addProperty("follower", followers);
        out.addProperty("followingNum", following);
        out.addProperty("followerNum", followers);
        out.addProperty("videos", videos);
        out.addProperty("publishedPassedNum", videos);
        out.addProperty("likes", likes);
        out.addProperty("receive_likes", receivedLikes(id));
        out.addProperty("sex", str(user, "gender"));
        out.addProperty("birthday", str(user, "birthday"));
        out.addProperty("user_bio", str(user, "bio"));
        out.addProperty("me_page_background", str(user, "cover_url"));
        out.addProperty("mePageBackground", str(user, "cover_url"));
        out.addProperty("im_id", str(user, "im_id"));
        // a suspended account (SettingsRoutes) shows as blocked
        out.addProperty("status", user.has("suspended") && user.get("suspended").getAsBoolean() ? 1 : 0);
        return out;
    }

    /** A user in a list: id, name, pictures, lannetro id and whether the viewer follows them. */
    static JsonObject brief(JsonObject user, JsonObject viewer) {
        JsonObject out = new JsonObject();
        String id = str(user, "user_id");
        out.addProperty("user_id", id);
        out.addProperty("name", str(user, "name"));
        out.addProperty("avatar_url", str(user, "avatar_url"));
        out.addProperty("small_avatar_url", str(user, "avatar_url"));
        out.addProperty("lannetro_id", lannetroId(user));
        if (viewer != null && viewer != user) {
            String me = str(viewer, "user_id");
            out.addProperty("follow_flag", follows(me, id) ? 1 : 0);
            out.addProperty("be_followed_status", follows(id, me));
        }
        return out;
    }

    private static long receivedLikes(String userId) {
        long sum = 0;
        for (JsonObject v : rows("videos")) {
            if (userId != null && userId.equals(str(v, "user_id")) && v.has("likes")) sum += v.get("likes").getAsLong();
        }
        return sum;
    }

    static boolean follows(String userId, String followUserId) {
        for (JsonObject f : rows("follows")) {
            if (str(f, "user_id").equals(userId) && str(f, "follow_user_id").equals(followUserId)) return true;
        }
        return false;
    }

    /** Newest first; a page holds the rows older than the cursor (0 or none: the first page). */
    private static Object cursorPage(List<JsonObject> rows, String field, String cursor) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> num(o, field)).reversed());
        long before = longParam(cursor);
        List<JsonObject> page = new ArrayList<>();
        boolean more = false;
        for (JsonObject row : rows) {
            if (before > 0 && num(row, field) >= before) continue;
            if (page.size() == LIST_SIZE) {
                more = true;
                break;
            }
            page.add(row);
        }
        JsonObject whole = new JsonObject();
        whole.addProperty("code", 0);
        whole.addProperty("msg", "success");
        whole.add("data", array(page));
        whole.addProperty("has_next", more);
        return Reply.json(whole);
    }

    /** following (who otherid follows) or followers (who follows otherid), newest follow first. */
    private static Object relations(Call call, String ownField, String otherField, String key) {
        String owner = call.param("otherid");
        JsonObject viewer = viewer(call);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> follows = rows("follows");
        for (int i = 0; i < follows.size(); i++) {
            JsonObject f = follows.get(i);
            if (owner == null || !owner.equals(str(f, ownField))) continue;
            JsonObject user = userById(str(f, otherField));
            if (user == null) continue;
            JsonObject out = brief(user, viewer);
            out.addProperty("follow_time", f.has("created_at") ? num(f, "created_at") : i + 1);
            rows.add(out);
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> num(o, "follow_time")).reversed());
        long before = longParam(call.param("timestamp"));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject row : rows) {
            if ((before <= 0 || num(row, "follow_time") < before) && page.size() < LIST_SIZE) page.add(row);
        }
        if (page.isEmpty()) return Reply.api(110005, "no more data", null);
        JsonObject data = new JsonObject();
        data.add(key, array(page));
        return Reply.ok(data);
    }

    /**
     * Users matched through phone books: those listed in the caller's readable phone book, and those
     * whose phone book lists the caller's phone or email. has_follow says whether the caller follows them.
     */
    private static Object contactMatches(Call call) {
        JsonObject me = viewer(call);
        if (me == null) return Reply.dtoError("110003", "token expired");
        String myId = str(me, "user_id");
        Map<String, String> reasons = new HashMap<>();
        for (JsonObject book : rows("phonebooks")) {
            JsonArray entries = book.getAsJsonArray("contacts");
            if (entries == null) continue;
            boolean mine = myId.equals(str(book, "user_id"));
            for (JsonElement e : entries) {
                JsonObject entry = e.getAsJsonObject();
                if (mine) {
                    for (JsonObject u : rows("users")) {
                        if (u != me && listed(entry, u)) reasons.putIfAbsent(str(u, "user_id"), "In your contacts");
                    }
                } else if (listed(entry, me)) {
                    reasons.putIfAbsent(str(book, "user_id"), "Has you in contacts");
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> m : reasons.entrySet()) {
            JsonObject u = userById(m.getKey());
            if (u == null) continue;
            JsonObject out = new JsonObject();
            out.addProperty("user_id", m.getKey());
            out.addProperty("nickname", str(u, "name"));
            out.addProperty("avatar", str(u, "avatar_url"));
            out.addProperty("lannetro_id", lannetroId(u));
            out.addProperty("has_follow", follows(myId, m.getKey()));
            out.addProperty("reason", m.getValue());
            list.add(out);
        }
        list.sort(Comparator.comparing(o -> str(o, "user_id")));
        JsonObject in = call.json();
        int page = in.has("page_num") ? in.get("page_num").getAsInt() : 1;
        int size = in.has("page_size") ? in.get("page_size").getAsInt() : 10;
        Page<JsonObject> p = Store.page(list, page, size, 1);
        JsonObject data = new JsonObject();
        data.add("list", array(p.rows));
        return Reply.dto(data, p.hasNext);
    }

    private static boolean listed(JsonObject entry, JsonObject user) {
        String phone = str(user, "phone");
        String email = str(user, "email");
        return (!phone.isEmpty() && phone.equals(str(entry, "phone")))
                || (!email.isEmpty() && email.equalsIgnoreCase(str(entry, "email")));
    }

    private static boolean matches(JsonObject user, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        return str(user, "name").toLowerCase(Locale.ROOT).contains(k)
                || lannetroId(user).toLowerCase(Locale.ROOT).contains(k);
    }

    /** The user's lannetro id: the one they chose, else one made from their user id. */
    private static String lannetroId(JsonObject user) {
        String chosen = str(user, "lannetro_id");
        return chosen.isEmpty() ? "lan" + str(user, "user_id") : chosen;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    private static void copy(JsonObject in, String from, JsonObject to, String field) {
        String value = str(in, from);
        if (!value.isEmpty()) to.addProperty(field, value);
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static long longParam(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
