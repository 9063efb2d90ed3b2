/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.alibaba.sdk.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.v.study.permission.JPUSH_MESSAGE";
    }
}
