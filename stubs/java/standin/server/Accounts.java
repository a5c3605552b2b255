/*
 * Stand-in for the account side of the app's business server: the SMS gateway (codes kept per phone,
 * printed, readable at /sms/inbox), register and logins by phone (code or password), passwords,
 * WeChat/QQ binding, the profile (getUserInfo/saveUserInfo/getTaInfo) and the IM connect token.
 * Reply codes follow what the callers branch on: "0" done, "1" + token = profile still to fill in
 * (LoginManager/RegisterAccount/SetPwd open MySelfPage REGISTER), "2" = set a password first
 * (LoginManager opens SetPwd), "3" = unknown third-party id, bind a phone (WXEntry/ThirdLoginAuth),
 * "-1" + msg = refused (shown as a toast), "-2" = not logged in (no caller branches on it).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.Reply;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.isEmpty;
import static standin.server.StandInServer.ok;

/**
 * Users and their sessions. Called under StandInServer.LOCK.
 */
final class Accounts {

    /** One user of the app, with what matching keeps about them. */
    static final class User {
        final int id;
        final String imId;
        final String token;
        final String phone;
        String salt;
        String pwHash;
        boolean profileFilled;
        String name = "";
        int sex = 2;
        int likeSex = 2;
        int height;
        String birthday = "";
        int jobTab;
        String interest = "";
        String signature = "";
        String sayHi = "";
        String picUrl = "";
        String likeAgeRange = "";
        String likeDistanceRange = "";
        String likeHeightRange = "";
        String wx;
        String qq;
        /** Own outfit {upperOuterGarment,lowerGarment,hair,hasGlasses}, and the last one searched for. */
        JSONObject outfit = new JSONObject();
        JSONObject lastMatch = new JSONObject();
        /** Last position {city,latitude,longitude,region,businessDistrict}, null until sent. */
        JSONObject poi;
        final Set<Integer> friends = new LinkedHashSet<>();

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.imId = "u" + id;
            this.token = StandInServer.randomHex(16);
        }
    }

    /** An SMS code as sent. */
    private static final class Code {
        final String code;
        final long time;

        Code(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    static final Reply NOT_LOGGED_IN = fail("-2", "请先登录");
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private static final Map<Integer, User> BY_ID = new LinkedHashMap<>();
    private static final Map<String, User> BY_PHONE = new HashMap<>();
    private static final Map<String, User> BY_TOKEN = new HashMap<>();
    private static final Map<String, User> BY_IM = new HashMap<>();
    private static final Map<String, User> BY_WX = new HashMap<>();
    private static final Map<String, User> BY_QQ = new HashMap<>();
    /** SMS codes by phone + "|" + type, and the latest code each phone got (its inbox). */
    private static final Map<String, Code> CODES = new HashMap<>();
    private static final Map<String, String> INBOX = new HashMap<>();
    private static int sNextId = 1001;

    private Accounts() {
    }

    static Reply getVerifyCode(Map<String, String> p) {
        String phone = p.get("phone");
        String type = p.get("type");
        if (phone == null || !phone.matches("\\d{6,15}")) {
            return fail("-1", "手机号格式不正确");
        }
        if (isEmpty(type)) {
            return fail("-1", "验证码类型不能为空");
        }
        String code = String.valueOf(1000 + StandInServer.RANDOM.nextInt(9000));
        CODES.put(phone + "|" + type.toLowerCase(), new Code(code, System.currentTimeMillis()));
        INBOX.put(phone, code);
        StandInServer.log("SMS to " + phone + ": " + code);
        return ok("{}");
    }

    /** The latest code sent to a phone, or null. */
    static String inbox(String phone) {
        return phone == null ? null : INBOX.get(phone);
    }

    /** Checks a code sent for this type; a right code is used up. */
    private static boolean codeOk(String phone, String type, String code) {
        String key = phone + "|" + type;
        Code sent = CODES.get(key);
        if (sent == null || code == null || !sent.code.equals(code.trim())
                || System.currentTimeMillis() - sent.time > CODE_LIFETIME_MS) {
            return false;
        }
        CODES.remove(key);
        return true;
    }

    /** New phone + right code: a new user who still fills in the profile ("1"). Known phone: new password. */
    static Reply registerByPhone(Map<String, String> p) {
        String phone = p.get("phone");
        if (isEmpty(p.get("password"))) {
            return fail("-1", "请输入密码");
        }
        if (!codeOk(phone, "register", p.get("verifyCode"))) {
            return fail("-1", "验证码错误或已过期");
        }
        User user = BY_PHONE.get(phone);
        if (user == null) {
            user = create(phone);
        }
        setPassword(user, p.get("password"));
        return loggedIn(user);
    }

    /** Unknown phone + right code: a new user, who sets a password first ("2"), then the profile. */
    static Reply loginByVerifyCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (!codeOk(phone, "login", p.get("verifyCode"))) {
            return fail("-1", "验证码错误或已过期");
        }
        User user = BY_PHONE.get(phone);
        if (user == null) {
            user = create(phone);
        }
        if (user.pwHash == null) {
            return new Reply("2", "请设置登录密码", "{}");
        }
        return loggedIn(user);
    }

    static Reply loginByPassword(Map<String, String> p) {
        User user = BY_PHONE.get(p.get("phone"));
        if (user != null && user.pwHash == null) {
            return fail("-1", "该账号还没有密码，请用验证码登录");
        }
        if (user == null || p.get("password") == null
                || !user.pwHash.equals(hash(user.salt, p.get("password")))) {
            return fail("-1", "手机号或密码错误");
        }
        return loggedIn(user);
    }

    /** Sent by SetPwd after a code login answered "2": only a user without a password may set one. */
    static Reply setPassword(Map<String, String> p) {
        User user = BY_PHONE.get(p.get("phone"));
        if (user == null) {
            return fail("-1", "该手机号还没有注册");
        }
        if (user.pwHash != null) {
            return fail("-1", "密码已设置，请直接登录");
        }
        if (isEmpty(p.get("password"))) {
            return fail("-1", "请输入密码");
        }
        setPassword(user, p.get("password"));
        return loggedIn(user);
    }

    static Reply loginByWx(Map<String, String> p) {
        User user = isEmpty(p.get("wx")) ? null : BY_WX.get(p.get("wx"));
        if (user == null) {
            return new Reply("3", "请绑定手机号", "{}");
        }
        return ok(ownProfile(user).toJSONString());
    }

    /** relationWx / relationQQ: binds the third-party id (param "wx" or "qq") to the phone's user. */
    static Reply relation(Map<String, String> p, String kind) {
        String openid = p.get(kind);
        String phone = p.get("phone");
        if (isEmpty(openid)) {
            return fail("-1", "第三方账号不能为空");
        }
        if (!codeOk(phone, "login", p.get("verifyCode"))) {
            return fail("-1", "验证码错误或已过期");
        }
        User user = BY_PHONE.get(phone);
        if (user == null) {
            user = create(phone);
        }
        Map<String, User> ids = kind.equals("wx") ? BY_WX : BY_QQ;
        String old = kind.equals("wx") ? user.wx : user.qq;
        if (old != null) {
            ids.remove(old);
        }
        User previous = ids.put(openid, user);
        if (previous != null && previous != user) {
            if (kind.equals("wx")) {
                previous.wx = null;
            } else {
                previous.qq = null;
            }
        }
        if (kind.equals("wx")) {
            user.wx = openid;
        } else {
            user.qq = openid;
        }
        return ok(ownProfile(user).toJSONString());
    }

    static Reply getUserInfo(Map<String, String> p) {
        User user = user(p);
        return user == null ? NOT_LOGGED_IN : ok(ownProfile(user).toJSONString());
    }

    /** userJson = fastjson of the app's session User; the keys it sends are the ones it reads back. */
    static Reply saveUserInfo(Map<String, String> p) {
        User user = user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        JSONObject json = JSON.parseObject(p.get("userJson"));
        if (json == null) {
            return fail("-1", "资料不能为空");
        }
        user.name = text(json, "name", user.name);
        user.birthday = text(json, "birthday", user.birthday);
        user.interest = text(json, "interest", user.interest);
        user.signature = text(json, "signature", user.signature);
        user.sayHi = text(json, "sayHi", user.sayHi);
        user.picUrl = text(json, "picUrl", user.picUrl);
        user.likeAgeRange = text(json, "likeAgeRange", user.likeAgeRange);
        user.likeDistanceRange = text(json, "likeDistanceRange", user.likeDistanceRange);
        user.likeHeightRange = text(json, "likeHeightRange", user.likeHeightRange);
        user.sex = json.containsKey("sex") ? json.getIntValue("sex") : user.sex;
        user.likeSex = json.containsKey("likeSex") ? json.getIntValue("likeSex") : user.likeSex;
        user.height = json.containsKey("height") ? json.getIntValue("height") : user.height;
        user.jobTab = json.containsKey("jobTab") ? json.getIntValue("jobTab") : user.jobTab;
        user.profileFilled = true;
        return ok(ownProfile(user).toJSONString());
    }

    /** FriendPage casts data to a JSON object. */
    static Reply getTaInfo(Map<String, String> p) {
        User user = BY_ID.get(Integer.parseInt(p.get("taId").trim()));
        return user == null ? fail("-1", "用户不存在") : ok(publicProfile(user));
    }

    /** The IM connect token (a plain string: LoginManager keeps it only when it is a String). */
    static Reply getRongCloudToken(Map<String, String> p) {
        User user = user(p);
        return user == null ? NOT_LOGGED_IN : ok(ImRelay.connectToken(user.imId));
    }

    // ---- lookups for the other parts ----

    static User user(Map<String, String> p) {
        String token = p.get("token");
        return isEmpty(token) ? null : BY_TOKEN.get(token);
    }

    static User byId(int id) {
        return BY_ID.get(id);
    }

    static User byImId(String imId) {
        return imId == null ? null : BY_IM.get(imId);
    }

    static Collection<User> all() {
        return BY_ID.values();
    }

    /** What LoginManager.setUserSessionData reads: the token and the profile. */
    static JSONObject ownProfile(User u) {
        JSONObject json = profile(u);
        json.put("token", u.token);
        return json;
    }

    /** Another user as getTaInfo and getFriendList (FriendInfoEntity) give them. */
    static JSONObject publicProfile(User u) {
        JSONObject json = profile(u);
        json.put("initial", initial(u.name));
        json.put("rongCloudToken", u.imId);
        return json;
    }

    private static JSONObject profile(User u) {
        JSONObject json = new JSONObject(true);
        json.put("id", u.id);
        json.put("phone", u.phone);
        json.put("name", u.name);
        json.put("sex", u.sex);
        json.put("likeSex", u.likeSex);
        json.put("height", u.height);
        json.put("birthday", u.birthday);
        json.put("jobTab", u.jobTab);
        json.put("interest", u.interest);
        json.put("signature", u.signature);
        json.put("sayHi", u.sayHi);
        json.put("picUrl", StandInServer.imageUrl(u.picUrl));
        json.put("likeAgeRange", u.likeAgeRange);
        json.put("likeDistanceRange", u.likeDistanceRange);
        json.put("likeHeightRange", u.likeHeightRange);
        return json;
    }

    private static Reply loggedIn(User user) {
        if (!user.profileFilled) {
            return new Reply("1", "请完善个人资料", ownProfile(user).toJSONString());
        }
        return ok(ownProfile(user).toJSONString());
    }

    private static User create(String phone) {
        User user = new User(sNextId++, phone);
        BY_ID.put(user.id, user);
        BY_PHONE.put(phone, user);
        BY_TOKEN.put(user.token, user);
        BY_IM.put(user.imId, user);
        StandInServer.log("new user " + user.id + " (" + user.imId + ") phone " + phone);
        return user;
    }

    private static void setPassword(User user, String password) {
        user.salt = StandInServer.randomHex(8);
        user.pwHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return StandInServer.hex(sha.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JSONObject json, String key, String old) {
        if (!json.containsKey(key)) {
            return old;
        }
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    /** GB2312 codes where each pinyin initial starts (level-1 hanzi are sorted by pinyin). */
    private static final int[] GB_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** Initial letter of a name: the letter itself, or a hanzi's pinyin initial; "#" otherwise. */
    static String initial(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = name.charAt(0);
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length == 2) {
            int code = (gb[0] & 0xff) << 8 | (gb[1] & 0xff);
            for (int i = 0; i < GB_LETTERS.length(); i++) {
                if (code >= GB_STARTS[i] && code < GB_STARTS[i + 1]) {
                    return String.valueOf(GB_LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }
}
