/*
 * Base for the tracking Android service: builds a Hilt service component on first demand and, in
 * onCreate, fills the TrackingService fields from the app component's providers. Those fields are
 * repositories, a clock and a network monitor. generatedComponent lazily creates one
 * ServiceComponentManager under a lock. onCreate reads that component once, guarded by the
 * injected flag, and only then calls the platform onCreate.
 */
package app.tracking2;

import android.app.Service;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import repository.TokenRepository;
import app.di.AppComponent;
import di.ServiceComponentImpl;
import network.NetworkMonitor;
import app.auth.token.CertificateRepositoryImpl;
import app.auth.token.ConfigRepositoryImpl;
import app.auth.token.LocationRepositoryImpl;
import app.auth.token.MqttRepositoryImpl;
import app.auth.token.RiderInfoRepositoryImpl;
import app.auth.token.TrackingEventBufferRepositoryImpl;
import timesync.TrueTimeClock;

import th.co.solbevia.lastmile.service.TrackingService;

public abstract class InjectedTrackingService extends Service implements GeneratedComponentManager<Object> {

    /**
     * Volatile, so the double-checked creation in generatedComponent() gives other threads a fully built manager.
     */
    public volatile ServiceComponentManager componentManager;

    /**
     * Monitor used only for the one-time creation of componentManager while it is still null.
     */
    public final Object lock = new Object();
    /**
     * Set before the fields are filled, so a repeated onCreate on the same instance skips
     * injection.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager =
                            new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        if (!this.injected) {
            injected = true;
            ServiceComponent serviceComponent = (ServiceComponent) generatedComponent();
            // The cast requires the concrete instance to be a TrackingService; any other subclass
            // throws ClassCastException here.
            TrackingService trackingService = (TrackingService) this;
            AppComponent appComponent =
                    ((ServiceComponentImpl) serviceComponent).appComponent;
            // Each provider's result is cast to the concrete type the field holds, so a provider
            // bound to a different type fails at this point.
            trackingService.locationRepository = (LocationRepositoryImpl)appComponent.locationRepositoryProvider.get();
            trackingService.configRepository = (ConfigRepositoryImpl)appComponent.configRepositoryProvider.get();
            trackingService.mqttRepository = (MqttRepositoryImpl)appComponent.mqttRepositoryProvider.get();
            trackingService.tokenRepository = (TokenRepository)appComponent.tokenRepositoryProvider.get();
            trackingService.riderInfoRepository = (RiderInfoRepositoryImpl)appComponent.riderInfoRepositoryProvider.get();
            trackingService.trackingEventBufferRepository = (TrackingEventBufferRepositoryImpl)appComponent.trackingEventBufferRepositoryProvider.get();
            trackingService.clock = (TrueTimeClock)appComponent.trackingClockProvider.get();
            trackingService.networkMonitor = (NetworkMonitor)appComponent.networkMonitorProvider.get();
            trackingService.certificateRepository = (CertificateRepositoryImpl)appComponent.certificateRepositoryProvider.get();
        }
        // Injection happens before the platform onCreate, so a subclass that calls
        // super.onCreate() first finds every field filled afterwards.
        super.onCreate();
    }
}
