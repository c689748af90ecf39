/*
 * Turns Application activity lifecycle callbacks into ActivityEvent objects and passes each one to
 * every registered observer in registration order. It counts started activities, so that when the
 * last started one stops it also emits a Background event. The init block registers a first
 * observer that logs each event's name through the service locator's logger.
 */
package com.app.core.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.app.core.ServiceLocator

internal object ActivityTracker : Application.ActivityLifecycleCallbacks, ActivityObserverRegistry {
  private val observers = mutableListOf<(ActivityEvent) -> Unit>()

  init {
    addObserver { ServiceLocator.logger.logInfo(it.eventName) }
  }

  override fun addObserver(observer: (ActivityEvent) -> Unit) {
    observers.add(observer)
  }

  private fun notifyObservers(event: ActivityEvent) = observers.forEach { it.invoke(event) }

  override fun onActivityCreated(activity: Activity, bundle: Bundle?) =
    notifyObservers(ActivityEvent.Created(activity, bundle))

  private var startedCount = 0

  override fun onActivityStarted(activity: Activity) {
    ++startedCount
    notifyObservers(ActivityEvent.Started(activity))
  }

  override fun onActivityResumed(activity: Activity) = notifyObservers(ActivityEvent.Resumed(activity))

  override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) =
    notifyObservers(ActivityEvent.SaveInstanceState(activity, bundle))

  override fun onActivityPaused(activity: Activity) = notifyObservers(ActivityEvent.Paused(activity))

  override fun onActivityStopped(activity: Activity) {
    // Returning at zero keeps the count from going negative when a stop arrives without a matching
    // start, and no Stopped event is sent.
    if (startedCount == 0) return

    --startedCount
    notifyObservers(ActivityEvent.Stopped(activity))
    // For example, with two activities started, the first stop leaves the count at 1 and the
    // second brings it to 0, which adds the Background event.
    if (startedCount == 0) notifyObservers(ActivityEvent.Background())
  }

  override fun onActivityDestroyed(activity: Activity) = Unit // nothing to track
}
