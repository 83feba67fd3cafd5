// Stand-in for the calls SDK's generated resource class com.sendbird.calls.R: its app name is the app's.
package com.sendbird.calls;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = th.co.solbevia.lastmile.R.string.app_name;

        private string() {}
    }
}
