/*
 * Runs the sign-in, registration and sign-out flows by sending BusinessRequest calls and acting in
 * their callbacks. Successful responses are copied into the Session singleton's user, then
 * follow-up requests fetch the profile, the IM token and the friend list. The app moves between
 * screens through ActivityManager action names. setUserSessionData writes the profile fields and
 * saves the session, while logout clears and saves it. LoginEvent carries logged-in and logged-out
 * notices over the default EventBus, and login failure codes "1", "2" and "-1" lead to the profile
 * page, the set-password screen or a toast.
 */
package com.gartarex.outlander.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelvilix.ActivityManager;
import com.pelvilix.app.EventBusEvent;
import com.pelvilix.location.MSLocation;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.thread.GlobalThreadQueue;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.location.LocationInfoManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.gartarex.outlander.utils.ResultCallback;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

  /**
   * Opens the logged-out home screen by its action name, passing the flag under
   * "key_need_open_login"; logoutAndShowLoginActivity passes false.
   */
  public static void showLoginActivity(boolean isCanBack) {
      Intent unLoginHome = new Intent();
      unLoginHome.putExtra("key_need_open_login", isCanBack);
      ActivityManager.getActivityManager().startWithAction(".activity.login.UnLoginHome", unLoginHome);
  }

    /**
     * The activity list is read before the main screen is started, then each listed activity is
     * finished unless its class name matches MainActivity, so an existing main screen stays alive
     * while every other screen in the list closes.
     */
    static void showHomeActivity() {
        List<Activity> activities = ActivityManager.getActivityManager().getActivities();
        ActivityManager.getActivityManager().start(".activity.Main");
        for (Activity activity : activities) {
            if (TextUtils.equals(MainActivity.class.getName(), activity.getClass().getName())) {
                continue;
            }
            activity.finish();
        }
    }

  /**
   * Parses the string as one JSON object and copies it into the session user; malformed JSON is
   * only printed, and the session is left as it was.
   */
  public static void loginedOperationalOrder(String data) {
      try {
          JSONObject jsonObject = new JSONObject(data);
          setUserSessionData(jsonObject);
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }

    /**
     * Every profile field is overwritten with the optString/optInt defaults ("" and 0) when a key
     * is absent, so a partial object blanks the fields it lacks. The token is the only exception:
     * an empty or missing token keeps the stored one. The session is saved once, after all fields
     * are set.
     */
    private static void setUserSessionData(JSONObject json) {
        User user = Session.getSession().getUser();
        if (!TextUtils.isEmpty(json.optString("token"))) {
            user.setToken(json.optString("token"));
        }
        user.setPicUrl(json.optString("picUrl"));
        user.setId(json.optInt("id"));
        user.setSex(json.optInt("sex"));
        user.setLikeSex(json.optInt("likeSex"));
        user.setName(json.optString("name"));
        user.setPhone(json.optString("phone"));
        user.setHeight(json.optInt("height"));
        user.setBirthday(json.optString("birthday"));
        user.setJobTab(json.optInt("jobTab"));
        user.setInterest(json.optString("interest"));
        user.setSignature(json.optString("signature"));
        user.setSayHi(json.optString("sayHi"));
        user.setLikeAgeRange(json.optString("likeAgeRange"));
        user.setLikeDistanceRange(json.optString("likeDistanceRange"));
        user.setLikeHeightRange(json.optString("likeHeightRange"));
        Session.getSession().save();
    }

    /**
     * On success the local infoJson that was sent, not the server response, is written into the
     * session. The "firsRegister" extra is then set, the IM token is requested and the main screen
     * opens; a failure only toasts the server message.
     */
    public static void userRegister(final String infoJson) {
      BusinessRequest businessRequest = BusinessRequestFactory.updateSaveUserInfo(infoJson);
      businessRequest.setCallback(new HttpCallbackEmptyImplements() {
          @Override
          public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
              try {
                  JSONObject jsonObject = new JSONObject(infoJson);
                  setUserSessionData(jsonObject);
                  Session.getSession().getUser().setExtra("firsRegister", true);
                  // A new account has not fetched its IM token yet; an existing connection is kept.
                  getRongToken();
                  ActivityManager.getActivityManager().startWithAction(".activity.Main");
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }

          @Override
          public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
              Toast.makeText(MyApplication.getContext(), "onError:" + data.msg, Toast.LENGTH_SHORT).show();
          }
      }).execute();
  }

   /**
    * verifyCode holds the password when isPwdLogin is true and the SMS code otherwise; both
    * requests share userLoginBase, which needs the phone number for its session writes.
    */
   static void userLogin(@NonNull final String mobileNo, @NonNull final String verifyCode, boolean isPwdLogin) {

      BusinessRequest request;
      if (isPwdLogin) {
          request = BusinessRequestFactory.loginByPassword(mobileNo, verifyCode);
      } else {
          request = BusinessRequestFactory.loginByVerifyCode(mobileNo, verifyCode);
      }
      userLoginBase(request, mobileNo);
  }
  private static void userLoginBase(BusinessRequest businessRequest, final String mobileNo) {
    businessRequest.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
        super.onFailure(request, result);
        // Code "2": the phone is stored and the set-password screen opens with it under
        // "USER_PHONE".
        if("2".equals(result.code)) {
          Session.getSession().getUser().setPhone(mobileNo);
          Intent intent = new Intent();
          intent.putExtra("USER_PHONE", mobileNo);
          ActivityManager.getActivityManager().startWithAction(".activity.login.SetPwd", intent);
        }  else if ("1".equals(result.code)) {
          String json = (String) result.data;
          com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
          Session.getSession().getUser().setToken(jsonObject.getString("token"));
          Session.getSession().getUser().setPhone(mobileNo);
          Intent intent = new Intent();
          intent.putExtra("tagFrom", "REGISTER");
          ActivityManager.getActivityManager().startWithAction(".activity.MySelfPage", intent);
        } else if ("-1".equals(result.code)) {
          Toast.makeText(MyApplication.getContext(), result.msg, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
        // A null result counts as a failed login and shows login_011.
        if(result == null) {
          Toast.makeText(MyApplication.getContext(), R.string.login_011, Toast.LENGTH_SHORT).show();
        } else {
          // The phone and token are stored before EVENT_LOGGED is posted and before the follow-up
          // requests are built. Then the full profile is fetched, the login payload itself is
          // copied into the session, and the IM token and friend list are requested.
          String json = (String) result.data;
          Session.getSession().getUser().setPhone(mobileNo);
          com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
          Session.getSession().getUser().setToken(jsonObject.getString("token"));
          EventBus.getDefault().post(new LoginEvent(LoginEvent.EVENT_LOGGED));
          getUseInfo();
          loginedOperationalOrder(json);
          getRongToken();
          requestFriendListToNet();
        }
      }
    }).execute();
  }

    /**
     * Fetches the current user's profile; a non-null payload is copied into the session and the
     * main screen opens, while a failure is ignored.
     */
    public static void getUseInfo() {
      BusinessRequest request = BusinessRequestFactory.getUserInfo();
      request.setCallback(new HttpCallbackEmptyImplements() {
        @Override
        public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
          if (result != null && result.data != null) {
            String userInfo = (String) result.data;
            loginedOperationalOrder(userInfo);
            ActivityManager.getActivityManager().startWithAction(".activity.Main");
          }
        }

        @Override
        public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {

        }
      }).execute();

    }

    /**
     * A String payload is stored as the user's IM account, then, 1600 ms later on the main thread,
     * IMManager connects unless it is already connected. A non-String payload is only logged, and
     * a failure only logs the message.
     */
    public static void getRongToken() {
        BusinessRequest request = BusinessRequestFactory.getRongCloudToken();
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                Logger.d("rongCloudToken 数据获取成功" + result.data);
                if (result.data instanceof String) {
                    Session.getSession().getUser().setImAccount((String) result.data);
                    GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // connect to IM if not connected yet
                            if (!IMManager.isConnected()) {
                                IMManager.shareInstance().connect();
                            }
                        }
                    }, 1600L);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                Logger.d("rongCloudToken 数据获取失败:" + data.msg);
            }
        }).execute();
    }

    /**
     * Sends independent requests without waiting on one another: the friend list always, the IM
     * token only when logged in, then app version, jobs, interests, "up" and "down" color lists
     * and the hair list. Each non-null result's data is stored as a session extra under its own
     * key. These callbacks define no onFailure, so a failed load leaves the earlier extra in
     * place.
     */
    public static void loadUserInfoData() {
        requestFriendListToNet();
        if(Session.getSession().isLogin()) {
          getRongToken();
        }
    BusinessRequest requestVersion = BusinessRequestFactory.getAppVersion();
    requestVersion.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (data != null) {
          Logger.d("getAppVersion 数据获取成功:" + data.msg);
          Session.getSession().setExtra("key_version_code", data.data);
        }
      }
    }).execute();
    BusinessRequest jobsListRequest = BusinessRequestFactory.getJobsList();
    jobsListRequest.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (data != null) {
          Logger.d("getJobsList 数据获取成功:" + data.msg);
          Session.getSession().setExtra("key_jobs_list", data.data);
        }
      }
    }).execute();
    BusinessRequest interestListRequest = BusinessRequestFactory.getInterestList();
    interestListRequest.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (data != null) {
          Logger.d("getInterestList 数据获取成功:" + data.msg);
          Session.getSession().setExtra("key_interest_list", data.data);
        }
      }
    }).execute();
    BusinessRequest colorListRequestUp = BusinessRequestFactory.getMyColorList("up");
    colorListRequestUp.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (data != null) {
          Session.getSession().setExtra("key_color_list_up", data.data);
        }
      }
    }).execute();
    BusinessRequest colorListRequestDown = BusinessRequestFactory.getMyColorList("down");
    colorListRequestDown.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (data != null) {
          Session.getSession().setExtra("key_color_list_down", data.data);
        }
      }
    }).execute();
    BusinessRequest myHairListRequest = BusinessRequestFactory.getMyHairList();
    myHairListRequest.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (data != null) {
          Session.getSession().setExtra("key_hair_list", data.data);
        }
      }
    }).execute();

  }

  /**
   * 获取并同步好友列表数据
   */
  public static void requestFriendListToNet() {
    // Same sync with no callback to notify.
    requestFriendListToNet(null);
  }

  /**
   * The callback may be null. It gets "失败" on a request failure, and "成功" only after parsing
   * succeeds. A success with null result or null data calls neither method.
   */
  public static void requestFriendListToNet(@Nullable final ResultCallback<String, String> callback) {
    BusinessRequest request = BusinessRequestFactory.getFriendList();
    request.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
        if (result != null && result.data != null) {
          parseFriendListData(result, callback);
        }
      }

      @Override
      public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
        if (callback != null) {
          callback.onFailure("失败");
        }
      }
    }).execute();
  }

  /**
   * Parses the JSON array into FriendInfoEntity objects and inserts one IM conversation for each
   * non-null entry. A null parse result returns before the callback is told anything.
   */
  private static void parseFriendListData(MSHttpResponseHandler.ParseResult result, @Nullable ResultCallback<String, String> callback) {
    String friendListJson = (String) result.data;
    List<FriendInfoEntity> friendInfoEntities = JSON.parseArray(friendListJson, FriendInfoEntity.class);
    if(friendInfoEntities == null) {
      return;
    }
    for(FriendInfoEntity entity : friendInfoEntities) {
      if(entity != null) {
        IMManager.shareInstance().insertConversation(entity);
      }
    }
    if (callback != null) {
      callback.onSuccess("成功");
    }
  }


    /**
     * The session is cleared and EVENT_LOGOUT is posted before the login screen is started.
     */
    public static void logoutAndShowLoginActivity() {
        logout();
        showLoginActivity(false);
    }



  /**
   * After a location fix, the session's stored location JSON is uploaded, not the MSLocation
   * object; on success the fixed address is logged and toasted. A location failure shows app_039
   * whether or not an exception is supplied; only the log line differs.
   */
  public static void refreshUserLocation() {
      LocationInfoManager.getInstance().startLocation(true, new ResultCallback<MSLocation, Exception>() {
        @Override
        public void onSuccess(@Nullable final MSLocation result) {
          final Session session = Session.getSession();
          BusinessRequest request = BusinessRequestFactory.uploadPoiInfo(session.getLocationEntityJson());
          request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
              super.onSuccess(request, data);
              Logger.i("定位获取成功:" + result.getAddress());
              Toast.makeText(MyApplication.getContext(), "定位获取成功:" + result.getAddress(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
              Logger.e("定位获取失败:" + data.msg);
            }
          }).execute();
        }

        @Override
        public void onFailure(@Nullable Exception reason) {
          if(reason == null) {
            Logger.e("请开启手机定位");
            com.gartarex.outlander.widget.Toast.show(MyApplication.getContext().getResources().getString(R.string.app_039));
          } else {
            Logger.e("定位获取失败:" + reason.getMessage());
            com.gartarex.outlander.widget.Toast.show(MyApplication.getContext().getResources().getString(R.string.app_039));
          }
        }
      });
  }



  /**
   * Clearing and saving come before the event, so listeners reacting to EVENT_LOGOUT find the
   * session already emptied.
   */
  private static void logout() {
      Session.getSession().getUser().clear();
      Session.getSession().save();
      EventBus.getDefault().post(new LoginEvent(LoginEvent.EVENT_LOGOUT));
  }

  public static class LoginEvent extends EventBusEvent {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EVENT_LOGGED, EVENT_LOGOUT})
    public @interface Events {}

    public static final int EVENT_LOGGED = 1;
    public static final int EVENT_LOGOUT = 2;
    static final int ACTION_REGISTER = 1;
    public LoginEvent(@Events int what) {
      super(what);
    }
  }

}
