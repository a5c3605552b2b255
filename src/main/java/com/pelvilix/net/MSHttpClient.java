package com.pelvilix.net;

import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 *  OkHttpClient 缓存 单例
 */
@SuppressWarnings("unused")
public class MSHttpClient {

    /**
     * Shared instance returned by defaultClient(); created on first call.
     */
    private static volatile MSHttpClient sDefaultClient;

    private OkHttpClient mOkHttpClient;

    private MSHttpClient(OkHttpClient httpClient) {
        this.mOkHttpClient = httpClient;

    }

    /**
     * 获取默认客户端
     */
    public static MSHttpClient defaultClient() {
        if (sDefaultClient == null) {
            synchronized (MSHttpClient.class) {
                // The default client uses 30-second connect, read and write timeouts and allows up
                // to 10 concurrent requests per host. Checked again under the lock, and published
                // only once set up, so concurrent first callers share one client.
                if (sDefaultClient == null) {
                    Builder builder = new Builder();
                    builder.timeout(30);
                    sDefaultClient = builder.build().setMaxRequestsPerHost(10);
                }
            }
        }
        return sDefaultClient;
    }

    /**
     * 设置一个host 最大允许请求队列 最大值 默认为 5 个
     *@param maxRequests 最大请求个数
     */
    public MSHttpClient setMaxRequestsPerHost(int maxRequests) {
        // Changes the dispatcher of the wrapped OkHttpClient, so the limit applies to every call
        // made through it.
        mOkHttpClient.dispatcher().setMaxRequestsPerHost(maxRequests);
        return this;
    }

    /**
     * 撤销全部请求
     */
    public void cancelAll() {
        // Cancels every queued and running call on this client's dispatcher.
        mOkHttpClient.dispatcher().cancelAll();
    }
    /**
     * 获取内部实现
     * @return OkHttpClient 对象
     */
    public OkHttpClient getInternalHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 创建一个 Cache
     * @param client OkHttpClient 对象
     * @param cacheDirectory 缓存目录
     *@return Cache
     */
    public static Cache cache(@NonNull OkHttpClient client, @NonNull String cacheDirectory) {
        //获取缓存路径
        File cacheFile = new File(cacheDirectory);
        //创建缓存路径
        if (!cacheFile.exists()) {
            // The directory is created before StatFs, which throws IllegalArgumentException for a
            // missing path. That exception falls back to 5 MB.
            cacheFile.mkdirs();
        }

        // Fallback size of 5,242,880 bytes.
        long cacheSize = 5/* MB*/ * 1024 * 1024 /* Bytes */;

        try {
            StatFs statFs = new StatFs(cacheFile.getAbsolutePath());

            long blockSize;
            long totalBlocks;
            // The long variants exist only from API 18, which is above JELLY_BEAN_MR1. Older
            // devices use the int variants.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                totalBlocks = statFs.getBlockCountLong();
                blockSize = statFs.getBlockSizeLong();
            } else {
                totalBlocks = statFs.getBlockCount();
                blockSize = statFs.getBlockSize();
            }

            // Uses 2% of the file system's total size, not its free space. For example, 1,000,000
            // blocks × 4096 bytes / 50 = 81,920,000 bytes.
            cacheSize = (totalBlocks * blockSize) / 50;

        } catch (IllegalArgumentException e) {
            // 路径无效时使用默认缓存大小
        }
        cacheSize = Math.max(Math.min(cacheSize, cacheSize * 10), cacheSize);
        return new Cache(cacheFile, cacheSize);
    }

    /**
     * Each build() wraps a new OkHttpClient, separate from the default instance.
     */
    public static class Builder {
        OkHttpClient.Builder mBuilder;

        public Builder() {
            mBuilder = new OkHttpClient.Builder();
        }

        /**
         * 设置超时（秒）
         */
        public Builder timeout(long timeout) {
            // The same value in seconds applies to connect, read and write.
            mBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
            mBuilder.readTimeout(timeout, TimeUnit.SECONDS);
            mBuilder.writeTimeout(timeout, TimeUnit.SECONDS);
            return this;
        }


        public MSHttpClient build() {
            return new MSHttpClient(mBuilder.build());
        }
    }

}
