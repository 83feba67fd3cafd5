/*
 * The dependency graph of the whole app: every injectable type is reached through a javax.inject
 * Provider field, created when the component is constructed but built only when get() is first
 * called. Unscoped bindings go straight to a ComponentProvider with the binding's id; singleton
 * ones wrap that provider in DoubleCheck, which builds the object on the first get() and hands
 * back the same one afterwards, once per AppComponent instance. Services reach the graph through
 * serviceComponentBuilder, and securestore callers through deviceSecurePrefs.
 */
package app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.auth.token.CertificateRepositoryImpl
import app.auth.token.ConfigRepositoryImpl
import app.auth.token.LocationRepositoryImpl
import app.auth.token.MqttRepositoryImpl
import app.auth.token.RiderInfoRepositoryImpl
import app.auth.token.TokenRepositoryImpl
import app.auth.token.TrackingEventBufferRepositoryImpl
import app.database.DatabaseHelper
import app.database.DatabaseManager
import app.database.NativeDatabaseHelper
import app.domain.TrackingRepository
import app.localdata.ConfigLocalDataSource
import app.localdata.RiderLocalDataSource
import app.localdata.TokenLocalDataSource
import app.localdata.TrackingEventBufferLocalDataSource
import app.security.CryptoManager
import app.security.IdentityRepository
import app.security.KeyStoreManager
import app.tracking.TrackingViewModel
import auth.AuthRemoteDataSource
import auth.AwsMqttDataSource
import auth.OAuthApi
import auth.RiderApi
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider
import com.amazonaws.regions.Regions
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import di.ServiceComponentImpl
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import location.LocationStatusProvider
import network.NetworkMonitor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import securestore.DeviceSecurePrefs
import securestore.SecureStoreEntryPoint
import timesync.TrueTimeClock
import tracking.TrackingMethodCallHandler

/**
 * The app's singleton component (what Hilt generates as SingletonC): one provider per binding, each
 * built by [ComponentProvider] under its id; the bindings that must be one instance in the process
 * are held by DoubleCheck. Callers read some bindings under more than one name.
 */
class AppComponent(@JvmField val appModule: ApplicationContextModule) :
    GeneratedComponent, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SecureStoreEntryPoint {

    /**
     * Properties initialize top to bottom, so each alias below must follow the field it copies;
     * moved above it, the alias would hold null.
     */
    @JvmField val trueTimeClock: Provider<TrueTimeClock> = singleton(0)
    @JvmField val trueTimeClockProvider = trueTimeClock
    @JvmField val trackingClockProvider = trueTimeClock
    /**
     * Both names reach the same cached LocationRepositoryImpl, so every user shares one instance.
     */
    @JvmField val locationRepository: Provider<LocationRepositoryImpl> = singleton(1)
    @JvmField val locationRepositoryProvider = locationRepository
    /**
     * binding(id) is not cached here: each get() asks ComponentProvider again.
     */
    @JvmField val trackingMethodCallHandlerProvider: Provider<TrackingMethodCallHandler> = binding(2)
    @JvmField val trackingViewModel: Provider<TrackingViewModel> = binding(3)
    @JvmField val locationStatusProvider: Provider<LocationStatusProvider> = binding(4)
    @JvmField val trackingUseCase: Provider<TrackingRepository> = binding(5)
    @JvmField val trackingRepositoryProvider = trackingUseCase
    /**
     * One CoroutineScope for every injection point, so cancelling it stops the coroutines launched
     * in it from any user.
     */
    @JvmField val coroutineScopeProvider: Provider<CoroutineScope> = singleton(6)
    @JvmField val configRepositoryProvider: Provider<ConfigRepositoryImpl> = binding(7)
    @JvmField val apiService: Provider<RiderApi> = singleton(8)
    @JvmField val retrofit: Provider<Retrofit> = singleton(9)
    @JvmField val okHttpClient: Provider<OkHttpClient> = singleton(10)
    @JvmField val tokenRepository: Provider<TokenRepositoryImpl> = singleton(11)
    @JvmField val tokenRepositoryProvider = tokenRepository
    @JvmField val authRemoteDataSource: Provider<AuthRemoteDataSource> = binding(12)
    @JvmField val authApi: Provider<OAuthApi> = binding(13)
    /**
     * A second Retrofit and OkHttp pair, cached apart from ids 9 and 10, so the two stacks never
     * share an instance.
     */
    @JvmField val authRetrofit: Provider<Retrofit> = singleton(14)
    @JvmField val authOkHttpClient: Provider<OkHttpClient> = singleton(15)
    @JvmField val tokenLocalDataSource: Provider<TokenLocalDataSource> = binding(16)
    @JvmField val configLocalDataSource: Provider<ConfigLocalDataSource> = binding(17)
    /**
     * The database manager and both helpers are one per component, so every data source works on
     * the same database objects.
     */
    @JvmField val databaseManager: Provider<DatabaseManager> = singleton(18)
    @JvmField val databaseHelper: Provider<DatabaseHelper> = singleton(19)
    @JvmField val nativeDatabaseHelper: Provider<NativeDatabaseHelper> = singleton(20)
    @JvmField val mqttRepositoryProvider: Provider<MqttRepositoryImpl> = singleton(21)
    @JvmField val awsMqttDataSource: Provider<AwsMqttDataSource> = singleton(22)
    /**
     * The AWS credential providers and the configuration strings below are unscoped; each get()
     * goes back to ComponentProvider for them.
     */
    @JvmField val credentialsProvider: Provider<CognitoCachingCredentialsProvider> = binding(23)
    @JvmField val identityPoolId: Provider<String> = binding(24)
    @JvmField val region: Provider<Regions> = binding(25)
    @JvmField val assumeRoleProvider: Provider<STSAssumeRoleSessionCredentialsProvider> = binding(26)
    @JvmField val awsRoleArn: Provider<String> = binding(27)
    @JvmField val iotEndpoint: Provider<String> = binding(28)
    @JvmField val userPoolId: Provider<String> = binding(29)
    @JvmField val keyStoreManager: Provider<KeyStoreManager> = binding(30)
    @JvmField val trustStoreManager: Provider<IdentityRepository> = binding(31)
    @JvmField val riderLocalDataSource: Provider<RiderLocalDataSource> = singleton(32)
    /**
     * Cached on top of DataStoreProvider's own delegate, which already keeps one store on the
     * file.
     */
    @JvmField val dataStore: Provider<DataStore<Preferences>> = singleton(33)
    @JvmField val cryptoManager: Provider<CryptoManager> = binding(34)
    @JvmField val env: Provider<String> = binding(35)
    @JvmField val riderInfoRepositoryProvider: Provider<RiderInfoRepositoryImpl> = binding(36)
    @JvmField val trackingEventBufferRepositoryProvider: Provider<TrackingEventBufferRepositoryImpl> = binding(37)
    @JvmField val trackingEventBufferLocalDataSource: Provider<TrackingEventBufferLocalDataSource> = binding(38)
    /**
     * Unscoped, so deviceSecurePrefs() below asks ComponentProvider on every call.
     */
    @JvmField val deviceSecurePrefsProvider: Provider<DeviceSecurePrefs> = binding(39)
    @JvmField val certificateRepositoryProvider: Provider<CertificateRepositoryImpl> = binding(40)
    /**
     * One NetworkMonitor for all its users.
     */
    @JvmField val networkMonitorProvider: Provider<NetworkMonitor> = singleton(41)

    /**
     * A fresh builder per call; every service component built from it shares this component's
     * providers.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder = ServiceComponentImpl.Builder(this)

    override fun deviceSecurePrefs(): DeviceSecurePrefs = deviceSecurePrefsProvider.get()

    /**
     * The unchecked cast fixes each binding's type: if a field's declared type differs from what
     * its id builds, the ClassCastException comes at the get() caller.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> binding(id: Int): Provider<T> = ComponentProvider(this, id) as Provider<T>

    /**
     * After the first get() DoubleCheck returns the cached value, so only one call per id reaches
     * ComponentProvider, even when first calls come from several threads at once.
     */
    private fun <T : Any> singleton(id: Int): Provider<T> = DoubleCheck.provider<Provider<T>, T>(binding<T>(id))
}

/** MyApplication and MainActivity name the same component this way. */
typealias GeneratedAppComponent = AppComponent

/** The application context of Hilt's ApplicationContextModule, as ComponentProvider reads it. */
val ApplicationContextModule.context: Context
    get() = ApplicationContextModule_ProvideContextFactory.provideContext(this)
