package app.domain

import app.auth.token.LocationRepositoryImpl

/** The tracking use case: the UI side's way to the shared location repository and its flows. */
class TrackingRepository(val locationRepository: LocationRepositoryImpl)
