/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.miroren.app;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.miroren.app.permission.JPUSH_MESSAGE";
    }
}
