/*
 * A small working replacement of the app's account server, which can't be had: the JSON API
 * behind com.melvitra.voip.http.RemoteAPI on the JDK's com.sun.net.httpserver, all state in
 * memory. It does the real work: accounts keyed by phone, e-mail or username with passwords,
 * random action codes (written to stdout, checked, spent on use), session tokens, account data
 * with SIP settings (host 127.0.0.1), balance, rates by number prefix, caller-ID flag, call
 * forwarding, numbers (free list, allocate, release, documents), feedback, push tokens, app
 * version and pre-register data. The top-up page is billing: it answers "unpaid" unless test code
 * called setTopupPaid(true).
 *
 * Replies are {"result": bool, "code": status, "note": text, ...}. A refused request (not
 * authorized 401, missing parameter 400, unknown call 404) is an HTTP error; so are the refusals
 * of the calls whose callers tell success by the HTTP status (register 400/403/409, phone add
 * 400/403/409, phone delete 404/409). Everything else answers 200 with the "result" flag.
 *
 * Run: java stubserver.AccountServer [port]  (default 8088). Tests: start(0), port(), stop().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static final int CODE_LENGTH = 6;
    private static final long CODE_LIFETIME_MS = 15 * 60 * 1000;
    private static final int CODE_ATTEMPTS = 5;
    private static final int MIN_PASSWORD = 6;
    private static final String SIP_HOST = "127.0.0.1";
    private static final int SIP_PORT = 5060;

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<Integer, ActionCode> mCodes = new LinkedHashMap<>();
    private final Map<String, Account> mSessions = new HashMap<>();
    private final Map<String, JsonObject> mDidOffers = new LinkedHashMap<>();
    private final Map<String, JsonObject> mRates = new HashMap<>();
    private long mNextAccountId = 1001;
    private int mNextCodeId = 1;
    private int mNextDidId = 1;
    private String mAppVersion = "2.0.1";
    private boolean mTopupPaid;

    private static class Account {
        long id;
        String password, username, email, firstname = "", surname = "", address = "";
        String sipPassword, forwarding, fbToken, deviceId, lastLogin;
        boolean hideCallerId;
        float balance;
        final List<String> phones = new ArrayList<>();
        final Map<String, JsonObject> dids = new LinkedHashMap<>();
        final Map<String, Integer> documents = new LinkedHashMap<>();
        final Set<String> pushTokens = new LinkedHashSet<>();
        final List<String> pushAcks = new ArrayList<>();
        final JsonArray feedback = new JsonArray();
    }

    private static class ActionCode {
        int id, attempts;
        String target, code;
        long created;
        boolean validated;
    }

    private static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
    }

    private interface Handler {
        JsonObject handle(Request request, Account account);
    }

    private static class Route {
        final boolean authorized;
        final Handler handler;

        Route(boolean authorized, Handler handler) {
            this.authorized = authorized;
            this.handler = handler;
        }
    }

    /** A request answered with an HTTP error status. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String note) {
            super(note);
            this.status = status;
        }
    }

    private AccountServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
        route("POST /auth/login", false, this::login);
        route("POST /account/check_username", false, this::checkUsername);
        route("POST /action_code/send", false, this::sendActionCode);
        route("POST /action_code/validate", false, this::validateActionCode);
        route("POST /account/register", false, this::register);
        route("GET /account", true, this::accountData);
        route("POST /account/update", true, this::updateAccount);
        route("POST /account/password/check", true, this::checkPassword);
        route("POST /account/password/change", true, this::changePassword);
        route("POST /account/password/reset", false, this::resetPassword);
        route("GET /account/balance", true, this::balance);
        route("POST /account/phones/add", true, this::addPhone);
        route("POST /account/phones/delete", true, this::deletePhone);
        route("POST /account/caller_id", true, this::hideCallerId);
        route("POST /account/call_forwarding", true, this::setForwarding);
        route("DELETE /account/call_forwarding", true, this::deleteForwarding);
        route("GET /rates", true, this::rate);
        route("GET /dids/free", true, this::freeDids);
        route("POST /dids/allocate", true, this::allocateDid);
        route("POST /dids/release", true, this::releaseDid);
        route("POST /documents", true, this::submitDocument);
        route("POST /feedback", true, this::feedback);
        route("POST /push_tokens", true, this::pushToken);
        route("POST /calls/push_ack", true, this::pushAck);
        route("GET /app/version", false, this::appVersion);
        route("GET /pre_register", false, this::preRegister);

        addRate("1", "United States", null, "0.0100", null);
        addRate("1212", "United States", "New York", "0.0090", "0.0100");
        addRate("44", "United Kingdom", null, "0.0200", null);
        addRate("4420", "United Kingdom", "London", "0.0150", "0.0200");
        addRate("49", "Germany", null, "0.0200", null);
        addRate("7", "Russia", null, "0.0300", null);
        addRate("7495", "Russia", "Moscow", "0.0200", "0.0300");
        addRate("82", "South Korea", null, "0.0300", null);
        addOffer("442030000101", "44", "20", "GB", "United Kingdom", "London");
        addOffer("442030000102", "44", "20", "GB", "United Kingdom", "London");
        addOffer("493012345601", "49", "30", "DE", "Germany", "Berlin");
        addOffer("12125550101", "1", "212", "US", "United States", "New York");
    }

    // ----- start, stop and test accessors -----

    public static void main(String[] args) throws IOException {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("[AccountServer] listening on http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port (see port()). */
    public static AccountServer start(int port) throws IOException {
        AccountServer server = new AccountServer(port);
        server.mServer.start();
        return server;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** For tests and the start command: an account for a phone number or e-mail, as after registration. */
    public synchronized long addAccount(String phoneOrEmail, String password) {
        String login = normalize(phoneOrEmail);
        if (kind(login).equals("username") || !isValid(login) || find(login) != null || password.length() < MIN_PASSWORD) {
            throw new IllegalArgumentException("can't add account " + phoneOrEmail);
        }
        Account account = newAccount(password);
        if (kind(login).equals("phone")) {
            account.phones.add(login);
        } else {
            account.email = login;
        }
        return account.id;
    }

    /** For tests: the last action code sent to this phone number or e-mail, or null. */
    public synchronized String lastActionCode(String phoneOrEmail) {
        String target = normalize(phoneOrEmail);
        String code = null;
        for (ActionCode c : mCodes.values()) {
            if (c.target.equals(target)) {
                code = c.code;
            }
        }
        return code;
    }

    /** For tests: the account data as getAccountData answers it, plus what the server keeps beside it. */
    public synchronized JsonObject accountState(String login) {
        Account account = find(normalize(login));
        if (account == null) {
            return null;
        }
        JsonObject state = crm(account);
        state.addProperty("username", account.username);
        state.addProperty("hide_caller_id", account.hideCallerId);
        state.addProperty("fb_token", account.fbToken);
        state.add("feedback", account.feedback.deepCopy());
        state.add("push_tokens", array(account.pushTokens));
        state.add("push_acks", array(account.pushAcks));
        state.add("documents", array(account.documents.keySet()));
        return state;
    }

    /** For tests: sets an account's balance. */
    public synchronized void setBalance(String login, float balance) {
        find(normalize(login)).balance = balance;
    }

    /** For tests only: makes the top-up page take payments. */
    public synchronized void setTopupPaid(boolean paid) {
        mTopupPaid = paid;
    }

    /** For tests: the version getAppVersion answers (default 2.0.1, the app's own). */
    public synchronized void setAppVersion(String version) {
        mAppVersion = version;
    }

    // ----- HTTP plumbing -----

    private void route(String key, boolean authorized, Handler handler) {
        mRoutes.put(key, new Route(authorized, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject reply;
        try {
            Request request = parse(exchange);
            if (path.equals("/topup")) {
                send(exchange, 200, "text/html", topupPage(request));
                return;
            }
            Route route = mRoutes.get(exchange.getRequestMethod() + " " + path);
            if (route == null) {
                throw new Refusal(404, "No such call.");
            }
            synchronized (this) {
                Account account = null;
                if (route.authorized) {
                    String header = exchange.getRequestHeaders().getFirst("Authorization");
                    account = header == null ? null : mSessions.get(header.replaceFirst("^Bearer ", ""));
                    if (account == null) {
                        throw new Refusal(401, "Not authorized.");
                    }
                }
                reply = route.handler.handle(request, account);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = fail(status, refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = fail(status, "Server error.");
        }
        send(exchange, status, "application/json", reply.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query, url-encoded form and multipart form fields into one request. */
    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), request);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void decodeMultipart(byte[] body, String boundary, Request request) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String param(Request request, String name) {
        String value = request.params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(400, "Missing parameter: " + name);
        }
        return value.trim();
    }

    private static String optional(Request request, String name) {
        String value = request.params.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** A JSON object of name, value pairs; a null value is JSON null. */
    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement
                    ? (JsonElement) value : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    /** Success: result true, code 200, the note and more name, value pairs. */
    private static JsonObject ok(String note, Object... pairs) {
        JsonObject reply = json(pairs);
        reply.addProperty("result", true);
        reply.addProperty("code", 200);
        reply.addProperty("note", note);
        return reply;
    }

    /** A processed request answered "no": HTTP 200 with result false. */
    private static JsonObject no(String note) {
        return fail(200, note);
    }

    private static JsonObject fail(int code, String note) {
        return json("result", false, "code", code, "note", note);
    }

    private static JsonArray array(Iterable<?> values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(value instanceof JsonElement ? (JsonElement) value : json("v", value).get("v"));
        }
        return array;
    }

    // ----- logins, identities and action codes -----

    /** Phone numbers as digits, e-mail addresses and usernames in lower case. */
    private static String normalize(String login) {
        String value = login.trim();
        return kind(value).equals("phone") ? value.replaceAll("[^0-9]", "") : value.toLowerCase();
    }

    private static String kind(String login) {
        if (login.contains("@")) {
            return "email";
        }
        return login.matches("[+0-9 ().-]+") ? "phone" : "username";
    }

    private static boolean isValid(String login) {
        switch (kind(login)) {
            case "email":
                return login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            case "phone":
                return login.matches("[0-9]{7,15}");
            default:
                return login.matches("[a-z][a-z0-9._]{2,31}");
        }
    }

    private Account find(String login) {
        for (Account account : mAccounts) {
            if (login.equals(account.username) || login.equals(account.email) || account.phones.contains(login)) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(String password) {
        Account account = new Account();
        account.id = mNextAccountId++;
        account.password = password;
        account.sipPassword = hex(6);
        mAccounts.add(account);
        return account;
    }

    private String hex(int bytes) {
        byte[] random = new byte[bytes];
        mRandom.nextBytes(random);
        StringBuilder text = new StringBuilder();
        for (byte b : random) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private boolean expired(ActionCode code) {
        return System.currentTimeMillis() - code.created > CODE_LIFETIME_MS;
    }

    /** Spends a validated action code of this target; false when there is none. */
    private boolean spendCode(String target, String code) {
        for (Iterator<ActionCode> it = mCodes.values().iterator(); it.hasNext(); ) {
            ActionCode c = it.next();
            if (c.target.equals(target) && c.code.equals(code) && c.validated && !expired(c)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private JsonObject login(Request request, Account unused) {
        Account account = find(normalize(param(request, "username")));
        if (account == null || !account.password.equals(param(request, "password"))) {
            return no("Wrong username or password.");
        }
        String token = hex(16);
        mSessions.put(token, account);
        long expire = Instant.now().getEpochSecond() + 30L * 24 * 3600;
        JsonObject reply = ok("Logged in.", "auth_challenge", token, "token", token, "account_id", account.id,
                "auth_account_id", account.id, "auth_type", "password", "permanent", true,
                "last_login", account.lastLogin, "session_expire_ts", expire, "expire_epoch", expire,
                "expire_iso", Instant.ofEpochSecond(expire).toString());
        account.lastLogin = Instant.now().toString();
        return reply;
    }

    private JsonObject checkUsername(Request request, Account unused) {
        String login = normalize(param(request, "username"));
        String kind = kind(login);
        if (kind.equals("username")) {
            login = login.replaceAll("[^a-z0-9._]", "");
        }
        return ok("OK", "registered", find(login) != null, "user_type", kind, "username_valid", isValid(login),
                "fixed_username", login);
    }

    private JsonObject sendActionCode(Request request, Account unused) {
        String target = normalize(param(request, "target"));
        if (kind(target).equals("username") || !isValid(target)) {
            return no("Not a valid phone number or e-mail address.");
        }
        ActionCode code = new ActionCode();
        code.id = mNextCodeId++;
        code.target = target;
        code.code = String.format("%0" + CODE_LENGTH + "d", mRandom.nextInt((int) Math.pow(10, CODE_LENGTH)));
        code.created = System.currentTimeMillis();
        mCodes.put(code.id, code);
        System.out.println("[AccountServer] ACTION CODE for " + target + ": " + code.code + " (code_id " + code.id + ")");
        return ok("Code sent.", "code_id", code.id, "code_len", CODE_LENGTH,
                "tech", kind(target).equals("email") ? "email" : "sms");
    }

    private JsonObject validateActionCode(Request request, Account unused) {
        String id = param(request, "code_id");
        ActionCode code = id.matches("[0-9]{1,9}") ? mCodes.get(Integer.parseInt(id)) : null;
        if (code == null || expired(code)) {
            return no("Unknown or expired code.");
        }
        if (code.attempts >= CODE_ATTEMPTS) {
            return no("Too many attempts.");
        }
        if (code.code.equals(param(request, "code"))) {
            code.validated = true;
        } else {
            code.attempts++;
        }
        return ok(code.validated ? "Code validated." : "Wrong code.", "validated", code.validated);
    }

    private JsonObject register(Request request, Account unused) {
        String password = param(request, "password");
        if (password.length() < MIN_PASSWORD) {
            throw new Refusal(400, "Password too short.");
        }
        String[] kinds = {"phone", "email", "username"};
        String[] logins = new String[3];
        for (int i = 0; i < kinds.length; i++) {
            String login = optional(request, kinds[i]);
            logins[i] = login == null ? null : normalize(login);
            if (login != null && (!kind(logins[i]).equals(kinds[i]) || !isValid(logins[i]))) {
                throw new Refusal(400, "Not a valid " + kinds[i] + ".");
            }
            if (login != null && find(logins[i]) != null) {
                throw new Refusal(409, "Already registered.");
            }
        }
        if (logins[0] == null && logins[1] == null) {
            throw new Refusal(400, "A phone number or e-mail address is needed.");
        }
        String code = param(request, "action_code");
        if (!(logins[0] != null && spendCode(logins[0], code)) && !(logins[1] != null && spendCode(logins[1], code))) {
            throw new Refusal(403, "Action code not validated.");
        }
        Account account = newAccount(password);
        if (logins[0] != null) {
            account.phones.add(logins[0]);
        }
        account.email = logins[1];
        account.username = logins[2];
        account.firstname = request.params.getOrDefault("firstname", "");
        account.surname = request.params.getOrDefault("surname", "");
        account.deviceId = optional(request, "device_id");
        account.fbToken = optional(request, "fb_token");
        return ok("Account created.", "out_account_id", account.id);
    }

    // ----- account data -----

    private JsonObject accountData(Request request, Account account) {
        return ok("OK", "crm", crm(account));
    }

    /** The "crm" member, with the field names of db.server.CRMObject and its child models. */
    private JsonObject crm(Account account) {
        String now = Instant.now().toString();
        List<JsonObject> phones = new ArrayList<>();
        for (int i = 0; i < account.phones.size(); i++) {
            phones.add(json("id", account.id * 100 + i, "account_id", account.id, "number", account.phones.get(i),
                    "country_code", "", "full_code", "", "area_code", "", "country_note", "", "area_note", "",
                    "source_id", "", "source_type", 0, "confirmed", "true", "callable", true, "data", "", "ts", now));
        }
        List<Integer> amounts = Arrays.asList(499, 999, 1499, 1999);
        List<String> labels = new ArrayList<>();
        for (int cents : amounts) {
            labels.add(String.format("%d.%02d", cents / 100, cents % 100));
        }
        JsonObject extra = json("topuplist", array(amounts), "topuplistc", array(labels),
                "topup_hostname", SIP_HOST + ":" + port(), "topup_hostname_https", "", "topup_domain", SIP_HOST,
                "topup_section", "topup", "topup_success", "paid", "topup_failed", "unpaid",
                "topup_cancelled", "cancelled");
        JsonObject sip = json("id", account.id, "name", String.valueOf(account.id), "password", account.sipPassword,
                "codecs", "opus,PCMU,PCMA");
        JsonObject server = json("pref", 1, "host", SIP_HOST, "port", SIP_PORT, "proto", "udp");
        return json("id", account.id, "account_id", account.id, "account_cd", account.id,
                "firstname", account.firstname, "surname", account.surname, "fathername", "", "description", "",
                "country", "", "city", "", "address", account.address, "addr", account.address,
                "email", account.email, "emails", account.email,
                "language_id", 1, "lang_code", "en", "lang_countrycode_name", "English",
                "currency_id", 1, "currency_name", "US Dollar", "currency_shortname", "USD",
                "balance_amount", account.balance, "credit_amount", 0, "usable_amount", account.balance,
                "is_complete", !account.firstname.isEmpty() && !account.surname.isEmpty() && !account.address.isEmpty(),
                "has_approved_did", false, "has_unapproved_did", !account.dids.isEmpty(), "ts", now,
                "phones", array(phones), "sip", array(Arrays.asList(sip)), "servers", array(Arrays.asList(server)),
                "dns", new JsonArray(), "stun", new JsonArray(), "dids", array(account.dids.values()).deepCopy(),
                "extra", extra,
                "call_forwarding", account.forwarding == null ? null : json("destination", account.forwarding));
    }

    private JsonObject updateAccount(Request request, Account account) {
        String email = optional(request, "email");
        if (email != null) {
            email = normalize(email);
            if (!kind(email).equals("email") || !isValid(email)) {
                return no("Not a valid e-mail address.");
            }
            Account owner = find(email);
            if (owner != null && owner != account) {
                return no("Already registered.");
            }
            if (!spendCode(email, request.params.getOrDefault("action_code", ""))) {
                return no("Invalid action code.");
            }
            account.email = email;
            return ok("Account updated.");
        }
        String firstname = request.params.get("firstname");
        String surname = request.params.get("surname");
        String address = request.params.get("address");
        if (firstname == null && surname == null && address == null) {
            return no("Nothing to update.");
        }
        account.firstname = firstname != null ? firstname : account.firstname;
        account.surname = surname != null ? surname : account.surname;
        account.address = address != null ? address : account.address;
        return ok("Account updated.");
    }

    private JsonObject checkPassword(Request request, Account account) {
        return ok("OK", "password_valid", account.password.equals(param(request, "password")));
    }

    private JsonObject changePassword(Request request, Account account) {
        if (!account.password.equals(param(request, "current_password"))) {
            return no("Current password is incorrect.");
        }
        String password = param(request, "new_password");
        if (password.length() < MIN_PASSWORD) {
            return no("Password too short.");
        }
        account.password = password;
        return ok("Password changed.");
    }

    /** A forgotten password: the login's validated action code proves the owner. */
    private JsonObject resetPassword(Request request, Account unused) {
        String login = normalize(param(request, "login"));
        Account account = find(login);
        String password = param(request, "new_password");
        if (account == null) {
            return no("No such account.");
        }
        if (password.length() < MIN_PASSWORD) {
            return no("Password too short.");
        }
        if (!spendCode(login, param(request, "action_code"))) {
            return no("Action code not validated.");
        }
        account.password = password;
        return ok("Password reset.");
    }

    private JsonObject balance(Request request, Account account) {
        return ok("OK", "balance_amount", account.balance, "currency", "USD");
    }

    private JsonObject addPhone(Request request, Account account) {
        String phone = normalize(param(request, "phone"));
        if (!kind(phone).equals("phone") || !isValid(phone)) {
            throw new Refusal(400, "Not a valid phone number.");
        }
        if (find(phone) != null) {
            throw new Refusal(409, "Already registered.");
        }
        if (!spendCode(phone, param(request, "action_code"))) {
            throw new Refusal(403, "Action code not validated.");
        }
        account.phones.add(phone);
        return ok("Phone added.");
    }

    private JsonObject deletePhone(Request request, Account account) {
        String phone = normalize(param(request, "phone"));
        if (!account.phones.contains(phone)) {
            throw new Refusal(404, "No such phone on this account.");
        }
        if (account.phones.size() == 1 && account.email == null && account.username == null) {
            throw new Refusal(409, "The account needs a phone number or e-mail address.");
        }
        account.phones.remove(phone);
        return ok("Phone deleted.");
    }

    private JsonObject hideCallerId(Request request, Account account) {
        String hide = param(request, "hide");
        if (!hide.equals("true") && !hide.equals("false")) {
            return no("hide must be true or false.");
        }
        account.hideCallerId = Boolean.parseBoolean(hide);
        return ok("Caller ID " + (account.hideCallerId ? "hidden." : "shown."), "hide_caller_id", account.hideCallerId);
    }

    private JsonObject setForwarding(Request request, Account account) {
        String destination = param(request, "destination").replaceAll("[^0-9]", "");
        if (!destination.matches("[0-9]{7,15}")) {
            return no("Not a valid destination.");
        }
        account.forwarding = destination;
        return ok("Call forwarding set.", "destination", destination);
    }

    private JsonObject deleteForwarding(Request request, Account account) {
        if (account.forwarding == null) {
            return no("No call forwarding set.");
        }
        account.forwarding = null;
        return ok("Call forwarding removed.");
    }

    // ----- rates -----

    private void addRate(String prefix, String country, String area, String perMinute, String regular) {
        mRates.put(prefix, json("country_name", country, "area_name", area, "rate_per_minute", perMinute,
                "currency", "USD", "reg_rate", regular == null ? null : json("rate_per_minute", regular, "currency", "USD")));
    }

    /** The rate of the longest prefix that the number starts with. */
    private JsonObject rate(Request request, Account account) {
        String number = param(request, "number").replaceAll("[^0-9]", "");
        for (int length = number.length(); length > 0; length--) {
            JsonObject rate = mRates.get(number.substring(0, length));
            if (rate != null) {
                JsonObject reply = ok("OK", "number", number, "prefix", number.substring(0, length));
                for (Map.Entry<String, JsonElement> entry : rate.entrySet()) {
                    reply.add(entry.getKey(), entry.getValue().deepCopy());
                }
                return reply;
            }
        }
        return no("No rate for this number.");
    }

    // ----- numbers (DIDs) and documents -----

    private void addOffer(String number, String countryCode, String areaCode, String iso, String country, String area) {
        mDidOffers.put(number, json("number", number, "country_code", countryCode, "area_code", areaCode, "iso", iso,
                "country_note", country, "area_note", area, "currency", "USD", "setup_cost", 1, "monthly_cost", 3));
    }

    private boolean isTaken(String number) {
        for (Account account : mAccounts) {
            if (account.dids.containsKey(number)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject freeDids(Request request, Account account) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonObject offer : mDidOffers.values()) {
            String number = offer.get("number").getAsString();
            if (!isTaken(number)) {
                free.add(json("number", number, "country_code", offer.get("country_code"), "area_code",
                        offer.get("area_code"), "currency", "USD", "setup_cost", offer.get("setup_cost"),
                        "monthly_cost", offer.get("monthly_cost")));
            }
        }
        return ok("OK", "did_numbers", json("1", array(free)));
    }

    private JsonObject allocateDid(Request request, Account account) {
        String number = param(request, "number").replaceAll("[^0-9]", "");
        JsonObject offer = mDidOffers.get(number);
        if (offer == null || isTaken(number)) {
            return no("Number not available.");
        }
        if (!account.documents.containsKey("passport")) {
            return no("A passport document is needed.");
        }
        String now = Instant.now().toString();
        int id = mNextDidId++;
        account.dids.put(number, json("id", id, "did_id", id, "number", number,
                "country_code", offer.get("country_code"), "area_code", offer.get("area_code"), "iso", offer.get("iso"),
                "country_note", offer.get("country_note"), "area_note", offer.get("area_note"),
                "cost_activation", offer.get("setup_cost"), "cost_monthly", offer.get("monthly_cost"),
                "currency_shortname", "USD", "status", 1, "status_name", "pending",
                "status_note", "Awaiting document approval", "documents_status", 1,
                "documents_status_note", "Documents received", "capacity", 2, "active", false, "smart_clid", false,
                "use_as_clid", false, "allocated_ts", now, "ts", now));
        return ok("Number allocated.", "number", number);
    }

    private JsonObject releaseDid(Request request, Account account) {
        if (account.dids.remove(param(request, "number").replaceAll("[^0-9]", "")) == null) {
            return no("Not a number of this account.");
        }
        return ok("Number released.");
    }

    private JsonObject submitDocument(Request request, Account account) {
        String type = param(request, "type");
        byte[] file = request.files.isEmpty() ? null : request.files.values().iterator().next();
        if (file == null || file.length == 0) {
            return no("A document file is needed.");
        }
        account.documents.put(type, file.length);
        return ok("Document received.", "type", type, "size", file.length);
    }

    // ----- feedback, push, calls, app -----

    private JsonObject feedback(Request request, Account account) {
        String subject = optional(request, "subject");
        String content = optional(request, "content");
        if (subject == null || content == null) {
            return no("Subject and content are needed.");
        }
        account.feedback.add(json("subject", subject, "content", content, "ts", Instant.now().toString()));
        return ok("Thank you for your feedback.");
    }

    private JsonObject pushToken(Request request, Account account) {
        account.pushTokens.add(param(request, "token"));
        return ok("Push token stored.");
    }

    private JsonObject pushAck(Request request, Account account) {
        String callId = optional(request, "call_id");
        if (callId == null) {
            return no("No call id.");
        }
        account.pushAcks.add(callId);
        return ok("Acknowledged.");
    }

    private JsonObject appVersion(Request request, Account unused) {
        return ok("OK", "version", mAppVersion);
    }

    private JsonObject preRegister(Request request, Account unused) {
        List<JsonObject> languages = Arrays.asList(json("id", 1, "lang_code", "en", "lang_countrycode_name", "English"),
                json("id", 2, "lang_code", "ru", "lang_countrycode_name", "Русский"));
        List<JsonObject> currencies = Arrays.asList(json("currency_id", 1, "currency_name", "US Dollar",
                "currency_shortname", "USD", "offer", 1));
        return ok("OK", "languages", array(languages), "currencies", array(currencies));
    }

    /**
     * The billing page of the top-up flow (GET /topup?account_id=..&amount=..). Billing can't be
     * had, so it answers "unpaid"; only after setTopupPaid(true) does it credit the amount and
     * answer "paid".
     */
    private synchronized String topupPage(Request request) {
        String status = "unpaid";
        String id = request.params.getOrDefault("account_id", "");
        String amount = request.params.getOrDefault("amount", "");
        if (mTopupPaid && amount.matches("[0-9]+(\\.[0-9]{1,2})?")) {
            for (Account account : mAccounts) {
                if (String.valueOf(account.id).equals(id)) {
                    account.balance += Float.parseFloat(amount);
                    status = "paid";
                }
            }
        }
        return "<html><head><title>" + status + "</title></head><body><p id=\"status\">" + status
                + "</p></body></html>";
    }
}
