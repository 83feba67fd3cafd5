/*
 * A per-service component that keeps the app component for injection; its Builder collects the
 * service, then builds.
 */
package di

import android.app.Service
import app.di.AppComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder

/**
 * A service's component (Hilt's ServiceC): the services inject from the app component's providers,
 * so it holds [appComponent].
 */
class ServiceComponentImpl(@JvmField val appComponent: AppComponent, @JvmField val service: Service) :
    app.tracking2.ServiceComponent, dagger.hilt.android.components.ServiceComponent {

    /** What Hilt's ServiceComponentManager builds a service's component with. */
    class Builder(private val appComponent: AppComponent) : ServiceComponentBuilder {
        /**
         * Null until service() is called; build() before that throws IllegalStateException.
         */
        private var service: Service? = null

        /**
         * Returns the same builder so calls chain.
         */
        override fun service(service: Service): ServiceComponentBuilder = apply { this.service = service }

        override fun build(): ServiceComponentImpl =
            ServiceComponentImpl(appComponent, checkNotNull(service) { "service not set" })
    }
}
