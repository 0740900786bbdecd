// Stand-in for Tencent VasSonic's session settings.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
    /**
     * Unlike VasSonic, no session acts on it.
     */
    boolean supportLocalServer;

    public static class Builder {
        private final SonicSessionConfig target = new SonicSessionConfig();

        public Builder setSupportLocalServer(boolean enable) {
            target.supportLocalServer = enable;
            return this;
        }

        public SonicSessionConfig build() {
            return target;
        }
    }
}
