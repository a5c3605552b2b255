/*
 * Singleton that uploads files to Qiniu and fans out state and progress to observers grouped by
 * UploadInfo URL. upLoadFile registers the observer, and only the first registration for a URL
 * starts work. That work first requests an upload token over HTTP, then puts the file to Qiniu
 * under its own file name. Later callers for the same URL join the existing list and receive the
 * same notifications. Once an error or uploaded state is delivered, the URL's list is dropped, so
 * the next call for that URL starts a fresh upload.
 */
package com.gartarex.outlander.upload;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.entity.UploadInfo;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * @Class UploadManager
 * <p>文件（头像等）上传   管理器</p>
 */
public class UploadManager {

    /**
     * Maps a URL to the observers waiting on its upload. The map and each list have their own
     * locks. An entry is added when an upload starts and removed when it reports error or
     * uploaded.
     */
    private final HashMap<String, LinkedList<UploadObserver>> mObservers = new HashMap<>(100);
    private static UploadManager shareInstance;

    /**
     * Creation happens inside a class lock, so concurrent first calls share one instance.
     */
    public static UploadManager getInstance() {
        synchronized (UploadManager.class) {
            if (shareInstance == null) {
                shareInstance = new UploadManager();
            }
        }
        return shareInstance;
    }

    private UploadManager(){

    }


    /**
     * @Class UploadObserver
     * <p>文件（头像等）上传监听器</p>
     */
    public interface UploadObserver {

        /** 下载或上传状态变化 */
        void stateChanged(UploadInfo uploadInfo);

        /** 文件上传中状态下载进度 */
        void uploadProgress(UploadInfo uploadInfo);

        /** 文件下载中状态下载进度 */
        void downloadProgress(UploadInfo uploadInfo);

    }

    /**
     * 向远端上传文件
     *
     * @param uploadInfo 上传信息
     * @param observer 监听器  {@link UploadObserver}
     */
    public void upLoadFile(UploadInfo uploadInfo, UploadObserver observer) {

        /*
         * 如果该观察者监听已存在url，就将该监听对象过滤添加至队列中；
         * 否则新建一个队列，将该监听对象添加至队列中并存储至内存中
         */
        boolean isAdded = false;
        LinkedList<UploadObserver> observers;
        // Lookup and insert share one lock, so two callers for the same URL cannot both see null
        // and both start an upload.
        synchronized (mObservers) {
            String key = uploadInfo.getUrl();
            observers = mObservers.get(key);
            if (observers == null) {
                observers = new LinkedList<>();
                mObservers.put(key, observers);
            } else {
                isAdded = true;
            }
        }
        synchronized (observers) {
            // An observer already in the list, by equals, is not added a second time.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        /*
         * 如果至内存管理器已存在上传的文件url，则不进行文件上传处理
         */
        if(isAdded){
            // An earlier call already started this URL's upload, and that upload will notify the
            // observer just added.
            return;
        }

        /*
         *  开启http请求，获取融云请求七牛的上传token
         */
        BusinessRequest request = BusinessRequestFactory.getRongCloudUploadKey(uploadInfo.getFile().getName());
        request.setCallback(new HttpCallbackEmptyImplements() {

            // Read progress goes to downloadProgress, while onUpProgress below goes to
            // uploadProgress.
            @Override
            public void onProgress(MSHttpRequest request, long read, long length) {
                uploadInfo.setTotalLength(length);
                uploadInfo.setCurrLength(read);
                notifyDownloadProgressChanged(uploadInfo);
            }

            @Override
            public void onUpProgress(MSHttpRequest request, long currentSize, long totalSize, float progress, long networkSpeed) {
                uploadInfo.setTotalLength(totalSize);
                uploadInfo.setCurrLength(currentSize);
                uploadInfo.setCurrentProgress(progress);
                uploadInfo.setNetworkSpeed(networkSpeed);
                notifyUpLoadProgressChanged(uploadInfo);
            }

            @Override
            public void onFinally(MSHttpRequest request) {

            }

            @Override
            public void onStart(MSHttpRequest request) {
                // Starting the token request already sets the uploading state. Every state change
                // in this class passes through notifyDownloadStateChanged.
                uploadInfo.setUploadState(UploadInfo.STATE_UPLOADING);
                notifyDownloadStateChanged(uploadInfo);
            }

            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                Logger.i("凭证发送融云素材消息的七牛token获取Success:" +result.data);
                // Any payload that is not a JSONObject counts as failure. A missing uploadToken
                // becomes an empty string from optString and is still passed on.
                if(result.data instanceof JSONObject) {
                    String uploadToken = ((JSONObject)result.data).optString("uploadToken");
                    upLoadImageToQiNiu(uploadInfo, uploadToken);
                } else {
                    uploadInfo.setUploadState(UploadInfo.STATE_ERROR);
                    notifyDownloadStateChanged(uploadInfo);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // 上传失败
                uploadInfo.setUploadState(UploadInfo.STATE_ERROR);
                notifyDownloadStateChanged(uploadInfo);
            }

        }).execute();
    }


    //上传文件
    private void upLoadImageToQiNiu(final UploadInfo uploadInfo, String rongToken) {
        com.qiniu.android.storage.UploadManager mUploadManager = new com.qiniu.android.storage.UploadManager();
        // The content type is image/jpeg whatever the file is, and the stored key is the local
        // file name.
        UploadOptions opt = new UploadOptions(null, "image/jpeg",false, null, null);
        mUploadManager.put(uploadInfo.getFile().getPath(), uploadInfo.getFile().getName(), rongToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only a clean OK reports state 5. Errors show a toast and report state 4.
                if(TextUtils.isEmpty(info.error)) {
                    if (info.isOK()) {
                        // 上传成功
                        uploadInfo.setUploadState(UploadInfo.STATE_UPLOADED);
                        notifyDownloadStateChanged(uploadInfo);
                    } else {
                        Toast.makeText(MyApplication.getContext(), "Error:" + info.statusCode + "|" + info.error, Toast.LENGTH_SHORT).show();
                        uploadInfo.setUploadState(UploadInfo.STATE_ERROR);
                        notifyDownloadStateChanged(uploadInfo);
                    }
                } else {
                    Toast.makeText(MyApplication.getContext(), "Error:" + info.statusCode + "|" + info.error, Toast.LENGTH_SHORT).show();
                    uploadInfo.setUploadState(UploadInfo.STATE_ERROR);
                    notifyDownloadStateChanged(uploadInfo);
                }
            }
        }, opt);
    }


    private void notifyDownloadStateChanged(UploadInfo uploadInfo) {
        // Observers are called on a copy taken under the list's lock. Callbacks therefore run
        // without holding it, and changes to the list during delivery do not affect this pass.
        LinkedList<UploadObserver> observers = mObservers.get(uploadInfo.getUrl());
        if (observers == null) {
            return;
        }
        ArrayList<UploadObserver> obs;
        synchronized (observers) {
            obs = new ArrayList<>(observers);
        }
        int count = obs.size();
        for (int i = 0; i < count; i++) {
            obs.get(i).stateChanged(uploadInfo);
        }

        // Removal comes after notifying, so every current observer sees the final state before the
        // URL is freed for a new upload.
        int state = uploadInfo.getUploadState();
        // 上传失败或成功后移除该url的监听
        if (state == UploadInfo.STATE_ERROR
                || state == UploadInfo.STATE_UPLOADED) {
            synchronized (mObservers) {
                mObservers.remove(uploadInfo.getUrl());
            }
        }
    }

    /**
     * Uses the same copy-then-notify pattern as state changes, but never removes the entry.
     */
    private void notifyUpLoadProgressChanged(UploadInfo uploadInfo) {
        Logger.d("UploadManager：通知更新上传的进度");
        LinkedList<UploadObserver> observers = mObservers.get(uploadInfo.getUrl());
        if (observers == null) {
            return;
        }
        ArrayList<UploadObserver> obs;
        synchronized (observers) {
            obs = new ArrayList<>(observers);
        }
        int count = obs.size();
        for (int i = 0; i < count; i++) {
            obs.get(i).uploadProgress(uploadInfo);
        }
    }

    /**
     * Only the token request's onProgress callback reaches this method.
     */
    private void notifyDownloadProgressChanged(UploadInfo uploadInfo) {
        LinkedList<UploadObserver> observers = mObservers.get(uploadInfo.getUrl());
        if (observers == null) {
            return;
        }
        ArrayList<UploadObserver> obs;
        synchronized (observers) {
            obs = new ArrayList<>(observers);
        }
        int count = obs.size();
        for (int i = 0; i < count; i++) {
            obs.get(i).downloadProgress(uploadInfo);
        }
    }

}
