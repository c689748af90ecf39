/*
 * Wraps a value with its load state and an optional message, and the factory methods fix which
 * states carry a message.
 */
package ecommerce_503.android.app.cart

data class Resource<out T>(val status: LoadState, val data: T, val message: String?) {
    companion object ResourceFactory {
        fun <T> loading(data: T): Resource<T> = Resource(LoadState.LOADING, data, null)
        /**
         * Only success and error take a message, and success defaults to an empty one rather than
         * null.
         */
        fun <T> success(data: T, message: String? = ""): Resource<T> =
            Resource(LoadState.SUCCESS, data, message)

        fun <T> empty(data: T): Resource<T> = Resource(LoadState.EMPTY, data, null)
        fun <T> error(data: T, message: String?): Resource<T> =
            Resource(LoadState.ERROR, data, message)

    }

}
