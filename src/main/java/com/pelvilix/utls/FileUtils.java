package com.pelvilix.utls;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvilix.Foundation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @tips 文件工具类
 * @Describe 文件创建类
 */
public class FileUtils {
    private FileUtils() {
    }

    /**
     * create file with target file path , if the file is exists , do nothing .
     *
     * @param file to be create file.
     * @return created file , if create file fail , return null.
     */
    public static File createFile(File file) {
        // An existing path is returned as is, even when it names a directory.
        if (file.exists()) {
            return file;
        }
        File parentFile = file.getParentFile();
        // The mkdirs result is not checked; if the parent is still missing, createNewFile throws
        // and null is returned.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * create file with target file path , if the file is exists , do nothing .
     *
     * @param filePath to be create file path
     * @return created file , if create file fail , return null.
     */
    public static File createFile(String filePath) {
        return createFile(new File(filePath));
    }

    /**
     * 判断文件或者目录是否存在
     *
     * @param fileAbsolutePath
     * @return true 存在 ,false 不存在,或者路径为空
     */
    public static boolean isExists(String fileAbsolutePath) {
        if (TextUtils.isEmpty(fileAbsolutePath)) {
            return false;
        }
        File file = new File(fileAbsolutePath);
        return file.exists();
    }

    /**
     * 读取assets目录中的文件，可用于读取json文件
     *
     * @param filePath
     * @return 文件内容，读取失败时为空字符串
     */
    @NonNull
    public static String readAssetsFileContent(String filePath) {
        // Starts empty so that any read failure still returns a non-null string, as @NonNull
        // promises.
        String strJson = "";
        InputStream in = null;
        try {
            in = Foundation.shareInstance().currentApplication().getAssets().open(filePath);
            strJson = IOUtils.stream2String(in, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; in is still null here if open threw.
            IOUtils.closeSilently(in);
        }
        return strJson;
    }

    /**
     * 将字节数据写入指定文件
     *
     * @param data     待写入数据
     * @param filePath 文件路径
     * @return 写入是否成功
     */
    public static boolean writeFileContent(byte[] data, String filePath) {
        if (data == null || filePath == null || filePath.equals("")) {
            return false;
        }

        File file = new File(filePath);
        // Missing parent directories are created first; an existing file is truncated and
        // overwritten, not appended to.
        if (FileUtils.createFile(file) == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeSilently(out);
        }
    }

    /**
     * 获取文件后缀名
     *
     * @param fileName 文件名称
     * @return 后缀名称
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(fileName);
        // An existing directory has no extension, whatever dots its name contains.
        if (file.isDirectory()) {
            return "";
        }
        // For example, "a.tar.gz" gives "gz", while "name." and "noext" both give "".
        int i = fileName.lastIndexOf(".");
        if (i > -1 && i < fileName.length() - 1) {
            return fileName.substring(i + 1);
        }
        return "";
    }
}
