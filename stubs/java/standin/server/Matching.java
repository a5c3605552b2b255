/*
 * Stand-in for the business server's outfit, position, matching and friends endpoints. A match
 * greets every user it finds through the IM relay (RC:TxtMsg "...跟你打了个招呼..." whose extra is a
 * DiscoverFriendEntity); accepting (addFriend) makes both friends and tells the greeter (RC:TxtMsg
 * "...已同意加为好友"), and each of the two of the new friend (the command FRIEND_INFONTF that
 * NewFriendHandler parses, with the other's profile).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Predicate;

import standin.server.Accounts.User;
import standin.server.StandInServer.Reply;

import static standin.server.Accounts.NOT_LOGGED_IN;
import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.isEmpty;
import static standin.server.StandInServer.ok;

/**
 * Outfits, positions, matching and friends. Called under StandInServer.LOCK.
 */
final class Matching {

    /** Search radius when the sender has no likeDistanceRange (metres). */
    private static final double DEFAULT_DISTANCE_M = 5000;
    private static final double EARTH_RADIUS_M = 6371000;

    private Matching() {
    }

    static Reply uploadPoiInfo(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        JSONObject poi = poi(p.get("poiJson"));
        if (poi == null) {
            return fail("-1", "位置信息有误");
        }
        user.poi = poi;
        return ok("{}");
    }

    static Reply uploadDressedInInfo(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        JSONObject outfit = JSON.parseObject(p.get("dressedInJson"));
        if (outfit == null) {
            return fail("-1", "穿搭信息不能为空");
        }
        user.outfit = outfit;
        return ok("{}");
    }

    /** MyStyle casts data to a JSON object; {} before anything was uploaded. */
    static Reply getDressedInInfo(Map<String, String> p) {
        User user = Accounts.user(p);
        return user == null ? NOT_LOGGED_IN : ok(user.outfit);
    }

    /** The outfit this user last searched for ({} before any search). */
    static Reply getLastMatchDressedIn(Map<String, String> p) {
        User user = Accounts.user(p);
        return user == null ? NOT_LOGGED_IN : ok(user.lastMatch);
    }

    /** Users near the sender whose outfit fits every field of the description get the greeting. */
    static Reply matchByDressedIn(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        JSONObject wanted = JSON.parseObject(p.get("dressedInJson"));
        if (wanted == null) {
            return fail("-1", "穿搭信息不能为空");
        }
        if (!locate(user, p.get("poiJson"))) {
            return fail("-1", "请先开启定位");
        }
        user.lastMatch = wanted;
        String sayHi = isEmpty(p.get("sayHi")) ? user.sayHi : p.get("sayHi");
        return matched(greetAll(user, sayHi, other -> fits(other.outfit, wanted)));
    }

    /** Users near the sender get the greeting with the sender's own sayHi. */
    static Reply matchByPoi(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        if (!locate(user, p.get("poiJson"))) {
            return fail("-1", "请先开启定位");
        }
        return matched(greetAll(user, user.sayHi, other -> true));
    }

    /** Accepting a greeting: both become friends, and both are told. */
    static Reply addFriend(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        User friend = Accounts.byId(Integer.parseInt(p.get("friendId").trim()));
        if (friend == null) {
            return fail("-1", "用户不存在");
        }
        if (friend == user) {
            return fail("-1", "不能添加自己为好友");
        }
        if (user.friends.add(friend.id)) {
            friend.friends.add(user.id);
            ImRelay.text(user, friend, user.name + "已同意加为好友", "");
            ImRelay.command(user, friend, "FRIEND_INFONTF", userInfo(user).toJSONString());
            ImRelay.command(friend, user, "FRIEND_INFONTF", userInfo(friend).toJSONString());
        }
        return ok("{}");
    }

    /** JSON text of an array of FriendInfoEntity (rongCloudToken = the friend's IM id). */
    static Reply getFriendList(Map<String, String> p) {
        User user = Accounts.user(p);
        if (user == null) {
            return NOT_LOGGED_IN;
        }
        JSONArray friends = new JSONArray();
        for (int id : user.friends) {
            friends.add(Accounts.publicProfile(Accounts.byId(id)));
        }
        return ok(friends.toJSONString());
    }

    private static Reply matched(int count) {
        JSONObject result = new JSONObject();
        result.put("matchCount", count);
        return ok(result.toJSONString());
    }

    private static int greetAll(User from, String sayHi, Predicate<User> fits) {
        double range = range(from);
        int count = 0;
        for (User other : Accounts.all()) {
            if (other == from || other.poi == null || !likes(from.likeSex, other.sex)
                    || distance(from.poi, other.poi) > range || !fits.test(other)) {
                continue;
            }
            greet(from, other, sayHi);
            count++;
        }
        StandInServer.log("user " + from.id + " matched " + count + " within " + range + " m");
        return count;
    }

    private static void greet(User from, User to, String sayHi) {
        JSONObject discover = new JSONObject(true);
        discover.put("fromUserId", String.valueOf(from.id));
        discover.put("name", from.name);
        discover.put("picUrl", StandInServer.imageUrl(from.picUrl));
        discover.put("sayHi", sayHi == null ? "" : sayHi);
        discover.put("rongCloudToken", from.imId);
        discover.put("time", System.currentTimeMillis());
        discover.put("businessDistrict", from.poi.getString("businessDistrict") == null ? ""
                : from.poi.getString("businessDistrict"));
        String text = from.name + "跟你打了个招呼" + (isEmpty(sayHi) ? "" : "：" + sayHi);
        ImRelay.text(from, to, text, discover.toJSONString());
    }

    /**
     * Every field the description gives must equal the user's own. Absent or null fields match
     * anything, and so does 0 for the list fields (ids start at 1; MyStyle sends 0 for "none").
     */
    private static boolean fits(JSONObject own, JSONObject wanted) {
        if (own.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, Object> field : wanted.entrySet()) {
            Object value = field.getValue();
            if (value == null || (!field.getKey().equals("hasGlasses") && "0".equals(value.toString()))) {
                continue;
            }
            if (!value.toString().equals(String.valueOf(own.get(field.getKey())))) {
                return false;
            }
        }
        return true;
    }

    /** likeSex 0 girl / 1 boy / anything else any. */
    private static boolean likes(int likeSex, int sex) {
        return (likeSex != 0 && likeSex != 1) || likeSex == sex;
    }

    private static double range(User user) {
        try {
            double metres = Double.parseDouble(user.likeDistanceRange.trim());
            return metres > 0 ? metres : DEFAULT_DISTANCE_M;
        } catch (NumberFormatException e) {
            return DEFAULT_DISTANCE_M;
        }
    }

    /** Takes the position sent with a match (if it is one), else the one uploaded before. */
    private static boolean locate(User user, String poiJson) {
        JSONObject poi = poi(poiJson);
        if (poi != null) {
            user.poi = poi;
        }
        return user.poi != null;
    }

    /** A LocationEntity JSON {city,latitude,longitude,region,businessDistrict}, or null. */
    private static JSONObject poi(String poiJson) {
        if (isEmpty(poiJson)) {
            return null;
        }
        JSONObject poi = JSON.parseObject(poiJson);
        if (poi == null || poi.get("latitude") == null || poi.get("longitude") == null) {
            return null;
        }
        poi.put("latitude", poi.getDoubleValue("latitude"));
        poi.put("longitude", poi.getDoubleValue("longitude"));
        return poi;
    }

    /** Haversine distance in metres. */
    static double distance(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.getDoubleValue("latitude"));
        double lat2 = Math.toRadians(b.getDoubleValue("latitude"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getDoubleValue("longitude") - a.getDoubleValue("longitude"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The user as entity.UserInfo.parse reads it (FRIEND_INFONTF body). */
    private static JSONObject userInfo(User u) {
        JSONObject json = new JSONObject(true);
        json.put("userId", String.valueOf(u.id));
        json.put("nickName", u.name);
        json.put("headImg", StandInServer.imageUrl(u.picUrl));
        json.put("imAccount", u.imId);
        json.put("mobileNo", u.phone);
        json.put("userSex", String.valueOf(u.sex));
        json.put("birthday", u.birthday);
        json.put("relation", 3);
        return json;
    }
}
