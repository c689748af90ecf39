package privaza.android.baselib.model

/**
 * The first error the server cart reported: its code, message and the input field it concerns.
 */
data class UserErrors(val code: Any?, val message: String?, val field: List<String>?)
