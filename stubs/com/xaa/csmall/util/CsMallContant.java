// Stand-in for the maker's mall library (com.xaa.csmall): whether the running payment is the mall's.
package com.xaa.csmall.util;

public class CsMallContant {
    public static boolean isMallPay;
}
