/*
 * Stand-in for the business server's fixed lists: jobs, interests, clothing colours (upper and
 * lower), hair styles, and the app version record. Ids run 1..n in list order (the app decodes an
 * interest id as its position + 1; 0 means "not chosen" for an outfit field).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import standin.server.StandInServer.Reply;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

/**
 * The lists LoginManager.loadUserInfoData caches. Jobs, interests and hair go out as JSON text
 * (their readers cast to String), colours as a real array (MyStyle casts to JSONArray).
 */
final class Catalog {

    private static final String[] JOBS = {"学生", "互联网/IT", "金融", "教育", "医疗", "设计",
            "销售", "媒体", "公务员", "自由职业", "其他"};
    private static final String[] INTERESTS = {"旅行", "美食", "电影", "音乐", "运动", "阅读",
            "摄影", "游戏", "宠物", "健身", "舞蹈", "动漫"};
    private static final String[] COLORS_UP = {"黑色", "白色", "灰色", "红色", "橙色", "黄色",
            "绿色", "蓝色", "紫色", "粉色", "棕色", "花色"};
    private static final String[] COLORS_DOWN = {"黑色", "白色", "灰色", "蓝色", "牛仔蓝", "卡其色",
            "棕色", "红色", "绿色", "花色"};
    private static final String[] HAIR = {"长直发", "长卷发", "短发", "马尾", "丸子头", "寸头",
            "光头", "染发"};

    private Catalog() {
    }

    static Reply getJobsInfo(Map<String, String> p) {
        return ok(list(JOBS, "name").toJSONString());
    }

    static Reply getInterestInfo(Map<String, String> p) {
        return ok(list(INTERESTS, "interestName").toJSONString());
    }

    static Reply getHairInfo(Map<String, String> p) {
        return ok(list(HAIR, "hairName").toJSONString());
    }

    static Reply getDressedInColorInfo(Map<String, String> p) {
        String type = p.get("type");
        if ("up".equals(type)) {
            return ok(list(COLORS_UP, "colorName"));
        } else if ("down".equals(type)) {
            return ok(list(COLORS_DOWN, "colorName"));
        }
        return fail("-1", "type 只能是 up 或 down");
    }

    /** Kept raw by the app under key_version_code (never read back). */
    static Reply getAppVersion(Map<String, String> p) {
        JSONObject version = new JSONObject(true);
        version.put("versionCode", 1);
        version.put("versionName", "1.0");
        return ok(version.toJSONString());
    }

    private static JSONArray list(String[] names, String field) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONObject item = new JSONObject(true);
            item.put("id", i + 1);
            item.put(field, names[i]);
            list.add(item);
        }
        return list;
    }
}
