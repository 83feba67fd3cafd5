package unnamed

/** The keep-screen-on state answered to the Dart side. */
data class EnabledMessage(val enabled: Boolean? = null)
