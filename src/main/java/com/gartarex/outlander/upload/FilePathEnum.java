/*
 * Builds upload directories from a base path. b returns the path unchanged; t appends
 * TimeUtils.formatUploadTime of the current time, with no separator inserted.
 */
package com.gartarex.outlander.upload;

import com.pelvilix.utls.TimeUtils;

enum FilePathEnum {

    // 基础路径
    b {
        @Override
        public String getFilePath(String bPath) {
            return bPath;
        }
    },
    // 基础路径 + 时间目录
    t {
        @Override
        public String getFilePath(String bPath) {
            return bPath + TimeUtils.formatUploadTime(System.currentTimeMillis());
        }
    };

    public abstract String getFilePath(String bPath);

}
