/*
 * Tells whether the wallet package is installed, using the application instance as context.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanririo.guimi.GuimiApplication;

/**
 * Checks for the external wallet app that pays chain transfers in.
 */
public class ChainPayTools {
    public static final String WALLET_PACKAGE = "com.aifuns.wallet";

    public static boolean isWalletInstalled() {
        return isAppInstalled(GuimiApplication.getInstance(), WALLET_PACKAGE);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for basic info only; a package that is not installed throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
