/*
 * Declares the app's custom permission names as string constants, grouped in a nested permission
 * class, so code can refer to them by field instead of by literal.
 */
package com.syvodor.aitraffic;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.syvodor.aitraffic.permission.C2D_MESSAGE";
        public static final java.lang.String MESSAGE="com.syvodor.aitraffic.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE="com.syvodor.aitraffic.permission.MIPUSH_RECEIVE";
        public static final java.lang.String aitraffic="use_v5_update.com.syvodor.aitraffic";
    }
}
