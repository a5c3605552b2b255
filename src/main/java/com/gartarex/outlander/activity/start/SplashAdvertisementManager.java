/*
 * Keeps the splash advertisements as a JSON array stored in the session under one key, and picks
 * from it the advertisement to show now. saveAdvertisement replaces the stored array, carrying
 * over local image paths for entries whose tid and image URL are unchanged. downloadImage queues a
 * background task for each live entry that has no image file on disk, and each finished task
 * writes its array back to the session. Readers rebuild Advertisement objects from the stored JSON
 * on every call. One shared instance owns the download queue and the update lock.
 */
package com.gartarex.outlander.activity.start;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.thread.ResourceLock;
import com.pelvilix.thread.Task;
import com.pelvilix.thread.TaskQueue;
import com.pelvilix.utls.FileUtils;
import com.gartarex.outlander.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdvertisementManager implements TaskQueue.OnTaskQueueListener {
    
    private ResourceLock mUpdateLock;  //任务请求控速锁
    private TaskQueue mDownloadQueue;  //下载列表

    private long mLastUpdateTime;  //最后更新的时间

    private static final String EXTRA_KEY_SPLASH_ADVERTISEMENT =
            "EXTRA_KEY_SPLASH_ADVERTISEMENT";
    
    private static SplashAdvertisementManager sInstance;
    
    /**
     * Creates the background download queue and registers this manager as its listener, so
     * onFinish runs for each completed task.
     */
    private SplashAdvertisementManager() {
        mUpdateLock = new ResourceLock();
        mDownloadQueue = TaskQueue.createBackgroundQueue(GlobalThreadQueue.shareInstance());
        mDownloadQueue.setOnTaskQueueListener(this);
    }
    
    /**
     * Lazy singleton; synchronized so concurrent first calls create only one instance.
     */
    public synchronized static SplashAdvertisementManager shareInstance() {
        if (sInstance == null) {
            sInstance = new SplashAdvertisementManager();
        }
        return sInstance;
    }

    /**
     * 更新本地广告的列表
     */
    public void update() {
        // 限制频率 一小时最多更新一次
        if (System.currentTimeMillis() - mLastUpdateTime < 60 * 60 * 1000) {
            // The window is 60 * 60 * 1000 = 3,600,000 ms, measured from mLastUpdateTime; while
            // that field is still 0 the check passes.
            return ;
        }

        // 如果当前正在执行，则直接返回，不执行第二次。
        if (!mUpdateLock.obtain()) {
            return ;
        }
    }

    /**
     * 获取当前应该显示的广告信息
     * @return Advertisement.
     */
    @Nullable
    public Advertisement getAdvertisement() {
        // Sorted by latest start first, then latest end first, so the first entry whose window
        // contains now wins. For A (start 100, end 500) and B (start 200, end 300) at time 250, B
        // is returned. An entry with no end time gets -1 and is never chosen, since -1 is always
        // before now.
        List<Advertisement> list = getLocalAdvertisementItems();
        Collections.sort(list);
        
        long currentTime = System.currentTimeMillis();

        for (Advertisement ad : list) {
            if (ad.startTime <= currentTime && ad.endTime >= currentTime) {
                return ad;
            }
        }
        
        return null;
    }

    /**
     * Each queued task receives the array read here together with one of its entries, and onFinish
     * later stores that array back to the session.
     */
    private void downloadImage() {
        JSONArray ad = (JSONArray) Session.getSession().getExtra(EXTRA_KEY_SPLASH_ADVERTISEMENT);
        if (ad == null || ad.length() == 0) {
            return ;
        }
        
        // 检查资源文件是否存在，不存在则需要更新。
        long currentTime = System.currentTimeMillis();
        for (int i = 0, l = ad.length(); i < l; i++) {
            JSONObject obj = ad.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            
            long endTime = obj.optLong("endTime");
            // An endTime of 0 counts as open-ended and is kept. Only a nonzero end already past is
            // skipped, e.g. end 500 at time 600.
            if (endTime < currentTime && endTime != 0) {
                continue;
            }
            
            // Queues a download when localPath is blank or names a missing file; entries whose
            // file exists are left alone.
            if (TextUtils.isEmpty(obj.optString("localPath")) ||
                    !FileUtils.isExists(obj.optString("localPath"))) {
                mDownloadQueue.addTask(new ImageDownloadTask(ad, obj));
            }
        }
    }

    /**
     * Null input leaves the stored list untouched, while an empty array replaces it.
     */
    private void saveAdvertisement(JSONArray ad) {
        if (ad == null) {
            return;
        }
        
        // Built from the previously stored array before it is replaced, keyed by tid. With
        // duplicate tids, the later entry overwrites the earlier one.
        Map<String, Advertisement> maps = getLocalAdvertisementMaps();
        for (int i = 0, s = ad.length(); i < s; ++i) {
            JSONObject object = ad.optJSONObject(i);
            if (object == null) {
                continue;
            }

            try {
                // Copies the F-suffixed times into the plain keys, so downloadImage, which reads
                // only endTime, sees them.
                if (object.has("startTimeF")) {
                    object.put("startTime", object.optLong("startTimeF", 0));
                }

                if (object.has("endTimeF")) {
                    object.put("endTime", object.optLong("endTimeF", 0));
                }
            } catch (Exception e) {
            }

            Advertisement old = maps.get(object.optString("tid", ""));

            // 重用本地存在的图片路径
            if (old != null){
                try {
                    String imgUrl = object.optString("imgUrl", "");
                    // The old file is reused only when the image URL is unchanged. A new URL
                    // leaves localPath unset, so downloadImage fetches the image again.
                    if (imgUrl.equals(old.imgUrl)) {
                        object.put("localPath", old.localPath);
                    }
                } catch (Exception e) {
                }
            }
        }

        // The incoming array, with the edits above, becomes the stored list.
        Session.getSession().setExtra(EXTRA_KEY_SPLASH_ADVERTISEMENT, ad);
    }
    
    
    /**
     * Converts each stored object to an Advertisement, skipping non-object entries. An absent or
     * empty array gives an empty list that getAdvertisement can still sort.
     */
    private List<Advertisement> getLocalAdvertisementItems() {
        JSONArray ad = (JSONArray) Session.getSession().getExtra(EXTRA_KEY_SPLASH_ADVERTISEMENT);
        List<Advertisement> rt = new ArrayList<>();
        if (ad == null || ad.length() == 0) {
            return rt;
        }
        
        for (int i = 0, l = ad.length(); i < l; i++) {
            JSONObject obj = ad.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            
            rt.add(Advertisement.fromJson(obj));
        }
        
        return rt;
    }
    
    private Map<String, Advertisement> getLocalAdvertisementMaps() {
        JSONArray ad = (JSONArray) Session.getSession().getExtra(EXTRA_KEY_SPLASH_ADVERTISEMENT);
        Map<String, Advertisement> rt = new HashMap<>();
        if (ad == null || ad.length() == 0) {
            return rt;
        }
        
        for (int i = 0, l = ad.length(); i < l; i++) {
            JSONObject obj = ad.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            Advertisement advertisement = Advertisement.fromJson(obj);
            rt.put(advertisement.tid, advertisement);
        }
        
        return rt;
    }
    
    @Override
    public void onPerformBefore(TaskQueue queue, Task task) {
    }
    
    @Override
    public synchronized void onFinish(TaskQueue queue, Task task) {
        ImageDownloadTask idt = (ImageDownloadTask) task;
        Session.getSession().setExtra(EXTRA_KEY_SPLASH_ADVERTISEMENT, idt.mAll);
    }

    /**
     * Ordering and identity follow different fields. compareTo ranks by start time, then end time,
     * both descending, while equals and hashCode look only at imgUrl, so two entries with the same
     * image are equal whatever their tid.
     */
    public static class Advertisement implements Comparable {
        public String tid;  //活动ID
        public long    startTime;  //开始时间
        public long    endTime;  //结束时间
        public String  imgUrl;  //图片URL
        public int     action;  //图片操作事件
        public String  target;  //点击的目标
        public String  param;  //带过去的参数
        public long    delay;  //显示时长

        /**
         * 图片本地路径
         */
        public String localPath;


        /**
         * Each time prefers the F-suffixed key and falls back to the plain key when the first is
         * absent or holds -1; with neither present it stays -1. Missing strings become empty,
         * action becomes -1 and delay becomes 0.
         */
        public static Advertisement fromJson(JSONObject obj) {
            Advertisement advertisement = new Advertisement();

            advertisement.tid = obj.optString("tid", "");
            advertisement.startTime = obj.optLong("startTimeF", -1);
            if (advertisement.startTime == -1) {
                advertisement.startTime = obj.optLong("startTime", -1);
            }
            
            advertisement.endTime = obj.optLong("endTimeF", -1);
            if (advertisement.endTime == -1) {
                advertisement.endTime = obj.optLong("endTime", -1);
            }
            
            advertisement.imgUrl = obj.optString("imgUrl", "");
            advertisement.action = obj.optInt("action", -1);
            advertisement.target = obj.optString("target", "");
            advertisement.param = obj.optString("param", "");
            advertisement.delay = obj.optLong("delay", 0);
            advertisement.localPath = obj.optString("localPath", "");

            return advertisement;
        }

        /**
         * Writes times under the plain keys only, so a later fromJson reads them through its
         * fallback.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try{
                object.put("tid", tid);
                object.put("startTime", startTime);
                object.put("endTime", endTime);
                object.put("imgUrl", imgUrl);
                object.put("action", action);
                object.put("target", target);
                object.put("param", param);
                object.put("delay", delay);
                object.put("localPath", localPath);
            } catch (Exception e) {
            }

            return object;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Advertisement)) {
                return false;
            }
            
            return TextUtils.equals(this.imgUrl, ((Advertisement) o).imgUrl);
        }
        
        @Override
        public int hashCode() {
            // A null or empty imgUrl hashes as the empty string.
            return (TextUtils.isEmpty(this.imgUrl) ? "" : this.imgUrl).hashCode();
        }
        
        @Override
        public int compareTo(@NonNull Object another) {
            if (!(another instanceof Advertisement)) {
                return 1;
            }
            
            long startTime = ((Advertisement) another).startTime;
            long endTime = ((Advertisement) another).endTime;
            if (this.startTime > startTime) {
                return -1;
            } else if (this.startTime < startTime) {
                return 1;
            } else {
                if (this.endTime > endTime) {
                    return  -1;
                } else if (this.endTime < endTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }
    
    /**
     * Holds the full advertisement array and the one entry to fetch; its tag is that entry's tid.
     */
    private static class ImageDownloadTask extends Task {
        
        private String mFilePath;
        
        private JSONArray mAll;
        private JSONObject mCurrent;
        
        private ImageDownloadTask(JSONArray all, JSONObject current) {
            this.mAll = all;
            this.mCurrent = current;
        }
        
        @Override
        public boolean perform() {
            
            // A task without an entry returns true at once without building a path.
            if (this.mCurrent == null) {
                return true;
            }
            
            // Extensions longer than five characters are dropped, and the file name then ends in a
            // bare dot.
            String suffix = FileUtils.getExtension(this.mCurrent.optString("imgUrl"));
            if (suffix.length() > 5) {
                suffix = "";
            }
            
            // The name is Advertisement_ followed by the current millis and a random number below
            // 10000, with no separator, placed in the session image cache directory. For example,
            // millis 5000 and random 42 with a png suffix give Advertisement_500042.png.
            this.mFilePath =  Session.getSession().getImageCacheDirectory().concat(
                    String.format(Locale.getDefault(), "%s_%d%d.%s", "Advertisement" ,
                            System.currentTimeMillis(), (int) (Math.random() * 10000), suffix));

            return false;
        }
        
        @Override
        public String getTag() {
            if (this.mCurrent == null) {
                return "";
            }
            
            return this.mCurrent.optString("tid");
        }
    }

}
