package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.os.Message

import com.google.gson.Gson

import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.data.Utils
import ecommerce.privaza.shopify.limespot.ProductsLoader
import ecommerce.privaza.shopify.limespot.UserAuthenticator
import ecommerce.privaza.shopify.network.CustomerAccountTask
import ecommerce.privaza.shopify.related.RelatedProductsRepository
import ecommerce.privaza.shopify.search.DeliveryTimeLoader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

/**
 * Turns the JSON form of a cart line into a ShoppingCartItem, and runs integration, analytics and
 * account requests for the cart. The scope is a MainScope that is never cancelled here, so any job
 * launched on it outlives the caller.
 */
class CartService constructor(var context: Context) {
    private val mContext: Context = context
    private val scope: CoroutineScope = MainScope()
    private var gson: Gson = Gson()


    private fun getShoppingCartItem(itemObject: JSONObject): ShoppingCartItem {
        val currentItem = ShoppingCartItem()
        val product = ProductModel()

        try {
            val type = itemObject.optString("type")
            val gson = com.google.gson.Gson()
            // An empty or absent "type" means a full stored product line. Any other type is read
            // as a light line with only ids, quantity and a price.
            if (type.isNullOrEmpty()) {
                val productOptionsList: MutableList<ProductOptions> = mutableListOf()
                val jsonArrayOptions = itemObject.optJSONArray("optionList")
                if (jsonArrayOptions != null) {

                    val jsonArrayOptionsCount = jsonArrayOptions.length()
                    for (i in 0 until jsonArrayOptionsCount) {
                        val optionObject = jsonArrayOptions.getJSONObject(i)
                        val option = ProductOptions()
                        val position = optionObject.optInt("position", 0)
                        option.setPosition(position)
                        option.setName(optionObject.optString("name", ""))
                        productOptionsList.add(option)
                    }
                }
                // getJSONArray throws when "variantList" is missing, which drops the item to the
                // catch below with none of its product fields set.
                val array = itemObject.getJSONArray("variantList")
                val list = mutableListOf<Variant>()
                val arrayCount = array.length()
                for (i in 0 until arrayCount) {
                    val obj = array.getJSONObject(i)
                    val variant = Variant()
                    variant.setTitle(obj.optString("title", ""))
                    variant.setVariants_Id(obj.optString("variants_Id", ""))
                    // A price that is present but not numeric throws a NumberFormatException from
                    // toFloat. A missing price becomes 0.0.
                    variant.setPrice(
                        obj.optString("price", "0.0").toFloat()
                    )
                    variant.setOriginal_price(
                        obj.optString("original_price", "0.0").toFloat()
                    )
                    // The "discounted_price" key is stored as the total discount, not as a price.
                    variant.setTotal_discount(
                        obj.optString("discounted_price", "0.0").toFloat()
                    )
                    variant.setQuantityCheck(false)
                    val jsonArrayOptions = obj.optJSONArray("optionList")
                    if (jsonArrayOptions != null) {
                        val productOptionsList = mutableListOf<ProductOptions>()
                        val jsonArrayOptionsCount = jsonArrayOptions.length()
                        for (j in 0 until jsonArrayOptionsCount) {
                            val optionObject = jsonArrayOptions.getJSONObject(j)
                            val productOption = ProductOptions()
                            val position = optionObject.optInt("position", 0)
                            productOption.setPosition(position)
                            productOption.setName(optionObject.optString("name", ""))
                            productOptionsList.add(productOption)
                        }
                        variant.setOptionList(productOptionsList as ArrayList<ProductOptions>)
                    }

                    // Per-variant images are read into a list that is never attached to the
                    // variant.
                    val jsonArrayImageList = obj.optJSONArray("imageInfoArray")

                    if (jsonArrayImageList != null) {
                        val imageInfoArrayTemp = mutableListOf<ImageInfo>()
                        val jsonArrayImageListCount = jsonArrayImageList.length()

                        for (j in 0 until jsonArrayImageListCount) {
                            val imageObject = jsonArrayImageList.getJSONObject(j)
                            val image = ImageInfo()
                            image.setSrc(imageObject.optString("src", ""))
                            image.setImageId(imageObject.optString("image_id", ""))
                            imageInfoArrayTemp.add(image)

                        }
                    }

                    list.add(variant)
                }

                if (itemObject.has("excludeProperties")) {
                    product.setExcludeProperties(itemObject.getString("excludeProperties"))
                }

                // A LinkedHashMap keeps the line properties in their JSON key order. getString
                // throws on a null value, which ends the whole parse.
                val attributeMap = LinkedHashMap<String, String>()
                if (itemObject.has("properties")) {
                    val object1 = itemObject.getJSONObject("properties")
                    val keyIter = object1.keys()
                    while (keyIter.hasNext()) {
                        val key = keyIter.next()
                        val value = object1.getString(key)
                        attributeMap.put(key, value)
                    }
                }

                val imageInfo = ImageInfo()
                val imageInfoListNew = ArrayList<ImageInfo>()
                // "imageInfoList" wins over "imageInfoArray" when both are present. The two use
                // different id keys, "imageId" and "image_id".
                if (itemObject.has("imageInfoList")) {
                    val imageInfoList = itemObject.getJSONArray("imageInfoList")

                    val count = imageInfoList.length()
                    for (i in 0 until count) {
                        val imageObject = imageInfoList.getJSONObject(i)
                        val image = ImageInfo()
                        image.setCreated_at(imageObject.optString("created_at"))
                        image.setUpdated_at(imageObject.optString("updated_at"))
                        image.setOriginalSrc(imageObject.optString("originalSrc"))
                        image.setSrc(imageObject.optString("src"))
                        image.setVideoUrl(imageObject.optString("videoUrl"))
                        image.setId(imageObject.optString("id"))
                        image.setImageId(imageObject.optString("imageId"))
                        imageInfoListNew.add(image)

                    }
                } else if (itemObject.has("imageInfoArray")) {
                    val imageArrayList = itemObject.getJSONArray("imageInfoArray")
                    val count = imageArrayList.length()
                    for (i in 0 until count) {
                        val imageObject = imageArrayList.getJSONObject(i)
                        val image = ImageInfo()
                        image.setSrc(imageObject.optString("src"))
                        image.setImageId(imageObject.optString("image_id"))
                        imageInfoListNew.add(image)
                    }
                }
                if (itemObject.has("imageInfo")) {
                    val sharedPreferences = itemObject.getJSONObject("imageInfo")
                    imageInfo.setCreated_at(sharedPreferences.optString("created_at"))
                    imageInfo.setUpdated_at(sharedPreferences.optString("updated_at"))
                    // Unlike its siblings, "originalSrc" is required. If it is missing the parse
                    // stops here, before the product fields below are set.
                    imageInfo.setOriginalSrc(sharedPreferences.getString("originalSrc"))
                    imageInfo.setSrc(sharedPreferences.optString("src"))
                    imageInfo.setVideoUrl(sharedPreferences.optString("videoUrl"))
                    imageInfo.setId(sharedPreferences.optString("id"))
                    imageInfo.setImageId(sharedPreferences.optString("imageId"))
                }

                product.setTitle(itemObject.optString("title"))
                product.setProduct_id(itemObject.optString("id"))
                product.setVendor(itemObject.optString("vendor"))
                product.setDescription(itemObject.optString("description"))
                product.setCreated_at(itemObject.optString("created_at"))
                product.setUpdated_at(itemObject.optString("updated_at"))
                product.setPublished_at(itemObject.optString("published_at"))
                product.setTags(itemObject.optString("tags"))
                product.setProductHandle(itemObject.optString("productHandle"))
                product.setTags(itemObject.optString("tags"))
                product.setProductURL(itemObject.optString("productURL"))
                product.setVariantList(list as ArrayList<Variant>)
                product.setImageInfo(imageInfo)
                product.setImageInfoList(imageInfoListNew)
                product.setOptionList(productOptionsList as ArrayList<ProductOptions>)
                // The product is serialised only after every field is set, so the stored JSON
                // matches the finished model. Setting fields after this line would leave the JSON
                // stale.
                val jsonInString = gson.toJson(product)
                product.setJsonObject(jsonInString)

                currentItem.setProduct(product)
                currentItem.setVariant_id(itemObject.optString("selected_variant_id"))
                val quantity = itemObject.optInt("quantity")
                currentItem.setQuantity(quantity)
                // -1 marks an unknown stock count, because 0 would read as none left.
                if (itemObject.has("available_quantity")) {
                    currentItem.setAvailQuantity(itemObject.getInt("available_quantity"))
                } else {
                    // "available_quantity" key is not present in the JSON object
                    currentItem.setAvailQuantity(-1)
                }
                currentItem.setSelling_plan_id(itemObject.optString("selling_plan_id"))
                currentItem.setSelling_plan_name(itemObject.optString("selling_plan_name"))
                currentItem.setSubscriptionString(itemObject.optString("subscription_string"))
                // A missing flag defaults to "0", which treats the line as not subscription-only.
                if (itemObject.has("subscription_only")) {
                    currentItem.setSubscriptionOnly(itemObject.optString("subscription_only"))
                } else {
                    currentItem.setSubscriptionOnly("0")
                }
                currentItem.setIsOutOfStock(false)
                currentItem.setCustomAttributes(attributeMap)
            } else {
                product.setProduct_id(itemObject.optString("product_id"))
                product.setProduct_type(itemObject.optString("type"))
                currentItem.setQuantity(itemObject.optInt("quantity"))
                val variantId = itemObject.optString("variant_id")
                currentItem.setVariant_id(variantId)
                //adding dummy variant
                val list = ArrayList<Variant>()
                val variant = Variant()
                variant.setVariants_Id(variantId)
                if (itemObject.has("price")) {
                    val price = itemObject.getString("price")
                    variant.setPrice(price.toFloat())
                }
                list.add(variant)
                product.setVariantList(list)
                // Here the raw input JSON is kept as is, not a Gson dump of the model.
                product.setJsonObject(itemObject.toString())

                currentItem.setProduct(product)
                currentItem.setIsOutOfStock(false)
            }

            // These fields are set for both kinds of line.
            currentItem.setCartLineItemId(itemObject.optString("cart_line_item_id"))
            if( itemObject.has("is_available_for_sale") ) {
                currentItem.setAvailableForSale(itemObject.getBoolean("is_available_for_sale"))
            }else {
                // A missing sale flag counts as available.
                currentItem.setAvailableForSale(true);
            }
            var uitilsObj: Utils
            if( itemObject.has("cart_line_detail_model")) {
                uitilsObj = Utils(context)
                // The detail model comes as a JSON array encoded as a string, so it is read with
                // getString and parsed a second time.
                currentItem.setCartLineDetailsModel(uitilsObj.getCartLineDetails(JSONArray(itemObject.getString("cart_line_detail_model"))));
            }

            currentItem.setHas_discount_allocation(itemObject.optInt("has_discount_allocation"))

        } catch (e: Exception) {
            e.printStackTrace()
        }


        return currentItem
    }

    /**
     * Copies any object into the type T by a Gson round trip. Fields that do not map to T are
     * dropped.
     */
    fun <T> Any.convert(classOfT: Class<T>): T {
        return Gson().fromJson(Gson().toJson(this), classOfT)
    }

    /**
     * This returns null for any type other than "local_delivery", or when the fetch itself returns
     * null.
     */
    suspend fun localDeliveryIntegrationRequest(model: IntegrationsModel): Pair<Boolean, ArrayList<String>>? {
        var result: Pair<Boolean, ArrayList<String>>? = null
        when (model.getType()) {
            "local_delivery" -> {
                val loader = DeliveryTimeLoader(context, model)
                // join() waits for the IO job before result is read, so the return value comes
                // after the fetch and not before.
                scope.launch(Dispatchers.IO) {
                    result = getNetworkRepository().fetchLocalDelivery(loader)
                }.join()
            }
        }
        return result
    }

    /**
     * The type strings are matched case-sensitively. An unknown type gives a null list, paired
     * with the same model.
     */
    suspend fun productRecommendationIntegrationRequest(
        model: IntegrationsModel,
        productID: String
    ): Pair<ArrayList<ProductModel>?, IntegrationsModel> {
        val variables = Bundle()
        var productsList: ArrayList<ProductModel>? = null

        // "ID" is the key the loaders read the product id from.
        variables.putString("ID", productID)
        when (model.getType()) {

            "Upsell", "Related", "CrossSell",
            "BoughtTogether" -> {
                val loader = ProductsLoader(mContext, variables,model.getType())
                productsList = getNetworkRepository().fetchProducts(loader) as ArrayList<ProductModel>?
                //handled all integration response

            }

            "nosto" -> {
                // hadle nosto integration
                val repositary = RelatedProductsRepository(context, Bundle(), "", productID,
                    model.getExtra_details(),model.getValue())
                productsList = getNetworkRepository().fetchProducts(repositary) as ArrayList<ProductModel>?
            }
        }
        return Pair(productsList, model)
    }

    fun handleLimeSpotAuthenticationRequest(){
        val authenticator = UserAuthenticator(context)
        authenticator.authenticate()
    }

    fun sendAnalytics(
        shoppingCartItem: ShoppingCartItem,
        receivedData: Bundle,
        isFrom: Int
    ) {


        // 9 is the message code passed on to RequestHandler.
        val networkMessage = Message.obtain(null, 9)
        val reqMgr = RequestHandler.getInstance(mContext)
        if (isFrom == AppResources.StringIds.add_to_cart) {
            // If the flag is absent, the add is treated as successful and is still reported. It is
            // skipped only when the flag is explicitly false.
            if (!receivedData.containsKey("is_added_to_cart") ||  receivedData.getBoolean(
                    "is_added_to_cart")) {
                reqMgr.sendPostHogAddToCartAnalytics(networkMessage, receivedData,
                    shoppingCartItem,
                    Utility.getInstance(mContext)
                        .getVariantByVariantId(
                            shoppingCartItem.getVariant_id(),
                            shoppingCartItem.getProduct().getVariantList()
                        )
                )
                return
            }

        } else if (isFrom == AppResources.StringIds.edit_cart) {
            val qty = shoppingCartItem.getQuantity()
            reqMgr.sendCleverTapEditCartAnalytics(
                shoppingCartItem,
                receivedData.getInt("ID"),
                qty
            )
            return
        } else if (isFrom == AppResources.StringIds.remove_from_cart) {
            val qty = shoppingCartItem.getQuantity()
            reqMgr.sendCleverTapRemoveCartAnalytics(
                receivedData,
                shoppingCartItem,
                receivedData.getInt("ID"),
                qty
            )
            return
        }



    }

    fun handleStoreCustomerAccountRequest(): Bundle{
        val bundle =  CustomerAccountTask(context).sendCustomerAccountRequest();
        return bundle;
    }
}
