/*
 * Models activity lifecycle callbacks as events, each keeping its activity and, where the callback
 * supplies one, its bundle; Background carries neither.
 */
package com.app.core.lifecycle

import android.app.Activity
import android.os.Bundle

sealed class ActivityEvent(private val activity: Activity? = null, private val bundle: Bundle? = null) {
  class Created(activity: Activity, bundle: Bundle?) : ActivityEvent(activity, bundle)

  class Started(activity: Activity) : ActivityEvent(activity)

  class Resumed(activity: Activity) : ActivityEvent(activity)

  class SaveInstanceState(activity: Activity, bundle: Bundle) : ActivityEvent(activity, bundle)

  class Paused(activity: Activity) : ActivityEvent(activity)

  class Stopped(activity: Activity) : ActivityEvent(activity)

  class Background : ActivityEvent()

  /**
   * Returns the runtime subclass's simple name, for example "Started" for an
   * ActivityEvent.Started.
   */
  val eventName: String
    get() = javaClass.simpleName
}
