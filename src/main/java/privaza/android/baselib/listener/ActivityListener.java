package privaza.android.baselib.listener;

/**
 * Marks an activity that hosts the base library's screens.
 */
public interface ActivityListener {
}
