/*
 * Holds one process-wide session containing the current location fields, the last logged-in
 * account and a User. It also provides helpers that build and create storage directories, and a
 * key/value store for app extras. save writes the location fields and the user's token as one JSON
 * string under "Session" in the default preferences, then saves the User. load reads that string
 * back and loads the User stored for that token. Login state is derived rather than stored: it is
 * the presence of a non-empty user token.
 */
package com.gartarex.outlander.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.pelvilix.io.Path;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.dao.AppExtraDataDao;

import java.io.File;

import org.json.JSONException;

public final class Session {

  private String mCity;
  private double mLongitude;
  private double mLatitude;
  private String mLocationDescription;
  private String mCityCode;
  private String mAppCityCode;
  private String LocationEntityJson;
  /**
   * Created together with the session and never replaced here. load and the setters change it in
   * place, so callers holding a reference see later updates.
   */
  private User mUser = new User();
  private String mLastLoginUserAccount;
  private AppExtraDataDao mAppExtraDataDao;
  /**
   * Created lazily in getSession, which is synchronized so that concurrent first calls all receive
   * the same instance.
   */
  private static Session mInstance;

  private Session() {
    // The extras DAO is opened once here and then used by setExtra and getExtra for the life of
    // the singleton.
    mAppExtraDataDao = new AppExtraDataDao();
    mAppExtraDataDao.open();
  }

  @NonNull public static synchronized Session getSession() {
    if (mInstance == null) {
      mInstance = new Session();
    }
    return mInstance;
  }

  @NonNull public User getUser() {
    return mUser;
  }

  @Override public String toString() {
    return "Session{" +
        "mCity='" + mCity + '\'' +
        ", mLongitude=" + mLongitude +
        ", mLatitude=" + mLatitude +
        ", mLocationDescription='" + mLocationDescription + '\'' +
        ", mCityCode='" + mCityCode + '\'' +
        ", mAppCityCode='" + mAppCityCode + '\'' +
        ", LocationEntityJson='" + LocationEntityJson + '\'' +
        ", mUser=" + mUser +
        ", mLastLoginUserAccount='" + mLastLoginUserAccount + '\'' +
        ", mAppExtraDataDao=" + mAppExtraDataDao +
        '}';
  }

  public String getLocationEntityJson() {
    return LocationEntityJson;
  }

  public void setLocationEntityJson(String locationEntityJson) {
    // This is the only location setter that saves at once. setLocation, setCity,
    // setLocationDescription and the two code setters change memory only until the next save.
    LocationEntityJson = locationEntityJson;
    save();
  }

  public boolean isLogin() {
    // Reads the token through the singleton rather than through this instance; since only one
    // instance exists, the result is the same.
    return !TextUtils.isEmpty(Session.getSession().getUser().getToken());
  }

  public void save() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    SharedPreferences.Editor editor = sp.edit();

    // The last-login account name is refreshed only while logged in, so a logged-out save keeps
    // the previous account name.
    if (isLogin()) {
      mLastLoginUserAccount = mUser.getName();
    }

    JSONObject data = new JSONObject();
    try {
      data.put("City", mCity);
      data.put("CityCode", mCityCode);
      data.put("AppCityCode", mAppCityCode);
      data.put("Latitude", mLatitude);
      data.put("Longitude", mLongitude);
      data.put("LastLoginUserAccount", mLastLoginUserAccount);
      data.put("LocationDescription", mLocationDescription);
      data.put("LocationEntityJson", LocationEntityJson);
      // Token is written here, but load uses it only to choose which stored User record to load.
      data.put("Token", mUser.getToken());
    } catch (Exception ex) {
    }
    editor.putString("Session", data.toString());
    editor.apply();
    // Saves the user record, keyed by its token, after the session string has been queued.
    mUser.save();
  }

  public boolean load() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    String data = sp.getString("Session", null);
    String token = "";

    // With no stored session nothing is loaded, the User included, and false is returned.
    if (data == null) {
      return false;
    }

    try {
      org.json.JSONObject json = new org.json.JSONObject(data);

      // Stored location fields are applied only when no location description is set in memory, so
      // a location obtained before load is not overwritten by the saved one.
      if (TextUtils.isEmpty(mLocationDescription)) {
        mCity = json.optString("City", null);
        mCityCode = json.optString("CityCode", null);
        mAppCityCode = json.optString("AppCityCode", null);
        mLatitude = json.optDouble("Latitude", 0);
        mLongitude = json.optDouble("Longitude", 0);
        mLocationDescription = json.optString("LocationDescription", "");
        LocationEntityJson = json.optString("LocationEntityJson", "");
      }

      mLastLoginUserAccount = json.optString("LastLoginUserAccount", null);
      // optString without a fallback gives "" when Token is absent.
      token = json.optString("Token");
    } catch (JSONException j) {
    }

    // Reached even when the JSON fails to parse; in that case token is "" and the User is loaded
    // for that token. Returns true whenever a stored string exists, whether or not a User record
    // was found.
    mUser.load(token);
    return true;
  }

  public String getHi7ImageDirectory() {
    // Creates the directory under the storage root before returning it. The returned path ends
    // with a separator, so file names can be appended directly.
    final String hi7ImageDirectory = Path.getStorageRootPath().concat("JOHN_DOE");
    Path.ensureDirectory(hi7ImageDirectory);
    return hi7ImageDirectory.concat(File.separator);
  }

  /**
   * 定义图片存放路径
   */
  public String geLocationScreenShotDirectory() {
    final String locationScreenShotDirectory = Path.getStorageRootPath().concat("location/image");
    Path.ensureDirectory(locationScreenShotDirectory);
    return locationScreenShotDirectory.concat(File.separator);
  }
  /**
   * 定义图片存放路径
   */
  public String getImageCaptureDirectory() {
    final String imageCacheDirectory = Path.getStorageRootPath().concat(
        "capture/image");
    Path.ensureDirectory(imageCacheDirectory);
    return imageCacheDirectory.concat(File.separator);
  }

  /**
   * 定义图片存放路径
   */
  public String getImageGlideCacheDirectory() {
    // Kept inside the app's internal cache directory, unlike the capture and location paths, which
    // sit under the storage root.
    final File imageCacheDirectory = MyApplication.getInstance().getCacheDir();
    String imageCacheDirectoryPath =
        imageCacheDirectory.getAbsolutePath().concat("/glide");
    Path.ensureDirectory(imageCacheDirectoryPath);
    return imageCacheDirectoryPath.concat(File.separator);
  }

  /**
   * 定义声音和图片存放路径
   */
  public String getMediaCaptureDirectory() {
    final String captureDirectory = Path.getStorageRootPath().concat(
        "capture/medias");
    Path.ensureDirectory(captureDirectory);
    return captureDirectory.concat(File.separator);
  }

  /**
   * 定义图片存放路径
   */
  public String getImageCacheDirectory() {
    final File imageCacheDirectory = MyApplication.getInstance().getCacheDir();
    String imageCacheDirectoryPath =
        imageCacheDirectory.getAbsolutePath().concat("/image");
    Path.ensureDirectory(imageCacheDirectoryPath);
    return imageCacheDirectoryPath.concat(File.separator);
  }

  /**
   * 定义声音和图片存放路径
   */
  public String getMediaCacheDirectory() {
    final File mediaCacheDirectory = MyApplication.getInstance().getCacheDir();
    String mediaCacheDirectoryPath =
        mediaCacheDirectory.getAbsolutePath().concat("/medias");
    Path.ensureDirectory(mediaCacheDirectoryPath);
    return mediaCacheDirectoryPath.concat(File.separator);
  }

  public void setExtra(@NonNull String key, @Nullable Object data) {
    mAppExtraDataDao.putExtra(key, data);
  }

  @Nullable public Object getExtra(String key) {
    return getExtra(key, null);
  }

  @Nullable public Object getExtra(String key, Object defaultValue) {
    // A stored null and a missing key both yield defaultValue.
    Object value = mAppExtraDataDao.getExtra(key);
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  public boolean isCurrentUser(String token) {
    // TextUtils.equals treats two nulls as equal, so a null token matches a user whose token is
    // also null.
    return TextUtils.equals(token, mUser.getToken());
  }

  /**
   * The location setters return this so calls can be chained, for example setLocation(lat,
   * lng).setCity(city).
   */
  public Session setLocation(double latitude, double longitude) {
    mLatitude = latitude;
    mLongitude = longitude;

    return this;
  }

  public double getLatitude() {
    return mLatitude;
  }

  public double getLongitude() {
    return mLongitude;
  }

  public Session setCity(@Nullable String city) {
    mCity = city;

    return this;
  }

  @Nullable
  public String getCity() {
    return mCity;
  }

  public Session setLocationDescription(String description) {
    mLocationDescription = description;

    return this;
  }

  public String getLocationDescription() {
    return mLocationDescription;
  }

  public void setCityCode(String cityCode) {
    mCityCode = cityCode;
  }

  public void setAppCityCode(String appCityCode) {
    mAppCityCode = appCityCode;
  }
}
