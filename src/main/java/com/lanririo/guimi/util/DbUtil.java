package com.lanririo.guimi.util;

import com.lidroid.xutils.DbUtils;
import com.lanririo.guimi.GuimiApplication;

/**
 * The app's one database.
 */
public class DbUtil {
    private static DbUtils dbUtils;
    private static GuimiApplication owner;

    public static synchronized DbUtils getDbUtils() {
        // A new Application (a new start of the app) opens the store again.
        if (dbUtils == null || owner != GuimiApplication.getInstance()) {
            owner = GuimiApplication.getInstance();
            dbUtils = DbUtils.create(owner, "guimi.db");
        }
        return dbUtils;
    }
}
