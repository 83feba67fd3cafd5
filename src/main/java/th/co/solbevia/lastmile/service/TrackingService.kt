/*
 * Runs rider tracking as an Android foreground service: intents start and stop tracking, connect
 * MQTT and switch driver-behavior warnings, and the service owns the location and
 * linear-acceleration subscriptions that feed the tracking pipeline. Location results reach
 * processLocationResult through LocationResultCallback, which turns each one into a JSON tracking
 * request and either publishes it over MQTT or, when it carries events, saves it to the event
 * buffer. The token status flow, network flow and status updates are collected in serviceScope
 * from onCreate until onDestroy cancels that scope after the final flush. State such as
 * trackingStatus, mqttConnectionState, the MQTT jobs and the rider config is shared with the
 * app.tracking2 helpers and is written from Main and, through handleMqttAction, from
 * Dispatchers.IO. Both stop paths go through stopLocationUpdates, which resets state to STOPED and
 * then disconnects MQTT.
 */
package th.co.solbevia.lastmile.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import syncstate.TimeSyncState
import java.time.Instant
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import network.NetworkMonitor
import app.mqtt.state.ConnectionState
import repository.TokenRepository
import app.auth.token.CertificateRepositoryImpl
import app.auth.token.ConfigRepositoryImpl
import app.auth.token.LocationRepositoryImpl
import app.auth.token.MqttRepositoryImpl
import app.auth.token.RiderInfoRepositoryImpl
import app.auth.token.TokenRepositoryImpl
import app.auth.token.TrackingEventBufferRepositoryImpl
import th.co.solbevia.lastmile.R
import th.co.solbevia.lastmile.data.model.request.TrackingRequest
import th.co.solbevia.lastmile.data.model.response.LocationTrackingResult
import th.co.solbevia.lastmile.data.model.response.MqttMessageResponse
import th.co.solbevia.lastmile.data.model.response.WarningSignResponse
import th.co.solbevia.lastmile.domain.entities.AppConfigEntry
import th.co.solbevia.lastmile.domain.entities.ControlProcessEntry
import th.co.solbevia.lastmile.domain.entities.Modality
import th.co.solbevia.lastmile.domain.entities.RiderInfoEntry
import th.co.solbevia.lastmile.domain.entities.RiderTrackingConfig
import th.co.solbevia.lastmile.domain.entities.TrackingEventBufferEntity
import th.co.solbevia.lastmile.domain.entities.WarningEvent
import th.co.solbevia.lastmile.domain.entities.WarningPriority
import th.co.solbevia.lastmile.domain.entities.WarningSoundType
import th.co.solbevia.lastmile.domain.model.DrivingBehavior
import th.co.solbevia.lastmile.domain.model.HarshAcceleration
import th.co.solbevia.lastmile.domain.model.OverSpeedEnd
import th.co.solbevia.lastmile.domain.model.OverSpeedStart
import th.co.solbevia.lastmile.domain.model.TrackingStatus
import timesync.TrueTimeClock
import token.TokenStatus
import tracking2.LocationTrackingProcessor
import tracking2.WarningSoundPlayer
import app.tracking2.InjectedTrackingService
import app.tracking2.LocationResultCallback
import app.tracking2.FlushTrackingTask
import app.tracking2.RiderInfoLoader
import app.tracking2.collectNetworkChangesJob
import app.tracking2.collectStatusUpdatesJob
import app.tracking2.connectMqttCoroutine
import app.tracking2.disconnectMqttJob
import app.tracking2.startTrackingJob

/**
 * Foreground service for rider tracking.
 *
 *   • Accepts START / STOP intent
 *   • Keeps a persistent notification alive
 *   • Connects / disconnects MQTT
 *   • Requests location updates via FusedLocationProviderClient
 *   • Flushes buffered data before stop
 */
class TrackingService : InjectedTrackingService(), SensorEventListener {

    /**
     * Built in onCreate rather than injected, because it needs serviceScope and the injected
     * clock; it is usable only after onCreate, and forceStopTracking resets it.
     */
    lateinit var processor: LocationTrackingProcessor

    /**
     * Drives token throttling and rider-info expiry; callers that must not throw wrap
     * currentTimeMillis and fall back to System.currentTimeMillis.
     */
    @Inject lateinit var clock: TrueTimeClock

    @Inject lateinit var locationRepository: LocationRepositoryImpl
    @Inject lateinit var configRepository: ConfigRepositoryImpl
    @Inject lateinit var mqttRepository: MqttRepositoryImpl
    @Inject lateinit var riderInfoRepository: RiderInfoRepositoryImpl
    @Inject lateinit var trackingEventBufferRepository: TrackingEventBufferRepositoryImpl
    @Inject lateinit var certificateRepository: CertificateRepositoryImpl
    /**
     * Declared as the interface, but every place that forces the status casts it to
     * TokenRepositoryImpl, so the bound implementation must be that class or those casts throw
     * ClassCastException.
     */
    @Inject lateinit var tokenRepository: TokenRepository
    @Inject lateinit var networkMonitor: NetworkMonitor

    // The name the app/tracking2 helpers use for isShaking.
    internal val trackingFlag: Boolean get() = isShaking

    /** The rider's maxCertificateProvisioningDelaySec, the jitter bound for certificate provisioning. */
    internal var fetchCount = 0

    /**
     * Refers to the WarningSoundPlayer singleton itself, not a new instance; each warning method
     * plays through it and then stops it.
     */
    private val warningSoundPlayer = WarningSoundPlayer

    /**
     * Off by default and changed only by ACTION_SET_NOTIFY_DRIVER_BEHAVIOR; while false, no sound
     * plays and no warning sign is emitted, but events still travel in the tracking request.
     */
    private var notifyDriverBehavior: Boolean = false

    companion object {
        private const val TAG = "TrackingService"

        /**
         * The ID handed to startForeground; it must stay non-zero, because startForeground rejects
         * an ID of zero.
         */
        private const val NOTIFICATION_ID = 1

        const val defaultFlags = 0

        private const val NOTIFICATION_CHANNEL_ID = "tracking_channel"

        /**
         * These keys must match those used by whoever builds the intents; the config extra is read
         * as a Parcelable RiderTrackingConfig.
         */
        private const val EXTRA_RIDER_TRACKING_CONFIG = "intent_key_data_rider_tracking_config"
        private const val EXTRA_IS_NOTIFY_DRIVER_BEHAVIOR = "intent_key_data_is_notify_driver_behavior"

        /**
         * Compared against intent.action in onStartCommand; an intent with any other action, or
         * none, does nothing but still returns START_STICKY.
         */
        private const val ACTION_START = "START_TRACKING"
        private const val ACTION_STOP = "STOP_TRACKING"
        private const val ACTION_CONNECT_MQTT = "CONNECT_MQTT"
        private const val ACTION_SET_NOTIFY_DRIVER_BEHAVIOR = "SET_NOTIFY_DRIVER_BEHAVIOR"

        /**
         * Timeout in milliseconds for one fetchAccessToken call in refreshAccessTokenIfNeeded; on
         * timeout the result is null, tokenExpiryTime is left unchanged, and the next call fetches
         * again.
         */
        private const val DELAY_TO_GET_TOKEN = 4000L
        /**
         * Seconds added to the current time after a successful fetch; a fetch at 10 000 ms sets
         * tokenExpiryTime to 13 000 ms, so calls before then return immediately.
         */
        private const val TOKEN_REFRESH_THRESHOLD = 3L

        /**
         * With both at 1000 ms, fused location is asked for a fix every second and delivers none
         * faster than one per second.
         */
        private const val LOCATION_INTERVAL = 1000L
        private const val LOCATION_MIN_INTERVAL = 1000L
        /**
         * Magnitude in m/s² of linear acceleration, with gravity removed, above which isShaking
         * becomes true; x=0.3, y=0.3, z=0.2 gives √0.22 ≈ 0.469, which is not shaking.
         */
        private const val SHAKE_THRESHOLD = 0.5
        private const val ACCELEROMETER_SAMPLING_PERIOD_US = 3 // 3 = normal, 2 = ui, 1 = game, 0 = fastest

        /**
         * Loop counts passed to both playSuspend and stop for each warning priority.
         */
        private const val CRITICAL_LOOP_COUNT = 3
        private const val HIGH_PRIORITY_LOOP_COUNT = 1
        private const val MEDIUM_PRIORITY_LOOP_COUNT = 1
        private const val MEDIUM_PRIORITY_DELAY_MILLIS = 500

        /** The static form StartTrackingContinuation calls. */
        @JvmStatic
        suspend fun refreshAccessTokenIfNeeded(service: TrackingService) = service.refreshAccessTokenIfNeeded()
    }

    /**
     * Set from the START intent, and null if the extra is missing; replaced when background rider
     * info loads and cleared by stopLocationUpdates. processLocationResult dereferences it with
     * !!, so a DrivingTracking result needs it to be set.
     */
    internal var riderTrackingConfig: RiderTrackingConfig? = null
    internal var appConfig: AppConfigEntry? = null
    /**
     * Cached background rider info, used only while Flutter is not alive and isExpired(clock) is
     * false; it is dropped once Flutter is alive again, so the next background gap reloads it.
     */
    private var riderInfo: RiderInfoEntry? = null

    /**
     * The SupervisorJob keeps one failing child, such as a collector or the MQTT job, from
     * cancelling its siblings; the scope lives until onDestroy cancels it after the flush.
     */
    internal val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Accelerometer
    private var linearAccelerationSensor: Sensor? = null
    /**
     * Assigned in onCreate; stopLocationUpdates unregisters this service from it, which is
     * harmless when no listener was registered.
     */
    lateinit var sensorManager: SensorManager
    /**
     * Written on locationHandlerThread by onSensorChanged and read by the helpers through
     * trackingFlag; it is reset on stop so a stale true does not carry into the next start.
     */
    private var isShaking: Boolean = false

    // State
    internal var trackingStatus: TrackingStatus = TrackingStatus.STOPED
    /**
     * This file writes only DISCONNECTED; the other states come from the helpers.
     * ACTION_CONNECT_MQTT treats CONNECTED, CONNECTING, RECONNECTING and CONNECTION_LOST as
     * already in progress.
     */
    internal var mqttConnectionState = ConnectionState.DISCONNECTED

    // Location Variables
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationCallback: LocationResultCallback
    /**
     * One background looper serves both the fused location callbacks and the sensor listener, so
     * neither runs on the main thread; it is started in onCreate and quit in onDestroy.
     */
    private val locationHandlerThread = HandlerThread("LocationHandlerThread")

    /**
     * Starts at 0, so the first refreshAccessTokenIfNeeded always fetches; it is a local throttle
     * horizon, not the token's real expiry.
     */
    private var tokenExpiryTime: Long = 0L
    private var retryCount: Int = 0

    /**
     * tokenMutex guards only refreshAccessTokenIfNeeded, through tryLock, so a concurrent caller
     * skips instead of waiting; the other two mutexes are exposed for the helpers.
     */
    internal val connectMutex = Mutex()
    private val tokenMutex = Mutex()
    internal val disconnectMutex = Mutex()

    /**
     * mqttJob is the coroutine that connectMqtt launches, and its isActive check prevents a second
     * connect loop; disconnectMqtt cancels subscribeJob and cancels and joins mqttJob.
     */
    internal var subscribeJob: Job? = null
    internal var mqttJob: Job? = null
    internal var mqttReconnectJob: Job? = null

    /**
     * Its isContinueProcess gates publishing; when false, results are not sent even while
     * connected, and only results that carry events are buffered.
     */
    internal val controlProcessState = MutableStateFlow(ControlProcessEntry())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Created here, not at declaration, because it needs the lateinit clock.
        processor = LocationTrackingProcessor(serviceScope, clock)

        // The channel must exist before startForeground posts the notification; IMPORTANCE_LOW
        // keeps that notification silent.
        val serviceChannel = NotificationChannel(
            /* id = */ NOTIFICATION_CHANNEL_ID,
            /* name = */ "Rider Tracking Service",
            /* importance = */ NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Used for tracking rider location"
            setShowBadge(false)
        }

        getSystemService(NotificationManager::class.java)
            .createNotificationChannel(serviceChannel)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Null on devices without a linear acceleration sensor; then no listener is registered at
        // start and isShaking stays false.
        linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)

        // The thread must be running before ACTION_START hands its looper to
        // requestLocationUpdates and the sensor Handler.
        locationHandlerThread.start()
        locationCallback = LocationResultCallback(this)

        // Watch the token state
        serviceScope.launch { startupLauncher() }
        // These collectors run until their flow ends or serviceScope is cancelled in onDestroy.
        serviceScope.launch { collectNetworkChanges() }
        serviceScope.launch { collectNetworkChangesJob() }
        serviceScope.launch { collectStatusUpdatesJob(this@TrackingService) }
    }

    override fun onStartCommand(
        intent: Intent?,
        flag: Int,
        startId: Int
    ): Int {

        // A sticky restart delivers a null intent, which matches no branch, so tracking does not
        // resume on its own; a new instance starts at STOPED.
        when (intent?.action) {
            ACTION_CONNECT_MQTT -> {
                Log.i(TAG, "TrackingService.onStartCommand() action=>$ACTION_CONNECT_MQTT")
                Log.i(TAG, "TrackingService.onStartCommand() mqttConnectionState=>${mqttConnectionState.name}")

                // Forcing ACTIVE means an explicit connect or start treats a previously EXPIRED or
                // INACTIVE token as usable, and stopIfTokenExpired then finds nothing to stop.
                if (tokenRepository.tokenStatus.value != TokenStatus.ACTIVE) {
                    (tokenRepository as TokenRepositoryImpl).mutableTokenStatus.value = TokenStatus.ACTIVE
                }

                // Connects only when no connection exists or is in progress; otherwise it just
                // republishes the current state so the UI can pick it up.
                if (mqttConnectionState !in listOf(
                        ConnectionState.CONNECTED,
                        ConnectionState.CONNECTING,
                        ConnectionState.RECONNECTING,
                        ConnectionState.CONNECTION_LOST
                    )) {
                    connectMqtt()
                } else {
                    Log.i(TAG, "Emit mqttConnectionState to UI")
                    serviceScope.launch { connectionStateRefresher() }
                }

            }

            ACTION_START -> {
                Log.i(TAG, "onStartCommand() start action=>$ACTION_START")

                // API 33 and above use the typed overload, older versions the deprecated untyped
                // one; both return null when the extra is missing.
                riderTrackingConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(EXTRA_RIDER_TRACKING_CONFIG, RiderTrackingConfig::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(EXTRA_RIDER_TRACKING_CONFIG)
                }
                Log.i(TAG, "last statusTracking =>  $trackingStatus")

                if (tokenRepository.tokenStatus.value != TokenStatus.ACTIVE) {
                    (tokenRepository as TokenRepositoryImpl).mutableTokenStatus.value = TokenStatus.ACTIVE
                }

                // Sets up only from STOPED. Any other status means the location request and sensor
                // listener already exist, so a repeated START just re-emits the status instead of
                // registering them twice; the config above is still replaced.
                if (trackingStatus == TrackingStatus.STOPED) {
                    val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle("กำลังติดตามการขับขี่")
                        .setContentText("ระบบตรวจจับความเร็วและพฤติกรรมการขับขี่")
                        .setSmallIcon(R.drawable.ic_launcher_foreground)
                        .setOngoing(true)
                        .build()

                    // Promoted to foreground before location is requested, so updates continue
                    // while the app is in the background.
                    startForeground(NOTIFICATION_ID, notification)

                    Log.i(TAG, "startLocationUpdates() start")
                    val request = LocationRequest
                        .Builder(LOCATION_INTERVAL)
                        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                        .setMinUpdateIntervalMillis(LOCATION_MIN_INTERVAL)
                        .build()

                    // Callbacks run on locationHandlerThread's looper, not on the main thread.
                    fusedLocationClient.requestLocationUpdates(
                        request,
                        locationCallback,
                        locationHandlerThread.looper

                    )
                    // Sensor events share the location looper; with no sensor, the block is
                    // skipped.
                    linearAccelerationSensor?.also { accelerometer ->
                        sensorManager.registerListener(
                            this,
                            accelerometer,
                            ACCELEROMETER_SAMPLING_PERIOD_US,
                            Handler(locationHandlerThread.looper)

                        )
                    }

                    // The helper that drives tracking is launched only on this STOPED-to-start
                    // path.
                    serviceScope.launch { startTrackingJob(this@TrackingService) }

                } else {
                    serviceScope.launch { locationRepository.emitTrackingStatus(trackingStatus) }
                }
            }

            ACTION_SET_NOTIFY_DRIVER_BEHAVIOR -> {
                // A missing extra reads as false, which turns warnings off.
                val isNotify = intent.getBooleanExtra(EXTRA_IS_NOTIFY_DRIVER_BEHAVIOR, false)
                Log.i(TAG, "TrackingService.onStartCommand() action=>$ACTION_SET_NOTIFY_DRIVER_BEHAVIOR isNotify=>$isNotify")
                notifyDriverBehavior = isNotify
            }

            ACTION_STOP -> {
                Log.i(TAG, "onStartCommand() start action=>$ACTION_STOP")
                // Runs as a coroutine, so onStartCommand returns before location updates are
                // removed.
                serviceScope.launch { stopTrackingTask() }
            }
            else -> {}
        }

        return START_STICKY
    }

    override fun onDestroy() {
        // The flush is launched first, and serviceScope is cancelled only when it completes, so
        // the flush is not cut short. Because the scope uses Dispatchers.Main, the flush body
        // starts only after onDestroy returns.
        serviceScope.launch { flushTrackingTask() }.invokeOnCompletion {
            // An unsynced clock throws, and a throw here would end the process.
            Log.wtf(TAG, "flushTrackingTask() COMPLETED at ${runCatching { clock.currentTimeMillis() }.getOrElse { System.currentTimeMillis() }}")
            // The collectors started in onCreate end with the service.
            serviceScope.cancel()
        }

        // Cancelled without waiting; the disconnect itself is left to the stop paths.
        mqttJob?.cancel()
        mqttJob = null
        // quitSafely stops the looper once messages already due are handled, so no location or
        // sensor callbacks run after this.
        locationHandlerThread.quitSafely()
        super.onDestroy()
    }

    // region ─────────────── Sensor Callback ────────────────
    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        sensorEvent?.let { event ->
            if (event.sensor?.type == Sensor.TYPE_LINEAR_ACCELERATION) {
                // For TYPE_LINEAR_ACCELERATION, values[0..2] hold the x, y and z acceleration in
                // m/s² with gravity removed.
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]

                val acceleration = sqrt((x * x + y * y + z * z).toDouble())
                // Overwritten on every event, so it reflects only the latest sample.
                isShaking = acceleration > SHAKE_THRESHOLD
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    // endregion

    private suspend fun startupLauncher() {
        // The collector ignores the emitted value; on each status change, stopIfTokenExpired reads
        // tokenStatus.value itself.
        tokenRepository.tokenStatus.collect {
            stopIfTokenExpired()
        }
    }

    internal suspend fun stopIfTokenExpired() {
        // Not while stopped: a STOPPING that no fix can end would keep a later start from tracking.
        if (tokenRepository.tokenStatus.value == TokenStatus.EXPIRED && trackingStatus != TrackingStatus.STOPED) {
            Log.w(TAG, "Token is Expired Stopping TrackingService")
            // Tracking keeps running after this; only a ForceStop result arriving while the status
            // is STOPPING makes processLocationResult stop it.
            trackingStatus = TrackingStatus.STOPPING
            locationRepository.emitTrackingStatus(trackingStatus)
        }
    }

    private suspend fun connectionStateRefresher() {
        locationRepository.setConnectionState(mqttConnectionState)
    }

    /**
     * Only logs connectivity; the catch logs an exception thrown by the flow and ends this
     * collector instead of letting the exception leave the launch.
     */
    private suspend fun collectNetworkChanges() {
        try {
            networkMonitor
                .isOnline
                .collect { isConnected: Boolean ->
                    Log.i(TAG, "collectNetworkChanges(): Network is connected => $isConnected")
                }
        } catch (e: Exception) {
            Log.e(TAG, "collectNetworkChanges: listen error => $e", e)
        }
    }

    private suspend fun flushTrackingTask() {
        // The processor keeps no buffer of its own: what was not sent is already in the event buffer.
        FlushTrackingTask(this).execute()
    }

    /**
     * Publishes buffered events one by one and splits their ids by outcome; with ids 1, 2 and 3
     * where 2 fails, [1, 3] are marked sent and [2] failed. An empty list makes no updates, but
     * clearSentBuffers still runs.
     */
    internal suspend fun syncTrackingEvents(trackingEvents: List<TrackingEventBufferEntity>) {
        val sentIds = ArrayList<Int>()
        val failedIds = ArrayList<Int>()
        trackingEvents.forEach { event ->
            val isSuccess = mqttRepository.publishTelemetry(event.payload, event.riderId).isSuccess
            if (isSuccess) {
                sentIds.add(event.id)
            } else {
                failedIds.add(event.id)
            }
        }
        if (sentIds.isNotEmpty()) {
            trackingEventBufferRepository.updateAsSentStatus(sentIds)
        }
        if (failedIds.isNotEmpty()) {
            trackingEventBufferRepository.updateFailedStatus(failedIds)
        }
        trackingEventBufferRepository.clearSentBuffers()
    }

    // The Flutter side counts as alive when it reported within the last 90 seconds.
    private fun isFlutterAlive(): Boolean {
        val now = try {
            clock.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
        // Also requires a completed time sync; with lastSyncTime 100 000, Flutter counts as alive
        // at now=185 000 (a gap of 85 000) but not at 190 000.
        return TimeSyncState.isSynced && now - TimeSyncState.lastSyncTime < 90000.0
    }

    internal suspend fun processLocationResult(value: LocationTrackingResult) {
        when (value) {
            // ForceStop is ignored unless stopIfTokenExpired has already set STOPPING.
            LocationTrackingResult.ForceStop -> {
                if (trackingStatus == TrackingStatus.STOPPING) {
                    forceStopTracking()
                }
            }

            is LocationTrackingResult.DrivingTracking -> {
                Log.i(TAG, "onCallBackLocationTrackingProcess().isFlutterAlive is ${isFlutterAlive()}")

                // handleWarningEvent is awaited here, so building and publishing this fix waits
                // for it to return.
                if (notifyDriverBehavior && value.trackingInfo.events.isNotEmpty()) {
                    handleWarningEvent(value.trackingInfo.events)
                }

                val trackingInfo = value.trackingInfo
                var trackingRequestBody: TrackingRequest
                // The request source is chosen in order: while Flutter is alive, the START config;
                // then cached rider info that has not expired; otherwise a token fetch and a
                // rider-info load on IO, falling back to the config on null or on an exception.
                if (isFlutterAlive()) {
                    if (riderInfo != null) {
                        riderInfo = null
                    }
                    trackingRequestBody = trackingInfo.toTrackingRequest(riderTrackingConfig!!)
                } else if (riderInfo?.isExpired(clock) == false) {
                    trackingRequestBody = trackingInfo.toTrackingRequestBackgroundProcess(riderInfo!!)
                } else {
                    Log.i(TAG, "riderInfoBgIsNullOrExpire() start getUserInfoBg")
                    trackingRequestBody = try {
                        // The returned token is not used; a throw here lands in the catch and
                        // takes the config path.
                        tokenRepository.fetchAccessToken()
                        val riderInfoBg = withContext(Dispatchers.IO) {
                            RiderInfoLoader(this@TrackingService).run()
                        }
                        Log.i(TAG, "riderInfoBgIsNullOrExpire() getUserInfoBackground succes value => $riderInfoBg")
                        if (riderInfoBg != null) {
                            riderInfo = riderInfoBg
                            // The config is rebuilt from the loaded rider info, so later fixes
                            // made while Flutter is alive use it too.
                            riderTrackingConfig = riderTrackingConfig!!.instantFromRiderInfoBgEntry(riderInfoBg)
                            trackingInfo.toTrackingRequestBackgroundProcess(riderInfo!!)
                        } else {
                            trackingInfo.toTrackingRequest(riderTrackingConfig!!)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "configIsNullOrExpire() getUserInfoBackground  is Error", e)
                        trackingInfo.toTrackingRequest(riderTrackingConfig!!)
                    }
                }

                Log.i(TAG, "onCallBackLocationTrackingProcess() trackingRequestBody => $trackingRequestBody")
                val trackingRequestJsonString = Gson().toJson(trackingRequestBody.toMap()) ?: ""
                val hasEvents = trackingRequestBody.events.isNotEmpty()
                Log.i(TAG, "onCallBackLocationTrackingProcess() trackingRequestJsonString => $trackingRequestJsonString")
                // Publishes only while connected and allowed by controlProcessState; otherwise
                // only results with events are buffered, and plain position fixes are dropped.
                val isPublishable = mqttConnectionState == ConnectionState.CONNECTED &&
                    controlProcessState.value.isContinueProcess
                withContext(Dispatchers.IO) {
                    if (isPublishable) {
                        mqttRepository.publishTelemetry(trackingRequestJsonString, trackingRequestBody.riderId)
                    } else if (hasEvents) {
                        trackingEventBufferRepository.saveTrackingEvent(trackingRequestJsonString, trackingRequestBody.riderId)
                    }
                }
            }

            is LocationTrackingResult.DrivingMetrics -> {
                val driverLogResponse = value.drivingMetrics
                Log.d(TAG, "onCallBackLocationTrackingProcess() LocationTrackingResult.DrivingMetrics => \$$driverLogResponse")
                Log.i("LocationRepositoryImpl", "emitDrivingMetrics() result => $driverLogResponse")
                // Forwarded on the repository's metrics flow for its collectors.
                locationRepository.drivingMetricsFlow.emit(driverLogResponse)
            }
        }
    }

    private suspend fun handleWarningEvent(events: List<DrivingBehavior>) {
        Log.i(TAG, "handleWaringEvent() events => $events")
        val warningEvents = mutableListOf<WarningEvent>()
        // OverSpeedStart maps to MEDIUM and OverSpeedEnd to nothing; HarshAcceleration with a
        // value above 0.0 is acceleration (HIGH), while 0.0 or below is braking (CRITICAL).
        events.forEach { dbEvent ->
            when (dbEvent) {
                is OverSpeedStart -> {
                    val event =  WarningEvent(
                        priority = WarningPriority.MEDIUM,
                        modality = Modality.VISUAL_ATTENTION,
                        message = "คุณกำลังขับเร็วเกินความปลอดภัย"
                    )
                    warningEvents.add(event)
                }
                is OverSpeedEnd -> {}
                is HarshAcceleration -> {
                    val event = WarningEvent(
                        priority = if (dbEvent.acceleration > 0.0) WarningPriority.HIGH else WarningPriority.CRITICAL,
                        modality = Modality.VISUAL_ATTENTION,
                        message = if (dbEvent.acceleration > 0.0) "คุณมีการเร่งเครื่องที่รุนแรง" else "คุณมีการเบรกอย่างรุนแรง"
                    )
                    warningEvents.add(event)
                }
            }
        }


        // Enum comparison uses declaration order, so this picks the event whose WarningPriority
        // constant is declared earliest, and on a tie the first such event in the list. Only one
        // warning plays per batch, and an empty list plays nothing.
        val warningEvent = warningEvents.minByOrNull { it.priority }
        if (warningEvent != null) {
            Log.i(TAG, "handleWaringEvent() warningEvent => $warningEvent")
            when (warningEvent.priority) {
                WarningPriority.CRITICAL -> showCriticalWarning(warningEvent)

                WarningPriority.HIGH -> showHighPriorityWarning(warningEvent)

                WarningPriority.MEDIUM -> showMediumPriorityWarning(warningEvent)

                WarningPriority.LOW -> {}
            }

        }
    }

    /**
     * Each show method plays the sound for its type and loop count, emits a warning sign carrying
     * the count that playSuspend returned, and then stops the player.
     */
    suspend fun showCriticalWarning(warningEvent: WarningEvent) {
        Log.i(TAG, "showCriticalWarning() warningEvent => $warningEvent")

        val playedCount = warningSoundPlayer.playSuspend(
            this,
            WarningSoundType.CRITICAL,
            CRITICAL_LOOP_COUNT
        )

        val warningSignResponse = WarningSignResponse(
            warningEvent.priority.name,
            warningEvent.modality.name,
            warningEvent.message,
            playedCount
        )
        locationRepository.emitWarningSign(warningSignResponse)

        warningSoundPlayer.stop(
            this,
            WarningSoundType.CRITICAL,
            CRITICAL_LOOP_COUNT
        )
    }

    /**
     * Same sequence as showCriticalWarning, using the DANGER sound and HIGH_PRIORITY_LOOP_COUNT.
     */
    suspend fun showHighPriorityWarning(warningEvent: WarningEvent) {
        Log.i(TAG, "showHighPriorityWarning() warningEvent => $warningEvent")

        val playedCount = warningSoundPlayer.playSuspend(
            this,
            WarningSoundType.DANGER,
            HIGH_PRIORITY_LOOP_COUNT
        )

        val warningSignResponse = WarningSignResponse(
            warningEvent.priority.name,
            warningEvent.modality.name,
            warningEvent.message,
            playedCount
        )
        locationRepository.emitWarningSign(warningSignResponse)

        warningSoundPlayer.stop(
            this,
            WarningSoundType.DANGER,
            HIGH_PRIORITY_LOOP_COUNT
        )
    }

    /**
     * Same sequence, using the CAUTION sound and MEDIUM_PRIORITY_LOOP_COUNT.
     */
    suspend fun showMediumPriorityWarning(warningEvent: WarningEvent) {
        Log.i(TAG, "showMediumPriorityWarning() warningEvent => $warningEvent")

        val playedCount = warningSoundPlayer.playSuspend(
            this,
            WarningSoundType.CAUTION,
            MEDIUM_PRIORITY_LOOP_COUNT
        )

        val warningSignResponse = WarningSignResponse(
            warningEvent.priority.name,
            warningEvent.modality.name,
            warningEvent.message,
            playedCount - MEDIUM_PRIORITY_DELAY_MILLIS
        )
        locationRepository.emitWarningSign(warningSignResponse)

        warningSoundPlayer.stop(
            this,
            WarningSoundType.CAUTION,
            MEDIUM_PRIORITY_LOOP_COUNT
        )
    }

    suspend fun stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates() is stopLocation")
        // Location and sensor input are removed before the state is reset, so no new fix is
        // processed against a cleared config.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        sensorManager.unregisterListener(this)

        isShaking = false

        trackingStatus = TrackingStatus.STOPED
        locationRepository.emitTrackingStatus(trackingStatus)

        // Cleared so the next START must supply a fresh config.
        riderTrackingConfig = null

        // The disconnect comes last, after STOPED has been emitted to observers.
        disconnectMqtt()
    }

    private suspend fun stopTrackingTask() {
        stopLocationUpdates()
        // STOP_FOREGROUND_REMOVE also removes the notification; stopSelf then leads to onDestroy,
        // which runs the final flush.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    fun connectMqtt() {
        Log.i(TAG, "connectMqtt() mqttJob isActive => ${mqttJob?.isActive}")
        // Guards only against a live connect job, not against mqttConnectionState; callers such as
        // ACTION_CONNECT_MQTT check the state themselves.
        if(mqttJob?.isActive == true) return

        mqttJob = serviceScope.launch {
            connectMqttCoroutine(this@TrackingService)
        }
    }

    suspend fun disconnectMqtt() {
        Log.i(TAG, "call disConnectMqtt()")

        // The state is set and published before the jobs are cancelled, so observers see
        // DISCONNECTED right away.
        mqttConnectionState = ConnectionState.DISCONNECTED

        locationRepository.setConnectionState(mqttConnectionState)

        if (subscribeJob?.isActive == true) {
            Log.i(TAG, "Stop subscribe....")
            subscribeJob?.cancel()
            subscribeJob = null
        }

        if (mqttJob?.isActive == true) {
            Log.i(TAG, "Stopping mqttJob...")
            // This waits for the connect loop to end before the broker is disconnected, so no
            // session is still being set up when disconnect() is called.
            mqttJob?.cancelAndJoin()
            mqttJob = null
        }

        try {
            // Errors are logged and not rethrown, so the stop paths that call this still finish.
            disconnectMqttJob()
        } catch (e: Exception) {
            Log.e(TAG, "Error disconnecting MQTT", e)
        }
        Log.i(TAG, "disConnectMqtt completed.")
    }

    internal suspend fun handleMqttAction(response: MqttMessageResponse) {
        // Any action not listed here is ignored.
        when (response.action) {
            "DISCONNECT_MQTT" -> {
                Log.i(TAG, "Received DISCONNECT_MQTT_ACTION, disconnecting MQTT...")
                withContext(Dispatchers.IO) {
                    disconnectMqtt()
                }
            }

            "RECONNECT_MQTT" -> {
                Log.i(TAG, "Received RECONNECT_MQTT_ACTION, connecting MQTT...")
                withContext(Dispatchers.IO) {
                    // connectMqtt launches into serviceScope, so Dispatchers.IO affects only the
                    // guard check, not the connect loop.
                    connectMqtt()
                }
            }

            "CLEAR_CERTIFICATE" -> {
                Log.i(TAG, "Received CLEAR_CERTIFICATE_ACTION, clear certificate...")
                withContext(Dispatchers.IO) {
                    certificateRepository.clearCertificate()
                }
            }

            "STOP_TRACKING" -> {
                Log.i(TAG, "Received STOP_TRACKING_ACTION, stopping tracking...")
                // Launched in serviceScope rather than awaited, so the stop keeps running even if
                // the calling coroutine is cancelled during disconnectMqtt.
                serviceScope.launch {
                    stopTrackingTask()
                }
            }
        }
    }

    internal suspend fun refreshAccessTokenIfNeeded() {
        // tryLock lets a concurrent caller return at once instead of queueing behind a fetch
        // already in progress.
        if (!tokenMutex.tryLock()) {
            Log.i(TAG, "Token is fetching by another process, skipping check...")
            return
        }
        try {
            // Within the TOKEN_REFRESH_THRESHOLD window after the last successful fetch, no fetch
            // is made.
            if (clock.currentTimeMillis() < tokenExpiryTime) {
                return
            }

            Log.i(TAG, "Token expired, fetching new token")
            val accessToken = withTimeoutOrNull(DELAY_TO_GET_TOKEN) {
                tokenRepository.fetchAccessToken()
            }

            // A null result, whether from a timeout or a null token, leaves tokenExpiryTime
            // unchanged, so the next call tries again.
            if (accessToken != null) {
                Log.i(TAG, "Fetch token success, updating expiry time.")
                tokenExpiryTime =
                    Instant.ofEpochMilli(clock.currentTimeMillis()).plusSeconds(TOKEN_REFRESH_THRESHOLD)
                        .toEpochMilli()
            } else {
                Log.w(TAG, "Fetch token failed or timeout, will retry next second.")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error inside refreshAccessTokenIfNeeded(): ${e.message}", e)
            FirebaseCrashlytics.getInstance().apply {
                log("Failed to refresh token inside refreshAccessTokenIfNeeded()")
                setCustomKey("current_time", "")
                recordException(e)
            }
        } finally {
            // The lock is taken before try, so this unlock matches it on every path, including the
            // early return.
            tokenMutex.unlock()
        }
    }

    suspend fun forceStopTracking() {
        Log.i(TAG, "forceStopTracking() is start")
        // Unlike stopTrackingTask, this also marks the token INACTIVE and resets the processor;
        // both happen after stopSelf, which only requests onDestroy and does not run it yet.
        stopLocationUpdates()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        (tokenRepository as TokenRepositoryImpl).mutableTokenStatus.value = TokenStatus.INACTIVE

        // Reset the processor's tracking state
        processor.reset()
    }
}
