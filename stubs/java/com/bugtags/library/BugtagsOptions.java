// Stand-in for Bugtags' BugtagsOptions (com.bugtags.library): the start options (public for tests).
package com.bugtags.library;

public final class BugtagsOptions {
    public String versionName;
    public int versionCode;
    public boolean capturePlus;

    public static class Builder {
        private final BugtagsOptions o = new BugtagsOptions();

        public Builder versionName(String name) { o.versionName = name; return this; }

        public Builder versionCode(int code) { o.versionCode = code; return this; }

        public Builder enableCapturePlus(boolean enable) { o.capturePlus = enable; return this; }

        public BugtagsOptions build() { return o; }
    }
}
