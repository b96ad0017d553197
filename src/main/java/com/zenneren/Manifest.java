/*
 * Holds the push-message permission name as a string constant.
 */
package com.zenneren;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.dulocal.permission.C2D_MESSAGE";
    }
}
