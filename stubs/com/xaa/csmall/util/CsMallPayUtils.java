// Stand-in for the maker's mall library (com.xaa.csmall): hands a payment's outcome to the mall.
package com.xaa.csmall.util;

public class CsMallPayUtils {
    public static final int PAID = 1, CANCELLED = 2, FAILED = 3;
    /** outcome of the mall's last payment, 0 while none has come */
    public static int lastResult;

    public static void notifyPaySuccess() {
        lastResult = PAID;
    }

    public static void notifyPayCancel() {
        lastResult = CANCELLED;
    }

    public static void notifyPayFail() {
        lastResult = FAILED;
    }
}
