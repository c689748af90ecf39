package privaza.android.baselib.model.integrations

/**
 * Registration of this device with the wishlist service.
 */
class WishlistModel(var regid: String, var sessionid: String)
