/*
 * Maps a flag and message list to a match-discount status: true posts the list as success, false
 * posts its first entry as the error message.
 */
package ecommerce_503.android.app.cart

fun localDeliveryIntegrationSuspend( response: Pair<Boolean, ArrayList<String>?>?,  across: ShoppingCartPageViewModel) {
    if (response!= null && response.first) {
        across.matchDiscountStatus.postValue(
            Resource.success(response?.second)
        )
    } else if (response!= null && !response.first) {
        across.matchDiscountStatus.postValue(
            Resource.error(
                null,
                response.second?.get(0)
            )
        )
    } else {
        // A null response posts a fixed generic error.
        across.matchDiscountStatus.postValue(
            Resource.error(
                null,
                "Something went wrong"
            )
        )
    }
}
