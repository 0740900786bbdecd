// Stand-in for the maker's mall API library (com.xaa.library_csmall_api): the mall user's external id.
package com.xaa.library_csmall_api.util;

public class CsMallConstant {
    /** the app user's id in the mall, set before the mall opens */
    public static String externalId;
}
