package com.lanririo.guimi;

/**
 * Server addresses. They all come from one setting, the system property "guimi.server", whose
 * default is this machine; ConfigUtils may move apiBaseUrl and call initDefinUrl again.
 */
public class Define {
    public static String apiBaseUrl = System.getProperty("guimi.server", "http://127.0.0.1:8086/");

    /** Ids the WeChat and QQ stand-ins are registered with. */
    public static final String wechatAppId = "wx_guimi";
    public static final String qqAppId = "qq_guimi";
    public static final String fileProviderAuthority = "com.lanririo.guimi.aif.fileprovider";
    public static final String defineTips5 = "网络不给力，请稍后再试";
    /** Set from the server config's env. */
    public static int retryCount = 1;

    public static String WEB_BASE_URL;
    public static String redHelpUrl;
    public static String downloadPicPrefixUrl;
    public static String captchaUrl;
    public static String registerUrl;
    public static String loginUrl;
    public static String logoutUrl;
    public static String accountInfoUrl;
    public static String configUrl;

    static {
        initDefinUrl();
    }

    public static void initDefinUrl() {
        if (!apiBaseUrl.endsWith("/")) {
            apiBaseUrl = apiBaseUrl + "/";
        }
        WEB_BASE_URL = apiBaseUrl;
        redHelpUrl = apiBaseUrl + "help/red_packet";
        downloadPicPrefixUrl = apiBaseUrl + "api/v1/file/download?id=";
        captchaUrl = apiBaseUrl + "api/v1/account/captcha";
        registerUrl = apiBaseUrl + "api/v1/account/register";
        loginUrl = apiBaseUrl + "api/v1/account/login";
        logoutUrl = apiBaseUrl + "api/v1/account/logout";
        accountInfoUrl = apiBaseUrl + "api/v1/account/info";
        configUrl = apiBaseUrl + "api/v1/config";
    }
}
