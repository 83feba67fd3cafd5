package location

import android.content.Context

/** Holds the application context the location-status check runs against. */
class LocationStatusProvider(val context: Context)
