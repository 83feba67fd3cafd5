package unnamed

/** The keep-screen-on toggle request from the Dart side: [enable] turns it on or off. */
data class ToggleMessage(val enable: Boolean? = null)
