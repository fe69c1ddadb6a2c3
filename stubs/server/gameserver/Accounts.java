// Stand-in for the game's account servers (usersdk, messageapi, friendapi): users, login tokens, SMS codes,
// captchas, nicknames, third-party (Facebook) binding, device tokens and friends, kept in memory.
package gameserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Accounts {
    static final int NOT_FOUND = 20101, WRONG_PASSWORD = 20102, BAD_PARAM = 20400, NICK_CHANGED = 20401;
    static final int LOGIN_SMS_MISSING = 20117, LOGIN_SMS_WRONG = 20123, USER_TOKEN_INVALID = 20124, THIRD_TOKEN_INVALID = 20126;
    static final int MOBILE_REGISTERED = 20201, REGISTER_SMS_MISSING = 20213, REGISTER_SMS_WRONG = 20226;
    static final int THIRD_TAKEN = 20301, THIRD_NOT_BOUND = 20302;
    static final int BAD_MOBILE = 30101, MOBILE_ALREADY_BOUND = 30108, MOBILE_TAKEN = 31401, BIND_SMS_WRONG = 31413;
    private static final List<String> USER_PATHS = Arrays.asList("/user/bindmobile", "/user/updatenickname",
            "/user/iscanupdatenickname", "/user/updateheadurl", "/thirduser/get", "/thirduser/update", "/thirduser/bind",
            "/thirduser/boundinfo", "/api/decive/token", "/api/friend/addbyfb");

    static final class User {
        int id, sex, thirdType;
        boolean nickChanged;
        String token, nick;
        String head = GameServer.CDN + "/files/avatar.png";
        String mobile = "";
        String deviceToken = "";
        Map<String, Object> third = new HashMap<String, Object>(); // OAuthInfo as last sent
        Set<String> oldTokens = new HashSet<String>();

        String openId() {
            return s(third, "OpenID");
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final SecureRandom rnd = new SecureRandom();
    private int nextId = 100001;
    final Map<String, String> lastSms = new HashMap<String, String>();
    String lastCaptcha;
    boolean captchaRequired;
    boolean smsCaptchaRequired;
    private final Set<String> revoked = new HashSet<String>();

    private static String s(Map<String, Object> m, String key) {
        return Codec.str(m, key);
    }

    private static Map<String, Object> ok(Object data) {
        return Codec.obj("StatusCode", 0, "Message", "ok", "Data", data);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return Codec.obj("StatusCode", code, "Message", msg);
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private String hex(int bytes) {
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(bytes * 8, rnd));
    }

    // null when the path is not an account path
    Map<String, Object> handle(GameServer.Req r) {
        String p = r.lower;
        Map<String, Object> q = r.json();
        if (p.equals("/login/authorize")) {
            return login(q);
        } else if (p.equals("/register/register")) {
            return register(q);
        } else if (p.equals("/user/vaildcode")) {
            return captcha();
        } else if (p.equals("/user/sendloginorregistersmscode") || p.equals("/user/sendsmscode")) {
            return sendSms(q, p.equals("/user/sendsmscode"));
        } else if (!USER_PATHS.contains(p)) {
            return null;
        }
        // the logged-in user: cookies CF_AccessToken (from login's AccessToken) and CF_UserID, as RequestGlobalData sends them
        User u = sessions.get(String.valueOf(r.cookies.get("CF_AccessToken")));
        if (u == null || (r.cookies.containsKey("CF_UserID") && num(r.cookies.get("CF_UserID")) != u.id)) {
            return fail(USER_TOKEN_INVALID, "not logged in: unknown CF_AccessToken / CF_UserID");
        }
        Map<String, Object> o = Codec.sub(q, "OAuthInfo");
        if (p.equals("/user/bindmobile")) {
            return bindMobile(u, s(q, "mobile"), s(q, "SmsCode"));
        } else if (p.equals("/user/iscanupdatenickname")) {
            return u.nickChanged ? fail(NICK_CHANGED, "the nickname can be changed only once") : ok(Boolean.TRUE);
        } else if (p.equals("/user/updatenickname")) {
            if (s(q, "NickName").trim().isEmpty() || u.nickChanged) {
                return u.nickChanged ? fail(NICK_CHANGED, "the nickname can be changed only once") : fail(BAD_PARAM, "NickName is empty");
            }
            u.nick = s(q, "NickName").trim();
            u.nickChanged = true;
            return ok(Boolean.FALSE); // Data: may it be changed again
        } else if (p.equals("/user/updateheadurl")) {
            if (s(q, "HeadUrl").trim().isEmpty()) {
                return fail(BAD_PARAM, "HeadUrl is empty");
            }
            u.head = s(q, "HeadUrl").trim();
            return ok(Codec.obj("UserID", u.id, "HeadUrl", u.head));
        } else if (p.equals("/thirduser/get")) {
            boolean bound = !u.openId().isEmpty() && u.thirdType == num(s(q, "UserType"));
            return bound ? ok(thirdInfo(u)) : fail(THIRD_NOT_BOUND, "no third-party account of this type is bound");
        } else if (p.equals("/thirduser/update")) {
            if (badToken(o)) {
                return fail(THIRD_TOKEN_INVALID, "third-party token invalid");
            } else if (u.openId().isEmpty() || !u.openId().equals(s(o, "OpenID"))) {
                return fail(THIRD_NOT_BOUND, "this third-party account is not bound to the user");
            }
            setThird(u, o);
            return ok(thirdInfo(u));
        } else if (p.equals("/thirduser/bind")) {
            return bindThird(u, o);
        } else if (p.equals("/thirduser/boundinfo")) {
            List<Object> out = new ArrayList<Object>();
            Object list = r.jsonValue();
            for (Object item : list instanceof List ? (List<?>) list : new ArrayList<Object>()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = item instanceof Map ? (Map<String, Object>) item : null;
                int type = num(s(m, "UserType"));
                out.add(Codec.obj("PartnerAppID", s(m, "PartnerAppID"), "UserType", type,
                        "IsBindThirdAccount", !u.openId().isEmpty() && u.thirdType == type));
            }
            return ok(out);
        } else if (p.equals("/api/decive/token")) {
            if (s(q, "deviceToken").isEmpty()) {
                return fail(BAD_PARAM, "deviceToken is empty");
            }
            u.deviceToken = s(q, "deviceToken");
            return ok(Codec.obj("UserID", u.id, "DeviceToken", u.deviceToken));
        }
        return addByFacebook(u, q);
    }

    void revokeThirdTokens() {
        for (User u : users.values()) {
            revoked.add(s(u.third, "AccessToken"));
        }
    }

    // a third-party token is invalid when missing or revoked
    private boolean badToken(Map<String, Object> m) {
        return s(m, "AccessToken").isEmpty() || revoked.contains(s(m, "AccessToken"));
    }

    private static Map<String, Object> thirdInfo(User u) {
        return Codec.obj("UserID", u.id, "UserType", u.thirdType, "OpenID", u.openId(), "PartnerAppID", s(u.third, "PartnerAppID"),
                "AccessToken", s(u.third, "AccessToken"), "TokenExpires", s(u.third, "TokenExpires"), "NickName", u.nick);
    }

    private static void setThird(User u, Map<String, Object> oauth) {
        u.thirdType = num(s(oauth, "UserType"));
        u.third = oauth;
    }

    private User newUser(String nickPrefix) {
        User u = new User();
        u.id = nextId++;
        u.token = hex(16);
        u.nick = nickPrefix + u.id;
        users.put(u.id, u);
        return u;
    }

    // a new login token for the user; the tokens it had before count as expired from now on
    private void renewToken(User u) {
        u.oldTokens.add(u.token);
        u.token = hex(16);
    }

    private User find(String mobile, int thirdType, String openId) {
        for (User u : users.values()) {
            if (mobile != null ? mobile.equals(u.mobile) : openId.equals(u.openId()) && u.thirdType == thirdType) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> logined(User u, boolean isNew) {
        String access = hex(16);
        sessions.put(access, u);
        Map<String, Object> info = Codec.obj("ID", u.id, "NickName", u.nick, "HeadUrl", u.head, "Sex", u.sex, "HandPhone", u.mobile);
        return ok(Codec.obj("UserID", u.id, "LoginToken", u.token, "AccessToken", access, "IsNewUser", isNew, "UserInfo", info));
    }

    // captcha carried with a login (base 20120) or a registration (base 20234): needed / expired / wrong = base, +1, +2
    private Map<String, Object> captchaFail(Map<String, Object> q, int base, boolean required) {
        if (s(q, "CodeID").isEmpty()) {
            return required ? fail(base, "verify code required") : null;
        }
        String want = captchas.remove(s(q, "CodeID"));
        if (want == null) {
            return fail(base + 1, "verify code expired");
        }
        return want.equals(s(q, "VerifyCode")) ? null : fail(base + 2, "wrong verify code");
    }

    // kind "L" = login/register code, "B" = binding code; a right code is used up
    private Map<String, Object> smsFail(String kind, String phone, String code, int missing, int wrong) {
        String want = smsCodes.get(kind + phone);
        if (want == null) {
            return fail(missing, "no SMS code was sent to " + phone);
        } else if (!want.equals(code)) {
            return fail(wrong, "wrong SMS code");
        }
        smsCodes.remove(kind + phone);
        return null;
    }

    private Map<String, Object> login(Map<String, Object> q) {
        Map<String, Object> bad = captchaFail(q, 20120, captchaRequired);
        Map<String, Object> oauth = Codec.sub(q, "OAuthInfo") != null ? Codec.sub(q, "OAuthInfo") : Codec.sub(q, "ThirdAuthInfo");
        String phone = s(q, "mobile");
        String pw = s(q, "Password");
        if (bad != null) {
            return bad;
        } else if (oauth != null) {
            if (s(oauth, "OpenID").isEmpty() || badToken(oauth)) {
                return fail(THIRD_TOKEN_INVALID, "third-party token invalid");
            }
            User u = find(null, num(s(oauth, "UserType")), s(oauth, "OpenID"));
            boolean isNew = u == null;
            if (isNew) {
                u = newUser("Player");
            } else {
                renewToken(u);
            }
            setThird(u, oauth);
            return logined(u, isNew);
        } else if (!phone.isEmpty()) {
            User u = find(phone, 0, null);
            bad = u == null ? fail(NOT_FOUND, "no user has the mobile " + phone)
                    : smsFail("L", phone, s(q, "SmsCode"), LOGIN_SMS_MISSING, LOGIN_SMS_WRONG);
            if (bad != null) {
                return bad;
            }
            renewToken(u);
            return logined(u, false);
        } else if (!pw.isEmpty()) {
            User u = users.get(num(s(q, "UserID")));
            if (u == null) {
                return fail(NOT_FOUND, "no user " + s(q, "UserID"));
            }
            String plain = pw;
            try {
                plain = pw.length() >= 6 && pw.startsWith("###") && pw.endsWith("###") ? Codec.e(pw.substring(3, pw.length() - 3)) : pw;
            } catch (IllegalArgumentException ex) {
                plain = "";
            }
            if (plain.equals(u.token)) {
                return logined(u, false);
            }
            return u.oldTokens.contains(plain) ? fail(USER_TOKEN_INVALID, "login token expired, please log in again")
                    : fail(WRONG_PASSWORD, "wrong password");
        }
        return logined(newUser("Guest"), true);
    }

    private Map<String, Object> register(Map<String, Object> q) {
        Map<String, Object> bad = captchaFail(q, 20234, captchaRequired);
        String phone = s(q, "mobile");
        if (bad == null && !phone.isEmpty()) {
            bad = find(phone, 0, null) != null ? fail(MOBILE_REGISTERED, "the mobile " + phone + " is already registered")
                    : smsFail("L", phone, s(q, "SmsCode"), REGISTER_SMS_MISSING, REGISTER_SMS_WRONG);
        }
        if (bad != null) {
            return bad;
        }
        User u = newUser(phone.isEmpty() ? "Guest" : "Player");
        u.mobile = phone;
        u.nick = s(q, "NickName").isEmpty() ? u.nick : s(q, "NickName");
        u.head = s(q, "HeadUrl").isEmpty() ? u.head : s(q, "HeadUrl");
        u.sex = num(s(q, "Sex"));
        return ok(Codec.obj("UserID", u.id, "Password", "###" + Codec.d(u.token) + "###"));
    }

    private Map<String, Object> sendSms(Map<String, Object> q, boolean forBinding) {
        String phone = s(q, "mobile");
        if (!phone.matches("\\+?[0-9]{11,14}")) {
            return fail(BAD_MOBILE, "invalid mobile number: " + phone);
        }
        Map<String, Object> bad = captchaFail(q, 20120, smsCaptchaRequired);
        if (bad != null) {
            return bad;
        }
        User owner = find(phone, 0, null);
        if (forBinding && owner != null) {
            return fail(MOBILE_ALREADY_BOUND, "the mobile " + phone + " is already bound");
        }
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCodes.put((forBinding ? "B" : "L") + phone, code);
        lastSms.put(phone, code);
        return ok(Codec.obj("IsOpenMobileLogin", owner != null));
    }

    private Map<String, Object> bindMobile(User u, String phone, String code) {
        User owner = find(phone, 0, null);
        if (owner != null && owner != u) {
            return fail(MOBILE_TAKEN, "the mobile " + phone + " is bound to another user");
        }
        Map<String, Object> bad = smsFail("B", phone, code, BIND_SMS_WRONG, BIND_SMS_WRONG);
        if (bad != null) {
            return bad;
        }
        u.mobile = phone;
        return ok(Codec.obj("UserID", u.id, "Mobile", phone));
    }

    private Map<String, Object> bindThird(User u, Map<String, Object> o) {
        User owner = find(null, num(s(o, "UserType")), s(o, "OpenID"));
        if (num(s(o, "UserID")) != u.id) {
            return fail(BAD_PARAM, "OAuthInfo.UserID is not the logged-in user");
        } else if (s(o, "OpenID").isEmpty() || badToken(o)) {
            return fail(THIRD_TOKEN_INVALID, "third-party token invalid");
        } else if ((owner != null && owner != u) || (!u.openId().isEmpty() && !u.openId().equals(s(o, "OpenID")))) {
            return fail(THIRD_TAKEN, "already bound: the third-party account or the user");
        }
        setThird(u, o);
        return ok(thirdInfo(u));
    }

    private Map<String, Object> addByFacebook(User u, Map<String, Object> q) {
        if (num(s(q, "UserID")) != u.id) {
            return fail(BAD_PARAM, "UserID is not the logged-in user");
        } else if (badToken(q)) {
            return fail(THIRD_TOKEN_INVALID, "third-party token invalid");
        } else if (u.openId().isEmpty() || !u.openId().equals(s(q, "OpenID"))) {
            return fail(THIRD_NOT_BOUND, "this Facebook account is not bound to the user");
        }
        List<Object> friends = new ArrayList<Object>();
        for (User f : users.values()) {
            if (f != u && !f.openId().isEmpty() && f.thirdType == u.thirdType) {
                friends.add(Codec.obj("UserID", f.id, "NickName", f.nick, "OpenID", f.openId()));
            }
        }
        return ok(Codec.obj("UserID", u.id, "OpenID", u.openId(), "Friends", friends));
    }

    // captcha image: four seven-segment digits drawn with rectangles (no fonts needed when headless)
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Map<String, Object> captcha() {
        String id = hex(8);
        lastCaptcha = String.format("%04d", rnd.nextInt(10000));
        captchas.put(id, lastCaptcha);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(0xffffff)));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
        }
        g.setColor(new Color(0x1a237e));
        for (int i = 0; i < 4; i++) {
            int x = 8 + i * 23, y = 8, w = 14, h = 24, t = 3, segs = SEGMENTS[lastCaptcha.charAt(i) - '0'];
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int k = 0; k < 7; k++) {
                if ((segs & (1 << k)) != 0) {
                    g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
                }
            }
        }
        g.dispose();
        return ok(Codec.obj("CodeID", id, "VerifyCodeImage", Base64.getEncoder().encodeToString(GameServer.png(img))));
    }
}
