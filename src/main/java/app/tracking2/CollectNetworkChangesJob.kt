/*
 * Collects the network monitor's change flow into an MqttConnectionCollector bound to this service
 * with the argument 3, suspending while collection runs.
 */
package app.tracking2

import th.co.solbevia.lastmile.service.TrackingService

internal suspend fun TrackingService.collectNetworkChangesJob() =
    networkMonitor.changes.collect(MqttConnectionCollector(service = this, 3))
