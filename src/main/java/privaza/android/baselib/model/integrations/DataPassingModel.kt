package privaza.android.baselib.model.integrations

/**
 * One loaded page of reviews with the product's review totals.
 */
class DataPassingModel {
    var totalreview: Int = 0
    var avgreview: Double = 0.0
    var pagebumber: Int = 0
    var reviewlistModels: List<ReviewlistModel> = ArrayList()
    var is_end: Boolean = false
}
