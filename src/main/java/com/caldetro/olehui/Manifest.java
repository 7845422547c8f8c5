/*
 * Declares the app's custom permission name for JPush messages.
 */
package com.caldetro.olehui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.caldetro.olehui.permission.JPUSH_MESSAGE";
    }
}
