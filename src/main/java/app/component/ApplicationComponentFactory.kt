/*
 * Hilt's supplier for the application component: each get() wraps the application in a context
 * module and builds an AppComponent.
 */
package app.component

import android.app.Application
import app.di.AppComponent
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule

/** Builds the app's one [AppComponent] for Hilt's ApplicationComponentManager ([id] 10 is this supplier). */
class ApplicationComponentFactory(private val application: Application, private val id: Int) : ComponentSupplier {
    /**
     * Every call builds a new component with its own singletons.
     */
    override fun get(): Any = AppComponent(ApplicationContextModule(application))
}
