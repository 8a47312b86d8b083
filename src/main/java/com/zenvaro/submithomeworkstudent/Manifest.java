/*
 * Defines the app's push-message permission name as a constant string.
 */
package com.zenvaro.submithomeworkstudent;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenvaro.submithomeworkstudent.permission.JPUSH_MESSAGE";
    }
}
