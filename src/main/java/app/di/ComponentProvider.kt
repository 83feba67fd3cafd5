/*
 * Builds one dependency of the app's object graph, chosen by a numeric id, and takes each input
 * from other providers on the shared AppComponent by calling get() on them. A request for the
 * rider API, for example, goes through the main Retrofit, its OkHttpClient and the token
 * repository, and from there down to the local data sources and both database helpers. The class
 * holds nothing besides the component and the id, so the component decides whether a get() returns
 * a shared instance or a new one.
 */
package app.di

import auth.AuthRemoteDataSource
import auth.AwsMqttDataSource
import auth.OAuthApi
import auth.RiderApi
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider
import com.amazonaws.regions.Regions
import app.database.DatabaseHelper
import app.database.DatabaseManager
import app.database.NativeDatabaseHelper
import dagger.internal.Preconditions
import datastore.DataStoreProvider
import interceptor.AuthInterceptor
import interceptor.AuthInterceptorUa
import interceptor.HttpInterceptor
import interceptor.TokenAuthenticator
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.localdata.ConfigLocalDataSource
import app.localdata.RiderLocalDataSource
import app.localdata.TokenLocalDataSource
import app.localdata.TrackingEventBufferLocalDataSource
import location.LocationStatusProvider
import network.CertificatePinning
import network.NetworkMonitor
import network.RetrofitFactory
import okhttp3.OkHttpClient
import app.auth.token.CertificateRepositoryImpl
import app.auth.token.ConfigRepositoryImpl
import app.auth.token.LocationRepositoryImpl
import app.auth.token.MqttRepositoryImpl
import app.auth.token.RiderInfoRepositoryImpl
import app.auth.token.TokenRepositoryImpl
import app.auth.token.TrackingEventBufferRepositoryImpl
import app.security.CryptoManager
import app.security.IdentityRepository
import app.security.KeyStoreManager
import securestore.DeviceSecurePrefs
import timesync.TrueTimeClock
import tracking.TrackingMethodCallHandler
import app.domain.TrackingRepository
import app.tracking.TrackingViewModel

/**
 * Each instance serves one binding, fixed by providerId at construction. Because get() returns
 * Any, the real type comes only from the branch it takes.
 */
@Suppress("UNCHECKED_CAST")
class ComponentProvider(val component: AppComponent, val providerId: Int) : Provider<Any> {

    // providerId에 해당하는 의존성을 생성해 반환한다
    override fun get(): Any {
        // Every id from 0 to 41 needs a branch here. Any other id throws AssertionError, so a new
        // binding must get both an id and a case.
        return when (providerId) {
                // Every case that needs the Android context reads it from appModule and passes it
                // to checkNotNullFromProvides before it constructs anything, so a missing context
                // fails at that point and not inside a constructor.
                0 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c); TrueTimeClock(c) }
                1 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c); LocationRepositoryImpl(c) }
                // Asking for this handler first builds the tracking view model, which in turn
                // needs the location status provider and the tracking use case.
                2 -> { val vm = component.trackingViewModel.get(); TrackingMethodCallHandler(vm) }
                3 -> { val lsp = component.locationStatusProvider.get(); val ucs = component.trackingUseCase.get(); TrackingViewModel(lsp, ucs) }
                4 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c); LocationStatusProvider(c) }
                5 -> { val repo = component.locationRepository.get(); TrackingRepository(repo) }
                // SupervisorJob keeps one failing child coroutine from cancelling its siblings or
                // the scope. Work started in this scope runs on the Main dispatcher unless it
                // switches.
                6 -> { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
                7 -> { val api = component.apiService.get(); val t = component.trueTimeClock.get(); ConfigRepositoryImpl(api, t) }
                // This makes a Retrofit proxy for RiderApi on the main Retrofit, which uses the
                // token-aware client. The auth API is made on a separate Retrofit instead.
                8 -> { val r = component.retrofit.get(); r.create(RiderApi::class.java) }
                9 -> { val c = component.okHttpClient.get(); RetrofitFactory.create(c, "https://api.example") }
                // The main client pins certificates and adds two HttpInterceptor layers: the first
                // wraps the user-agent interceptor and the token-based AuthInterceptor, and the
                // second has no list. The same token repository backs a TokenAuthenticator, which
                // OkHttp calls when a response carries an authentication challenge. The timeouts
                // are 5 s to connect, 10 s to read and 8 s to write.
                10 -> { val t = component.tokenRepository.get(); val pinner = CertificatePinning.certificatePinner; val bld = OkHttpClient.Builder(); bld.certificatePinner(pinner)
                    bld.addInterceptor(HttpInterceptor(listOf(AuthInterceptorUa(), AuthInterceptor(t)))); bld.addInterceptor(HttpInterceptor())
                    bld.authenticator(TokenAuthenticator(t)); val unit=TimeUnit.SECONDS; bld.connectTimeout(5, unit); bld.readTimeout(10, unit); bld.writeTimeout(8, unit)
                    bld.build() }
                11 -> { val r = component.authRemoteDataSource.get(); val l = component.tokenLocalDataSource.get(); val t = component.trueTimeClock.get(); TokenRepositoryImpl(r, l, t) }
                12 -> { val api = component.authApi.get(); AuthRemoteDataSource(api) }
                13 -> { val r = component.authRetrofit.get(); r.create(OAuthApi::class.java) }
                14 -> { val c = component.authOkHttpClient.get(); RetrofitFactory.create(c, "https://auth.example") }
                // This client has the same pinning and timeouts as the main one, but it has no
                // authenticator and does not use the token repository. That matters because the
                // token repository needs the auth remote data source, which needs the auth API,
                // the auth Retrofit and then this client. If this client required the token
                // repository, the graph would loop.
                15 -> { val pinner = CertificatePinning.certificatePinner; val bld = OkHttpClient.Builder(); bld.certificatePinner(pinner)
                    bld.addInterceptor(HttpInterceptor(listOf(AuthInterceptor()))); bld.addInterceptor(HttpInterceptor())
                    val unit=TimeUnit.SECONDS; bld.connectTimeout(5, unit); bld.readTimeout(10, unit); bld.writeTimeout(8, unit)
                    bld.build() }
                16 -> { val c = component.configLocalDataSource.get(); val t = component.trueTimeClock.get(); TokenLocalDataSource(c, t) }
                17 -> { val d = component.databaseManager.get(); ConfigLocalDataSource(d) }
                18 -> { val d = component.databaseHelper.get(); val n = component.nativeDatabaseHelper.get(); DatabaseManager(d, n) }
                19 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c)
                    // The file name comes from the package name with dots changed to underscores,
                    // so package a.b.c gives a_b_c.db. Null and version 1 are passed straight to
                    // the helper.
                    DatabaseHelper(c, "${c.packageName.replace('.', '_')}.db", null, 1) }
                20 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c)
                    // The _native suffix gives a separate file (a.b.c becomes a_b_c_native.db), so
                    // the two helpers never open the same database.
                    NativeDatabaseHelper(c, "${c.packageName.replace('.', '_')}_native.db", null, 1) }
                21 -> { val d = component.awsMqttDataSource.get(); val e = component.env.get(); MqttRepositoryImpl(d, e) }
                22 -> { val c = component.credentialsProvider.get(); val assumeRole = component.assumeRoleProvider.get()
                    val ep = component.iotEndpoint.get(); val u = component.userPoolId.get(); val r = component.region.get()
                    val ar = component.awsRoleArn.get(); val tc = component.trueTimeClock.get()
                    val k = component.keyStoreManager.get(); val i = component.trustStoreManager.get(); val l = component.riderLocalDataSource.get()
                    // All ten inputs are fetched before the data source is built. These are the
                    // Cognito and assume-role credentials, the endpoint, pool id, region and role
                    // ARN, the clock, the key and trust stores, and local rider data.
                    AwsMqttDataSource(c, assumeRole, ep, u, r, ar, tc, k, i, l) }
                23 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c); val ip = component.identityPoolId.get(); val r = component.region.get()
                    CognitoCachingCredentialsProvider(c, ip, r) }
                24 -> "YOUR_IDENTITY_POOL_ID"
                25 -> { val regions = Regions.AP_SOUTHEAST_1; Preconditions.checkNotNullFromProvides(regions); regions }
                26 -> { val c = component.credentialsProvider.get(); val roleArn = component.awsRoleArn.get()
                    // This wraps the Cognito credentials provider and assumes the configured role
                    // under a fixed session name.
                    STSAssumeRoleSessionCredentialsProvider(c, roleArn, "MqttCrossAccountSession") }
                27 -> "YOUR_AWS_ROLE_ARN"
                28 -> "iot.example"
                29 -> "YOUR_USER_POOL_ID"
                // The context check still runs here, but the value returned is the KeyStoreManager
                // object itself.
                30 -> { Preconditions.checkNotNullFromProvides(component.appModule.context); KeyStoreManager }
                31 -> IdentityRepository()
                32 -> { val c = component.configLocalDataSource.get(); val d = component.dataStore.get(); val cm = component.cryptoManager.get(); RiderLocalDataSource(c, d, cm) }
                33 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c)
                    val delegate = DataStoreProvider.dataStoreDelegate
                    val property = DataStoreProvider.delegatedProperties[0]
                    // This reads the first delegated property of DataStoreProvider through its
                    // delegate with the context as receiver. That is the same as accessing the
                    // delegated property on that context.
                    delegate.getValue(c, property) }
                // CryptoManager is an object, so every call returns the same instance.
                34 -> CryptoManager
                35 -> "prod"
                36 -> { val api = component.apiService.get(); val l = component.riderLocalDataSource.get()
                    val t = component.trueTimeClock.get(); RiderInfoRepositoryImpl(api, l, t) }
                // The event buffer local data source shares databaseManager with
                // ConfigLocalDataSource, so both work on the same database pair.
                37 -> { val buffer = component.trackingEventBufferLocalDataSource.get(); TrackingEventBufferRepositoryImpl(buffer) }
                38 -> { val d = component.databaseManager.get(); val t = component.trueTimeClock.get()
                    TrackingEventBufferLocalDataSource(d, t) }
                39 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c); DeviceSecurePrefs(c) }
                // This repository combines the remote API, the key store manager and local rider
                // data. The rider data also feeds the MQTT data source.
                40 -> { val api = component.apiService.get(); val k = component.keyStoreManager.get(); val m = component.riderLocalDataSource.get(); CertificateRepositoryImpl(api, k, m) }
                41 -> { val c = component.appModule.context; Preconditions.checkNotNullFromProvides(c); NetworkMonitor(c) }
                else -> throw AssertionError(providerId)
            }
    }

}
