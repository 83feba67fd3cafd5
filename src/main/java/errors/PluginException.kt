package errors

/** A keep-screen-on plugin error; [code] 6 means there is no activity to act on. */
class PluginException(val code: Int) :
    Exception(if (code == 6) "Keeping the screen on needs a foreground activity" else "Plugin error $code")
