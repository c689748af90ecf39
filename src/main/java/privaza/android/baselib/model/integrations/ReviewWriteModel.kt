/*
 * Holds the product, author and review fields of one written review; every text field starts empty
 * and review_score at 0, so unset fields are blank, not null.
 */
package privaza.android.baselib.model.integrations

/**
 * A review the customer writes for a product.
 */
class ReviewWriteModel {
    var sku: String = ""
    var product_title: String = ""
    var product_description: String = ""
    var product_url: String = ""
    var product_image_url: String = ""
    var email: String = ""
    var display_name: String = ""
    var review_content: String = ""
    var review_title: String = ""
    var review_score: Int = 0
    var appkey: String = ""
    var domain: String = ""
}
