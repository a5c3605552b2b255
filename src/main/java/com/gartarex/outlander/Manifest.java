/*
 * Holds the custom permission name string that push-message receivers are required to hold.
 */
package com.gartarex.outlander;

public final class Manifest {
    public static final class permission {
        /**
         *  小米推送使用的权限（自己创建）
         */
        public static final String MIPUSH_RECEIVE = "com.gartarex.outlander.permission.MIPUSH_RECEIVE";

    }
}
