// Stand-in for Tencent VasSonic's session: it loads its url in the bound client once the client is ready.
package com.tencent.sonic.sdk;

public class SonicSession {
    private final String url;
    private final SonicSessionConfig config;
    private SonicSessionClient client;
    private boolean destroyed;

    SonicSession(String url, SonicSessionConfig config) {
        this.url = url;
        this.config = config;
    }

    public String getUrl() {
        return url;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (this.client != null || destroyed) {
            return false;
        }
        this.client = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    void onClientReady() {
        if (!destroyed && client != null) {
            client.loadUrl(url, null);
        }
    }

    /** Nothing is cached, so a refresh has nothing to renew. */
    public boolean refresh() {
        return !destroyed;
    }

    public void destroy() {
        destroyed = true;
        client = null;
    }

    public boolean isDestroyedOrWaitingForDestroy() {
        return destroyed;
    }
}
