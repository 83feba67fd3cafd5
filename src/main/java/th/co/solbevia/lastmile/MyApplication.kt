/*
 * Supplies the app's dependency component through an ApplicationComponentManager and uses it to
 * start time syncing at launch. onCreate first calls initComponent, which fetches the
 * TrueTimeClock from the component once and reaches Application.onCreate. It then starts the
 * clock's sync and queues a TaskRunnable on the shared background executor.
 */
package th.co.solbevia.lastmile

import android.app.Application

import app.component.ApplicationComponentFactory

import app.di.AppComponent
import app.di.GeneratedAppComponent

import timesync.TrueTimeClock

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.io.TaskRunnable

import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager

import tracking2.BackgroundExecutors

class MyApplication : Application(), GeneratedComponentManager<Any> {

  private val componentManager = ApplicationComponentManager(ApplicationComponentFactory(this, 10))

  private lateinit var timeUntil: TrueTimeClock
  private var initialized: Boolean = false

  override fun generatedComponent(): Any {
    return componentManager.generatedComponent()
  }

  /**
   * timeUntil is assigned only on the first call, and onCreate needs it set before launchSync, or
   * the lateinit access throws.
   */
  fun initComponent() {
    if (!initialized) {
      initialized = true
      timeUntil = ((generatedComponent() as AppComponent) as GeneratedAppComponent).trueTimeClockProvider.get()
    }
    super.onCreate()
  }
  override fun onCreate() {
    initComponent();
    timeUntil.launchSync()

    BackgroundExecutors.taskExecutor.execute(TaskRunnable(this, 26))
  }
}
