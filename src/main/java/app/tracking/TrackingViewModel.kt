package app.tracking

import androidx.lifecycle.ViewModel
import app.domain.TrackingRepository
import location.LocationStatusProvider

/** The location channel's controller; its scope runs the tracking coroutines. */
class TrackingViewModel(
    val locationStatusProvider: LocationStatusProvider,
    val repository: TrackingRepository
) : ViewModel()
