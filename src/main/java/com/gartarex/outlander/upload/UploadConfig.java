package com.gartarex.outlander.upload;

import java.io.File;
import java.util.List;

public class UploadConfig {

    private static long maxSize = 0L; // 文件的最大值（字节）
    private static long minSize = 0L; // 文件的最小值（字节）
    private static boolean keepSuffix = true; // 是否保留后缀
    private static List<String> suffix = null; // 后缀
    private static FileNameEnum fileNameEnum = FileNameEnum.u; // 生成文件名策略
    private static FilePathEnum filePathEnum = FilePathEnum.t; // 生成文件路径策略

    public static String getPath(String bPath){
        return filePathEnum.getFilePath(bPath);
    }

    /**
     * With the default strategy u, "photo.jpg" becomes 32 hex characters plus ".jpg". A name
     * without a dot gets no suffix. The same is true when keepSuffix is false.
     */
    public static String getName(String oName){
        String[] fileNames = splitFileName(oName);
        return keepSuffix && fileNames.length > 1 ? (fileNameEnum.getFileName(fileNames[0]) + "." + fileNames[1]) : fileNameEnum.getFileName(fileNames[0]);
    }

    public static String getUploadFilePath(File file) {
        // With the default strategy t, the formatted upload time is appended directly to this base
        // directory.
        String filePath = getPath("/media/pelvilix/chat");
        String fileName = getName(file.getName());
        return filePath+fileName;
    }

    public static String getChatFileDirectory() {
        return getPath("/media/pelvilix/chat");
    }


    public static String getChatFileName(File file) {
        return getName(file.getName());
    }

    public static String getThumUrl(String url) {
        return url;
    }


    private static String[] splitFileName(String name){
        // split takes a regex: it splits at the last dot only, so "a.b.jpg" yields "a.b" and "jpg".
        // Trailing empty parts are dropped, so "name." yields one part.
        return name.split("\\.(?=[^.]*$)");
    }

}
