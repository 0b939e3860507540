/*
 * Exposes the package's custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.telnevan.newsclient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telnevan.newsclient.permission.JPUSH_MESSAGE";
    }
}
