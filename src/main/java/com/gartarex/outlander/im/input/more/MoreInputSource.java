/*
 * Provides the chat input bar's "more" panel and turns its album, camera and location entries into
 * content sent through the input bar. The panel is built once on first request and reports taps to
 * onClick, which starts the matching flow; each flow is asynchronous and, on success, ends in
 * mInputBar.sendContent with a content type and an attribute map. Album and camera share one
 * content type and one key holding a list of file paths, while location passes through a device
 * fix, a server upload and a chooser screen before sending.
 */
package com.gartarex.outlander.im.input.more;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.pelvilix.location.MSLocation;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.im.input.InputBar;
import com.gartarex.outlander.im.input.InputSource;
import com.gartarex.outlander.location.LocationInfoManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.AppPermissionManager;
import com.gartarex.outlander.utils.CapturePhoto;
import com.gartarex.outlander.utils.ImagePickerUtils;
import com.gartarex.outlander.utils.LocationMessageUtils;
import com.gartarex.outlander.utils.ResultCallback;
import com.gartarex.outlander.utils.UIUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreInputSource extends InputSource implements MoreKeyboardLayout.OnMoreContentListener {

    /**图片消息*/
    public static final String CONTENT_TYPE_IMAGES = "images";

    /** 视频消息*/
    public static final String CONTENT_TYPE_VIDEO = "video";


    /** 地理位置*/
    public static final String CONTENT_TYPE_LOCATION = "location";

    /** 图集的属性key*/
    public static final String ATTRIBUTE_KEY_IMAGES = "images";


    /** 地理位置的属性key*/
    public static final String ATTRIBUTE_KEY_LOCATION = "location";

    private MoreKeyboardLayout mKeyboard;

    public MoreInputSource(InputBar inputBar) {
        super(inputBar);
    }

    @NonNull
    @Override
    public View getKeyboardView(int type) {
        return getKeyboard();
    }

    /**
     * Claims no activity result, whatever the request code.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Synchronized lazy creation: the panel, its data and its listener are set up on the first
     * call only, and every later call returns that same instance.
     */
    private synchronized MoreKeyboardLayout getKeyboard() {
        if (mKeyboard == null) {
            mKeyboard = new MoreKeyboardLayout(mInputBar.getContext());
            mKeyboard.setKeyBordData();
            mKeyboard.setOnMoreContentClickListener(this);
        }

        return mKeyboard;
    }

    @Override
    public void onClick(MoreKeyboardLayout.MoreContentEntity item) {
        int content = item.getMoreContent();
        switch (content) {
            case MoreKeyboardLayout.CONTENT_ALBUM: { // 获取多媒体内容

                // The picker is asked for up to 9 images; a cancelled or empty pick returns
                // without sending anything.
                ImagePickerUtils.startImagePicker(9, false, images -> {
                    if (images == null || images.size() <= 0) {
                        return;
                    }

                    ArrayList<String> imageList = new ArrayList<>();

                    HashMap<String, Object> obj = new HashMap<>();
                    for (ImageItem image : images) {
                        imageList.add(image.path);
                    }
                    // The path list goes under ATTRIBUTE_KEY_IMAGES and is sent as
                    // CONTENT_TYPE_IMAGES; both are the string "images", but one is a map key and
                    // the other the content type.
                    obj.put(ATTRIBUTE_KEY_IMAGES, imageList);

                    // Inside a lambda `this` is still this MoreInputSource, so no qualifier is
                    // needed, unlike inside the anonymous callback classes below.
                    mInputBar.sendContent(this, CONTENT_TYPE_IMAGES, obj);
                });

                break;
            }
            case MoreKeyboardLayout.CONTENT_CAMERA: { // 拍照

                // check the permission.
                AppPermissionManager.requestCamera(success -> {
                    // Camera permission is checked first; if refused, no photo is taken.
                    if (!success) {
                        return;
                    }

                    CapturePhoto.shareInstance().takePhoto(filePath -> {
                        // The single photo is wrapped in a one-element list so it is sent in the
                        // same shape as an album pick.
                        ArrayList<String> images = new ArrayList<>();
                        images.add(filePath);
                        HashMap<String, Object> obj = new HashMap<>();
                        obj.put(ATTRIBUTE_KEY_IMAGES, images);
                        mInputBar.sendContent(this, CONTENT_TYPE_IMAGES, obj);
                    });

                });
                break;
            }
            // Placing default before the location case has no effect, since every case ends in
            // break.
            default:
                break;
            case MoreKeyboardLayout.CONTENT_LOCATION:
                requestLocation();
                break;
        }
    }


    /**
     * 进行地理定位
     */
    private void requestLocation() {
        // The fix passed to onSuccess is not read; the upload sends the session's location JSON
        // instead, and only a successful upload opens the chooser.
        LocationInfoManager.getInstance().startLocation(true, new ResultCallback<MSLocation, Exception>() {

            @Override
            public void onSuccess(@Nullable MSLocation result) {
                Session session = Session.getSession();
                BusinessRequest request = BusinessRequestFactory.uploadPoiInfo(session.getLocationEntityJson());
                request.setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                        // 跳转到地理位置选择Activity中
                        LocationMessageUtils.startChooseLocation(locationEntity -> {
                            // A null pick shows a toast and sends nothing.
                            if(locationEntity == null){
                                // The project's own Toast class, named in full because
                                // android.widget.Toast is imported.
                                com.gartarex.outlander.widget.Toast.show("位置信息获取有误，请重新获取");
                                return;
                            }

                            Logger.d(locationEntity.toString());

                            HashMap<String, Object> obj = new HashMap<>();
                            obj.put(ATTRIBUTE_KEY_LOCATION, locationEntity);
                            // Needs MoreInputSource.this because a bare `this` here would be the
                            // anonymous HTTP callback.
                            mInputBar.sendContent(MoreInputSource.this, CONTENT_TYPE_LOCATION, obj);
                        });
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                        // A failed upload is only logged; the chooser is not opened and the user
                        // sees no message.
                        String msg = data.msg;
                        Logger.e("定位获取失败:"+msg);
                    }
                }).execute();
            }

            @Override
            public void onFailure(@Nullable Exception reason) {
                // A null reason and an exception differ only in the log line; both show the same
                // R.string.app_039 toast.
                if(reason == null){
                    Logger.e("请开启手机定位");
                    Toast.makeText(MyApplication.getContext(), UIUtils.getString(R.string.app_039), Toast.LENGTH_SHORT).show();
                }else{
                    Logger.e("定位获取失败:"+reason.getMessage());
                    Toast.makeText(MyApplication.getContext(), UIUtils.getString(R.string.app_039), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
