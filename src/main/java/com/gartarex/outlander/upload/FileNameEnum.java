/*
 * Strategies for turning an original base name into a stored file name. Each constant overrides
 * getFileName: it keeps the name, replaces it with a random UUID, or joins it with the current
 * millisecond timestamp on one side of an underscore. The t3o and ot3 constants also append
 * RandomUtil.getRandomSequence(3) to that timestamp. Callers pass only the base name, so any
 * extension handling happens outside.
 */
package com.gartarex.outlander.upload;

import com.gartarex.outlander.utils.RandomUtil;

import java.util.UUID;

enum FileNameEnum {

    // 原文件名
    o {
        @Override
        public String getFileName(String oName) {
            return oName;
        }
    },
    // 去掉横线的UUID
    u {
        @Override
        public String getFileName(String oName) {
            // The hyphens are stripped, so the result is 32 hex characters and oName is ignored
            // entirely.
            return UUID.randomUUID().toString().replace("-", "");
        }
    },
    // 时间戳_原文件名
    to {
        @Override
        public String getFileName(String oName) {
            // With currentTimeMillis() at 1000, "a" gives "1000_a". The same name in the same
            // millisecond gives the same result.
            return System.currentTimeMillis() + "_" + oName;
        }
    },
    // 原文件名_时间戳
    ot {
        @Override
        public String getFileName(String oName) {
            return oName + "_" + System.currentTimeMillis();
        }
    },
    // 时间戳+3位随机序列_原文件名
    t3o {
        @Override
        public String getFileName(String oName) {
            return System.currentTimeMillis() + RandomUtil.getRandomSequence(3) + "_" + oName;
        }
    },
    // 原文件名_时间戳+3位随机序列
    ot3 {
        @Override
        public String getFileName(String oName) {
            return oName + "_" + System.currentTimeMillis() + RandomUtil.getRandomSequence(3);
        }
    };

    public abstract String getFileName(String oName);

}
