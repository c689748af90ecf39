/*
 * Builds one instance lazily from the argument given to the first getInstance call, and later
 * arguments are ignored.
 */
package ecommerce_503.android.app.checkout

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) return i

        // The second check inside the lock stops two threads from both creating an instance, and
        // the creator is then dropped.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
