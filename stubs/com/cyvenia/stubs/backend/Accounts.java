// Part of the backend stand-in (see BackendStandIn): the sign-in service. It keeps the mobile
// users, their auth tokens and per-user settings in memory, and answers authentication/v1
// (authTokens, activation, pin) and settings/v1/user from them.
package com.cyvenia.stubs.backend;

import com.cyvenia.stubs.backend.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    /** ACTIVE signs in with its PIN; NEW must accept terms, activate and set a PIN; LOCKED may not sign in. */
    public enum State { ACTIVE, NEW, LOCKED }

    /** Wrong PINs in a row that lock a user. */
    public static final int MAX_WRONG_PINS = 3;

    public static class User {
        public final String id;
        public final String email;
        public volatile String pin;
        public volatile String activationCode;
        public volatile State state;
        public volatile int wrongPins;
        public final List<Map<String, Object>> settings = new ArrayList<>();
        /** The address of each forgot-PIN mail (a temporary PIN and a new activation code). */
        public final List<String> resetMails = new ArrayList<>();

        User(String id, String pin, String email, State state, String activationCode) {
            this.id = id;
            this.pin = pin;
            this.email = email;
            this.state = state;
            this.activationCode = activationCode;
        }

        /** Adds or replaces a setting, switched on, as the settings service lists it. */
        public void setting(String property, String type, String subType, Object value) {
            setting(property, true, type, subType, value);
        }

        /** Adds or replaces a setting, on or off, as the settings service lists it. */
        public void setting(String property, boolean enabled, String type, String subType, Object value) {
            settings.removeIf(s -> property.equals(s.get("property")));
            Map<String, Object> setting = new LinkedHashMap<>();
            setting.put("property", property);
            setting.put("enabled", enabled);
            setting.put("type", type);
            setting.put("subType", subType);
            setting.put("value", value);
            setting.put("editAllowed", false);
            settings.add(setting);
        }
    }

    private static class Token {
        final User user;
        final boolean full;  // false while activation or the first PIN is still to come
        final long expires;

        Token(User user, boolean full, long expires) {
            this.user = user;
            this.full = full;
            this.expires = expires;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private volatile long tokenLifetimeMillis = 30 * 60 * 1000;

    Accounts(BackendStandIn backend) {
        backend.route("POST", "/authentication/v1/authTokens", this::signIn);
        backend.route("DELETE", "/authentication/v1/authTokens", this::signOut);
        backend.route("POST", "/authentication/v1/activation", this::activate);
        backend.route("PUT", "/authentication/v1/pin", this::changePin);
        backend.route("DELETE", "/authentication/v1/pin", this::forgotPin);
        backend.route("GET", "/settings/v1/user", this::settings);
    }

    /** Adds a user that signs in with this PIN, with the default settings. */
    public User addUser(String id, String pin, String email) {
        return add(new User(id, pin, email, State.ACTIVE, null));
    }

    /** Adds a user who still has to activate with the code and then choose a PIN. */
    public User addNewUser(String id, String temporaryPin, String email, String activationCode) {
        return add(new User(id, temporaryPin, email, State.NEW, activationCode));
    }

    private User add(User user) {
        user.setting("authorizedPrinterModels", "text", null, "WOOSIM:WOOSIM,MPT-II:MPT-II");
        user.setting("supportAmexEmv", "boolean", null, true);
        user.setting("allowFallback", "boolean", null, true);
        user.setting("surcharge", "numeric", "percentage", "0");
        user.setting("canRefundSelf", "boolean", null, true);
        user.setting("canRefundAllTransactions", "boolean", null, false);
        user.setting("viewAllTransactions", "boolean", null, true);
        user.setting("canAutoPrint", "boolean", null, true);
        user.setting("transactionLimit", false, "numeric", "amount", "-1");
        user.setting("gstEnabled", "boolean", null, false);
        users.put(user.id, user);
        return user;
    }

    public User user(String id) {
        return users.get(id);
    }

    /** The user a live token belongs to, or null. */
    public User tokenUser(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || t.expires < System.currentTimeMillis() ? null : t.user;
    }

    /** How long new tokens stay valid; 0 makes every new token expired at once. */
    public void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    private String issue(User user, boolean full) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(user, full, System.currentTimeMillis() + tokenLifetimeMillis - 1));
        return token;
    }

    private Token live(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || t.expires < System.currentTimeMillis() ? null : t;
    }

    private Map<String, Object> signIn(Request request) {
        User user = users.get(String.valueOf(request.field("mobileUserId")));
        if (user == null) {
            return BackendStandIn.answer("1041", "Invalid user Id or PIN");
        }
        synchronized (user) {
            if (user.state == State.LOCKED) {
                return BackendStandIn.answer("1045", "User is locked");
            }
            if (!user.pin.equals(request.field("pin"))) {
                if (++user.wrongPins >= MAX_WRONG_PINS) {
                    user.state = State.LOCKED;
                }
                return BackendStandIn.answer("1041", "Invalid user Id or PIN");
            }
            user.wrongPins = 0;
            boolean active = user.state == State.ACTIVE;
            Map<String, Object> body = BackendStandIn.answer(active ? "200" : "300", null);
            body.put("authToken", issue(user, active));
            return body;
        }
    }

    private Map<String, Object> signOut(Request request) {
        Token token = live(request.header("X-AuthToken"));
        if (token == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        tokens.remove(request.header("X-AuthToken"));
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("authToken", null);
        return body;
    }

    private Map<String, Object> activate(Request request) {
        Token token = live(request.field("authToken"));
        if (token == null || token.user.state != State.NEW) {
            return BackendStandIn.answer("603", "Session expired");
        }
        if (!String.valueOf(token.user.activationCode).equals(request.field("activationCode"))) {
            return BackendStandIn.answer("1050", "Invalid activation code");
        }
        tokens.remove(request.field("authToken"));
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("authToken", issue(token.user, false));
        return body;
    }

    // A new PIN has six digits, differs from the old one and is neither one digit repeated nor
    // a run of digits going up or down.
    private Map<String, Object> changePin(Request request) {
        Token token = live(request.field("authToken"));
        if (token == null) {
            return BackendStandIn.answer("603", "Session expired");
        }
        String pin = request.field("pin");
        if (pin == null || !pin.matches("\\d{6}")) {
            return BackendStandIn.answer("1050", "The PIN must have 6 digits");
        }
        if (pin.equals(token.user.pin)) {
            return BackendStandIn.answer("1044", "PIN already used");
        }
        boolean same = true, up = true, down = true;
        for (int i = 1; i < pin.length(); i++) {
            int step = pin.charAt(i) - pin.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        if (same || up || down) {
            return BackendStandIn.answer("1051", "PIN too weak");
        }
        User user = token.user;
        user.pin = pin;
        user.state = State.ACTIVE;
        user.activationCode = null;
        tokens.remove(request.field("authToken"));
        Map<String, Object> body = BackendStandIn.answer("200", null);
        body.put("authToken", issue(user, true));
        return body;
    }

    // The user of the id (or e-mail) gets a temporary PIN and an activation code by e-mail, and
    // signs in with them as a new user does.
    private Map<String, Object> forgotPin(Request request) {
        String id = request.query.get("email");
        if (id == null || id.isEmpty() || id.equals("null") || id.contains(" ")) {
            return BackendStandIn.answer("1030", "User ID format is incorrect");
        }
        User user = users.get(id);
        if (user == null) {
            user = users.values().stream().filter(u -> id.equalsIgnoreCase(u.email)).findFirst().orElse(null);
        }
        if (user == null) {
            return BackendStandIn.answer("1041", "Unknown user");
        }
        synchronized (user) {
            user.pin = String.format("%06d", (int) (Math.random() * 1000000));
            user.activationCode = String.format("%06d", (int) (Math.random() * 1000000));
            user.state = State.NEW;
            user.wrongPins = 0;
            user.resetMails.add(user.email);
        }
        return BackendStandIn.answer("200", null);
    }

    private Map<String, Object> settings(Request request) {
        Token token = live(request.header("X-AuthToken"));
        boolean live = token != null && token.full;
        // The SDK reads "settings" from every answer, so an error has an empty list
        Map<String, Object> body = BackendStandIn.answer(live ? "200" : "603", live ? null : "Session expired");
        body.put("settings", live ? token.user.settings : new ArrayList<>());
        return body;
    }
}
