/*
 * Keeps an MQTT session for the tracking service going in a loop. On each pass it fetches an id
 * token, makes sure a certificate exists for the rider (provisioning one in up to three tries if
 * not), and then runs the session on the IO dispatcher until it returns or throws. Errors are
 * sorted into retryable and fatal groups, and certificate-expiry errors are counted across passes.
 * Every break sets the service's connection state to DISCONNECTED and publishes it through the
 * location repository before leaving.
 */
package app.tracking2

import android.util.Log
import app.auth.token.TokenRepositoryImpl
import app.mqtt.state.ConnectionState
import app.errors.AuthException
import app.errors.InvalidClientException
import app.errors.InvalidRequestException
import app.errors.MissingBodyException
import app.errors.MqttConnectionLostException
import app.errors.MqttProtocolException
import app.errors.MqttSessionException
import app.errors.MqttTimeoutException
import app.network.HttpStatusException
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import th.co.solbevia.lastmile.service.TrackingService
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Results reach the service through mqttConnectionState, the location repository and
 * controlProcessState rather than through a return value; the function returns only once the loop
 * is left.
 */
suspend fun CoroutineScope.connectMqttCoroutine(service: TrackingService){
    // Timestamp for controlProcessState.lastTime; each path reassigns it from service.clock just
    // before use and falls back to System.currentTimeMillis when the clock throws.
    var nowTime: Long
    // Lives across loop passes so certificate-expiry errors are counted over several connect
    // attempts; only the certificate-expiry branch changes it, and other errors leave it as it is.
    var consecutiveCertError = 0

    try {
        Log.i("TrackingService","connectMqtt() Start Connecting")

        while (isActive) {
            try {
                // ---------------------
                // Fetch idToken from TokenRepository
                val tokenRepo = service.tokenRepository as TokenRepositoryImpl
                // A null token ends the loop below instead of retrying, while an exception thrown
                // here goes to the catch and is classified like any connect error.
                val idToken = tokenRepo.getIdToken()
                Log.i("TrackingService","connectMqtt() getIdToken success")

                if (idToken == null) {
                    Log.w("TrackingService","connectMqtt() idToken is null")
                    service.mqttConnectionState = ConnectionState.DISCONNECTED
                    service.locationRepository.emitConnectionState(service.mqttConnectionState)

                    nowTime = try {
                        service.clock.now()
                    } catch (e: Exception) {
                        Log.e("TrackingService", "connectMqtt failed to get TrueTime, fallback to System time", e)
                        System.currentTimeMillis()
                    }
                    // getAndUpdate replaces the state atomically from its current value, so fields
                    // not named in copy keep what other writers set; the returned old value is
                    // ignored.
                    service.controlProcessState.getAndUpdate {
                        it.copy(
                            initMqttConnected = false,
                            isCertError = false,
                            lastTime = nowTime,
                        )
                    }
                    // Both the device clock and service.clock are logged so the two can be
                    // compared when the token is missing.
                    withContext(Dispatchers.IO){
                        val logTime = try {
                            service.clock.now()
                        } catch (e: Exception) {
                            Log.e("TrackingService", "idToken is null. Fail to get TrueTime, fallback to System time", e)
                            System.currentTimeMillis()
                        }
                        Log.e("TrackingService", "idToken is null. Device time: ${System.currentTimeMillis()}. True time: $logTime")
                    }
                    Log.w("TrackingService", "connectMqtt() disconnect MQTT")
                    break
                }

                // ---------------------
                // Check the rider's certificate; provision a new one if it is missing or expired
                if (!service.certificateRepository.hasValidCertificateForRider(service.riderTrackingConfig!!.riderId)) {
                    // A null riderTrackingConfig throws NullPointerException at the check above;
                    // that is neither retryable nor fatal, so the catch waits two seconds and
                    // tries again.
                    Log.i("TrackingService","connectMqtt() Certificate not found or expired in KeyStore. Starting provisioning flow...")

                    // --- Certificate Provisioning Block (up to 3 attempts, 3s interval) ---
                    val maxProvisionAttempts = 3
                    var provisionSuccess = false

                    for (attempt in 1..maxProvisionAttempts) {
                        Log.i("TrackingService","connectMqtt() Certificate provisioning attempt $attempt/$maxProvisionAttempts")

                        // provisionCertificate reports failure as a Result, so a failed attempt is
                        // logged and retried here rather than reaching the outer catch.
                        val attemptResult = withContext(Dispatchers.IO) {
                            provisionCertificate(service)
                        }

                        if (attemptResult.isSuccess) {
                            provisionSuccess = true
                            Log.i("TrackingService","connectMqtt() Certificate provisioning succeeded on attempt $attempt")
                            break
                        } else {
                            Log.e("TrackingService","connectMqtt() Certificate provisioning failed on attempt $attempt/$maxProvisionAttempts", attemptResult.exceptionOrNull())
                            // No wait follows the last attempt: three failures give two waits, 6
                            // seconds in total besides the attempts themselves.
                            if (attempt < maxProvisionAttempts) {
                                delay(3000L)
                            }
                        }
                    }

                    // Only this path calls logProvisioningFailure, and the loop stops instead of
                    // connecting without a certificate.
                    if (!provisionSuccess) {
                        Log.e("TrackingService","connectMqtt() Exceeded max provisioning attempts ($maxProvisionAttempts). Stopping connectMqtt.")
                        service.mqttConnectionState = ConnectionState.DISCONNECTED
                        service.locationRepository.emitConnectionState(service.mqttConnectionState)

                        nowTime = try {
                            service.clock.now()
                        } catch (e: Exception) {
                            Log.e("TrackingService", "connectMqtt failed to get TrueTime, fallback to System time", e)
                            System.currentTimeMillis()
                        }
                        service.controlProcessState.getAndUpdate {
                            it.copy(initMqttConnected = false, isCertError = false, lastTime = nowTime)
                        }
                        withContext(Dispatchers.IO) {
                            logProvisioningFailure(service)
                        }
                        break
                    }
                }

                // ---------------------
                // Connect to MQTT; the loop starts over once this returns
                withContext(Dispatchers.IO) {
                    // Exceptions from the session, like those from the earlier steps in this try,
                    // go to the catch below.
                    connectMqttSession(service)
                }

            } catch (e: Exception) {
                // Read once before the exception is classified, so every branch below records the
                // same time.
                nowTime = try {
                    service.clock.now()
                } catch (ex: Exception) {
                    Log.e("TrackingService", "connectMqtt failed to get TrueTime, fallback to System time", ex)
                    System.currentTimeMillis()
                }

                // On the JVM kotlinx.coroutines.CancellationException is an alias of this class,
                // so cancellation thrown by delay or withContext inside the try lands here and
                // ends the loop instead of propagating.
                if (e is CancellationException) {
                    Log.i("TrackingService","connectMqtt() cancelled intentionally.")
                    service.mqttConnectionState = ConnectionState.DISCONNECTED
                    service.locationRepository.emitConnectionState(service.mqttConnectionState)
                    service.controlProcessState.getAndUpdate { it.copy(initMqttConnected = false, isCertError = false, lastTime = nowTime) }
                    break
                }

                Log.e("TrackingService", "MQTT error", e)

                // This value only feeds the isCertError flag set below; whether the loop repeats
                // depends on isFatal and the certificate branch. Example: HTTP 503 gives true,
                // HTTP 404 gives false. AuthException and MqttConnectionLostException are in both
                // lists, and the fatal branch decides their outcome.
                val isRetry = when (e) {
                    is HttpStatusException -> e.statusCode == 429 || e.statusCode in 500..599
                    is IOException,
                    is MqttTimeoutException,
                    is AuthException,
                    is MissingBodyException,
                    is MqttConnectionLostException -> true
                    else -> false
                }

                // A fatal error leaves the loop after disconnectCleanup; other errors go on to the
                // certificate-message test and then a two-second wait.
                val isFatal = when (e) {
                    is AuthException,
                    is InvalidRequestException,
                    is InvalidClientException,
                    is MqttProtocolException,
                    is MqttSessionException,
                    is MqttConnectionLostException,
                    is NotAuthorizedException -> true
                    else -> false
                }

                // Runs only while initMqttConnected is true and keeps it true, while isCertError
                // takes isRetry. Any HttpStatusException passes the first test, so a 404 gets here
                // with isCertError set to false.
                if ((e is HttpStatusException || isRetry || isFatal) && service.controlProcessState.value.initMqttConnected) {
                    Log.i("TrackingService","connectMqtt() Exception nowTime=>$nowTime")
                    service.controlProcessState.getAndUpdate {
                        it.copy(initMqttConnected = it.initMqttConnected, isCertError = isRetry, lastTime = nowTime)
                    }
                }

                // This exit calls disconnectCleanup, not the disconnectMqtt used after repeated
                // certificate errors.
                if (isFatal) {
                    Log.i("TrackingService","Fatal error - cleanup and exit: ${e::class.simpleName}")
                    service.mqttConnectionState = ConnectionState.DISCONNECTED
                    service.locationRepository.emitConnectionState(service.mqttConnectionState)
                    withContext(Dispatchers.IO) {
                        disconnectCleanup(service)
                    }
                    break
                }

                // Detection rests only on the message text, so a certificate problem reported
                // under another message takes the ordinary retry path; fatal errors never reach
                // this test.
                val isCertExpiredError = e.message?.contains("CertExpiredOrRevokedNeedProvisioning", ignoreCase = true) == true
                if (isCertExpiredError) {
                    // Only a successful connect sets initMqttConnected again after an error clears
                    // it, so a connect since the last error starts the count anew.
                    consecutiveCertError = if (service.controlProcessState.value.initMqttConnected) 1 else consecutiveCertError + 1
                    Log.w("TrackingService","Certificate error detected (Consecutive count: $consecutiveCertError/3). Clearing KeyStore certificate...")

                    // Log to FirebaseCrashlytics with current consecutive count
                    try {
                        // Wrapped so a Crashlytics failure cannot stop the certificate handling
                        // that follows.
                        val crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
                        crashlytics.log("TrackingService detected isCertError (Consecutive count: $consecutiveCertError/3)")
                        crashlytics.setCustomKey("consecutive_cert_error_count", consecutiveCertError)
                        crashlytics.setCustomKey("rider_id", service.riderTrackingConfig?.riderId ?: "")
                        crashlytics.setCustomKey("cert_error_message", e.message ?: "")
                        crashlytics.setCustomKey("current_time", "")
                        crashlytics.recordException(e)
                    } catch (logError: Exception) {
                        Log.e("TrackingService", "Failed to log to FirebaseCrashlytics", logError)
                    }

                    // The certificate is cleared on every detection, including the third, before
                    // the stop check.
                    service.certificateRepository.clearCertificate()
                    // Setting initMqttConnected false here lets the count grow: after a connected
                    // session fails, the errors count 1, then 2 and 3 if no connect succeeds
                    // between them.
                    service.controlProcessState.getAndUpdate {
                        it.copy(initMqttConnected = false, isCertError = false, lastTime = nowTime)
                    }

                    // Three errors with no successful connect between them stop the loop.
                    if (consecutiveCertError >= 3){
                        Log.e("TrackingService","Certificate error occurred 3 consecutive times. Stopping connectMqtt loop.")
                        service.mqttConnectionState = ConnectionState.DISCONNECTED
                        service.locationRepository.emitConnectionState(service.mqttConnectionState)
                        withContext(Dispatchers.IO) {
                            disconnectMqtt(service)
                        }
                        break
                    }
                    // continue skips the delay below, so each pass waits two seconds, not four.
                    delay(2_000L)
                    continue
                }

                // These delays sit in the catch block, outside the inner try, so a cancellation
                // during them is not caught there and leaves through the finally without reaching
                // clearMqttJob.
                delay(2_000L)
            }
        }

        Log.i("TrackingService","connectMqtt() loop finished")
        // Reached after any break or when the scope is no longer active, but not when an exception
        // escapes the loop.
        clearMqttJob(service)
    } finally {
        // Runs on every exit, including escaping exceptions, and only logs.
        Log.i("TrackingService","connectMqtt() finally")
    }
}
