/*
 * Holds the signed-in user's profile and keeps a persisted copy in UserDao, keyed by the user's
 * token. save serializes every field into one JSON object, and load reads that object back for a
 * given token and applies it through the setters. Most setters call save at once, so each change
 * is written immediately; setSex and setLikeSex write only when the previous value was not 2. The
 * token also names the per-user cache directory and scopes the user's extras.
 */
package com.gartarex.outlander.session;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvilix.app.EventBusEvent;
import com.pelvilix.io.Path;
import com.gartarex.outlander.BuildConfig;
import com.gartarex.outlander.dao.UserDao;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class User {

  /**
   * Login-type constants checked by the LoginType annotation; LOGIN_TYPE_UNKNOWN is not among the
   * allowed values.
   */
  static final int LOGIN_TYPE_UNKNOWN = 0;
  static final int LOGIN_TYPE_QQ = 1;
  static final int LOGIN_TYPE_WEIBO = 2;
  static final int LOGIN_TYPE_WECHAT = 3;
  static final int LOGIN_TYPE_ACCOUNT = 100;
  static final int LOGIN_TYPE_VISITOR = 101;

  @IntDef({ LOGIN_TYPE_ACCOUNT, LOGIN_TYPE_QQ, LOGIN_TYPE_WECHAT, LOGIN_TYPE_WEIBO, LOGIN_TYPE_VISITOR })
  @Retention(value = RetentionPolicy.SOURCE)
  public @interface LoginType {
  }

  /**
   * Created lazily by openUseDao and closed in finalize.
   */
  private UserDao mUserDao;

  /**
   * Set to false by a successful load; nothing in this class sets it to true.
   */
  private boolean mIsFirstLogin;
  private String name;
  private String signature;
  private String sayHi;
  private String picUrl;
  private int height;
  private String birthday;
  /**
   * Field defaults are jobTab 1 and sex and likeSex 2. clear restores these and also sets height
   * to 178.
   */
  private int jobTab = 1;
  private String interest;
  private int sex = 2;
  private int likeSex = 2;
  private String token;
  private String likeAgeRange;
  private String likeDistanceRange;
  private String likeHeightRange;
  private int id;
  private String phone;
  private String imAccount;

  @Override protected void finalize() throws Throwable {
    super.finalize();

    if (mUserDao != null) {
      mUserDao.close();
    }
  }

  /**
   * Resets profile fields to defaults in memory only. Nothing is saved, and phone and
   * mIsFirstLogin keep their current values.
   */
  public User clear() {
    name = "";
    sex = 2;
    likeSex = 2;
    height = 178;
    birthday = "";
    picUrl = "";
    jobTab = 1;
    interest = "";
    signature = "";
    sayHi = "";
    token = "";
    likeAgeRange = "";
    likeDistanceRange = "";
    likeHeightRange = "";
    id = 0;
    imAccount = "";

    return this;
  }

  public void save() {
    // The DAO must exist before putUserInfo is called. save also runs during load, because each of
    // load's setters calls it.
    openUseDao();

    JSONObject data = new JSONObject();
    try {
      data.put("NickName", name);
      data.put("Sex", sex);
      data.put("LikeSex", likeSex);
      data.put("Height", height);
      data.put("Birthday", birthday);
      data.put("Avatar", picUrl);
      data.put("JobTab", jobTab);
      data.put("Interest", interest);
      data.put("Signature", signature);
      data.put("SayHi", sayHi);
      // The token is stored inside the record as well as being used as the record's key.
      data.put("Token", token);
      data.put("LikeAgeRange", likeAgeRange);
      data.put("LikeDistanceRange", likeDistanceRange);
      data.put("LikeHeightRange", likeHeightRange);
      data.put("Phone", phone);
      data.put("Id", id);
      data.put("ImAccount", imAccount);
    } catch (Exception ex) {
      Logger.e("User:Session保存异常");
    }
    // The record is stored under the current token, so a save after setToken writes under the new
    // token rather than the old one.
    mUserDao.putUserInfo(token, data);
  }

  public boolean load(String token) {
    openUseDao();

    // Gives null when no record exists for this token; in that case nothing changes and load
    // returns false.
    JSONObject data = mUserDao.getUserInfo(token);
    // only the field count is logged, the stored data holds the login token
    Logger.d("进来load的个人数据User的数据data："+(data == null ? "null" : data.length() + " fields"));

    if (data != null) {
      // Each setter below calls save, so the record is rewritten many times during one load. Until
      // setToken runs, those writes use the token already held in memory.
      setName(data.optString("NickName",""));
      // setSex saves only when the current sex is not 2, so loading over the default value of 2
      // writes nothing for this field.
      setSex(data.optInt("Sex",2));
      setLikeSex(data.optInt("LikeSex",2));
      // optInt without a fallback gives 0 for a missing Height, and the same holds for JobTab and
      // Id below.
      setHeight(data.optInt("Height"));
      setBirthday(data.optString("Birthday",""));
      setPicUrl(data.optString("Avatar",""));
      setJobTab(data.optInt("JobTab"));
      setInterest(data.optString("Interest",""));
      setSignature(data.optString("Signature",""));
      setSayHi(data.optString("SayHi",""));
      setToken(data.optString("Token",""));
      setLikeAgeRange(data.optString("LikeAgeRange",""));
      setLikeDistanceRange(data.optString("LikeDistanceRange",""));
      setLikeHeightRange(data.optString("LikeHeightRange",""));
      setPhone(data.optString("Phone",""));
      setId(data.optInt("Id"));
      setImAccount(data.optString("ImAccount",""));
      mIsFirstLogin = false;

      return true;
    }

    return false;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  /**
   * Synchronized so two threads cannot both create a DAO; every DAO use in this class calls it
   * first.
   */
  private synchronized void openUseDao() {
    if (mUserDao == null) {
      mUserDao = new UserDao();
    }
  }

  public String getName() {
    return name;
  }

  public User setName(String name) {
    this.name = name;
    save();

    return this;
  }

  public String getSignature() {
    return signature;
  }

  public User setSignature(String signature) {
    this.signature = signature;
    save();

    return this;
  }

  public String getPicUrl() {
    return picUrl;
  }

  public User setPicUrl(String picUrl) {
    this.picUrl = picUrl;
   save();

    return this;
  }

  public String getPhone() {
    return phone;
  }

  public User setPhone(String phone) {
    this.phone = phone;
    save();

    return this;
  }

  public int getSex() {
    return sex;
  }

  public User setSex(int sex) {
    // Saves only when the previous value is not 2. Going from 2 to 1 changes memory only, while
    // going from 1 to 2 is saved.
    if (this.sex != 2) {
      this.sex = sex;
      save();
    } else {
      this.sex = sex;
    }

    return this;
  }

  public String getImAccount() {
    return imAccount;
  }

  public void setImAccount(String imAccount) {
    this.imAccount = imAccount;
    save();
  }

  public int getLikeSex() {
    return likeSex;
  }

  public User setLikeSex(int sex) {
    // Uses the same rule as setSex, based on the previous likeSex value.
    if (likeSex != 2) {
      likeSex = sex;
      save();
    } else {
      likeSex = sex;
    }

    return this;
  }

  @NonNull
  public String getSexText() {
    return "男";
  }

  public String getToken() {
    return token;
  }

  public User setToken(String mToken) {
    this.token = mToken;
    save();

    return this;
  }


  public int getHeight() {
    return height;
  }

  public User setHeight(int height) {
    this.height = height;
    save();

    return this;
  }

  public String getBirthday() {
    return birthday;
  }

  public User setBirthday(final String birthday) {

    this.birthday = birthday;
    save();

    return this;
  }

  public int getJobTab() {
    return jobTab;
  }

  public User setJobTab(int jobTab) {
    this.jobTab = jobTab;
    save();

    return this;
  }

  public String getInterest() {
    return interest;
  }

  public User setInterest(String interest) {
    this.interest = interest;
    save();

    return this;
  }

  public String getSayHi() {
    return sayHi;
  }

  public User setSayHi(String sayHi) {
    this.sayHi = sayHi;
    save();

    return this;
  }

  public String getLikeAgeRange() {
    return likeAgeRange;
  }

  public User setLikeAgeRange(String likeAgeRange) {
    this.likeAgeRange = likeAgeRange;
    save();

    return this;
  }

  public String getLikeDistanceRange() {
    return likeDistanceRange;
  }

  public User setLikeDistanceRange(String likeDistanceRange) {
    this.likeDistanceRange = likeDistanceRange;
    save();

    return this;
  }

  public String getLikeHeightRange() {
    return likeHeightRange;
  }

  public User setLikeHeightRange(String likeHeightRange) {
    this.likeHeightRange = likeHeightRange;
    save();

    return this;
  }

  /**
   * Extras are stored per token, so changing the token changes which extras are visible. DAO
   * failures throw in debug builds and are only printed in release builds.
   */
  public void setExtra(@NonNull String key, @Nullable Object data) {
    openUseDao();

    try {
      mUserDao.putExtra(token, key, data);
    } catch (Exception ex) {
      if (BuildConfig.DEBUG) {
        throw new RuntimeException(ex);
      } else {
        ex.printStackTrace();
      }
    }
  }

  @Nullable public Object getExtra(String key) {
    return getExtra(key, null);
  }

  @Nullable public Object getExtra(String key, Object defaultValue) {
    openUseDao();

    // A stored null and a missing key both return defaultValue.
    Object value = mUserDao.getExtra(token, key);
    if (value == null) {
      return defaultValue;
    }

    return value;
  }

  private String getRootDirectory() {
    // Builds <private root>user<sep><token><sep>cache with no separator added after the root. For
    // a root of "/r/" and a token of "abc" this gives "/r/user/abc/cache", which is returned with
    // a trailing separator.
    final String rootDirectory = String.format(
        "%suser%s%s%scache",
        Path.getPrivateStorageRootPath(),
        File.separator,
        token,
        File.separator
    );
    Path.ensureDirectory(rootDirectory);
    return rootDirectory.concat(File.separator);
  }

  public String getVoiceDirectory() {
    // Appended to the root path, which already ends with a separator, giving for example
    // "/r/user/abc/cache/voice/". Both directory levels are ensured.
    final String voiceDirectory = String.format(
        "%svoice",
        getRootDirectory()
    );
    Path.ensureDirectory(voiceDirectory);
    return voiceDirectory.concat(File.separator);
  }

  @Override public String toString() {
    return "User{" +
        "mIsFirstLogin=" + mIsFirstLogin +
        ", name='" + name + '\'' +
        ", signature='" + signature + '\'' +
        ", sayHi='" + sayHi + '\'' +
        ", picUrl='" + picUrl + '\'' +
        ", height=" + height +
        ", birthday='" + birthday + '\'' +
        ", jobTab=" + jobTab +
        ", interest='" + interest + '\'' +
        ", sex=" + sex +
        ", likeSex=" + likeSex +
        ", token='" + token + '\'' +
        ", likeAgeRange='" + likeAgeRange + '\'' +
        ", likeDistanceRange='" + likeDistanceRange + '\'' +
        ", likeHeightRange='" + likeHeightRange + '\'' +
        ", id=" + id +
        ", phone='" + phone + '\'' +
        ", imAccount='" + imAccount + '\'' +
        '}';
  }

  /**
   * Event type whose what code, passed on to EventBusEvent, is one of the Event codes below,
   * optionally with an info string.
   */
  public static class MyUserInfoEvent extends EventBusEvent {

    @IntDef({ EVENT_UPDATE_SEX, EVENT_UPDATE_HEADIMG, EVENT_UPDATE_NICK })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }

    /**
     * Only EVENT_UPDATE_SEX is public; the other two codes are package-private.
     */
    public static final int EVENT_UPDATE_SEX = 1;
    static final int EVENT_UPDATE_HEADIMG = 2;
    static final int EVENT_UPDATE_NICK = 3;

    public MyUserInfoEvent(int what) {
      super(what);
    }

    public MyUserInfoEvent(int what, String info) {
      super(what, info);
    }
  }
}
