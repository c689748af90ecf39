/*
 * Two-outcome listener whose completion and failure each carry an untyped object.
 */
package privaza.android.baselib.callback;

public interface TaskListener {
     void onTaskCompleted(Object object);
     void onTaskFailed(Object object);

}
