package com.lanririo.guimi.util;

import java.util.TreeMap;

/**
 * Tells the server whether this build is the one under app-store review ("review" = 1), from the
 * preference "is_in_review" that the server's config sets.
 */
public class ReviewUtil {
    public static void addReviewParams(TreeMap<String, String> params) {
        params.put("review", String.valueOf(PrefUtils.getInt("is_in_review", 0)));
    }
}
