/*
 * Reconciles the cart kept on this device with a cart array that arrives as JSON from the server.
 * compareLocalAndServerCart reads the device cart from the database and decides whether the two
 * carts differ. It returns null when they match, or a payload with data, TYPE and version, which
 * it may also broadcast. mergeLocalANDServerCart takes an object with a data array, merges its
 * entries into the device list and applies the last stored quantity change. It then clears the
 * database and LocalCart and rebuilds them item by item. pushLocalCartToServer and initCartSync
 * run metafield observables on the io scheduler and report to a TaskListener on the main thread.
 * The state they share lives in AppDataHandler.cartItems, the LocalCart singleton, EncryptedPrefs
 * keys and the AppConfig.Keys.skipCartSync flag.
 */
package ecommerce.privaza.shopify.cartsync

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import ecommerce.privaza.shopify.R
import ecommerce.privaza.shopify.buy3.repository.CartRepositoryImpl
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppDataHandler
import privaza.android.baselib.prefs.CartItemUtils
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.JsonComparator
import privaza.android.baselib.prefs.PreferenceStore

/**
 * Holds no fields of its own; every method reads and writes shared singletons, the database and
 * encrypted preferences, so calls that overlap on different threads act on the same cart.
 */
internal object CartSyncHandler {

  /**
   * Merges the server entries in mainJSONObject's data array into the device cart, then rewrites
   * the database and LocalCart from the result. When skipCartSync is exactly false, device items
   * not found on the server are dropped. When it is true and the device cart was non-empty, the
   * merged cart is then pushed to the server. A null value does neither. A missing data key throws
   * a JSONException, which lands in the outer catch and reports failure.
   */
  fun mergeLocalANDServerCart(mContext: Context, mainJSONObject: JSONObject, taskStatusCallback: TaskListener, skipCartSync: Boolean?) {
    try {
      Log.d("##__test_sm", "coming in merge")
      var result: JSONArray? = mainJSONObject.getJSONArray("data")
      if (result == null)
        result = JSONArray()

      val appDataHandler = AppDataHandler.getInstance(mContext)
      val utility = Utility.getInstance(mContext)
      
      // Load local cart items synchronously for cart sync logic
      val localCartItems = runBlocking { 
        val repository = CartRepositoryImpl(ShopifyDatabaseHelper.getInstance(mContext))
        repository.getCartItems() as ArrayList<ShoppingCartItem>
      }
      appDataHandler.cartItems = localCartItems
      // cartCount is taken before any merging, and the push decision at the end uses it. A null
      // list is replaced by an empty one so the cast to ArrayList below does not fail.
      val cartCount: Int = if (appDataHandler.cartItems != null && appDataHandler.cartItems.size > 0) appDataHandler.cartItems.size else (if (appDataHandler.cartItems == null) run { appDataHandler.cartItems = ArrayList(); 0 } else 0)
      val resultCount: Int = if (result!!.length() > 0) result.length() else 0
      // With nothing on either side, failure is reported with a null argument and nothing is
      // written.
      if (resultCount == 0 && cartCount == 0) {
        taskStatusCallback.onTaskFailed(null)
      } else {
        val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
        // A shallow copy: adding or removing entries leaves appDataHandler.cartItems as it is, but
        // the item objects are shared, so quantity and flag changes reach both lists.
        val localCartItemsList = ArrayList(appDataHandler.cartItems as ArrayList)
        for (item in localCartItemsList) {
          val variant = utility.getVariantByVariantId(item.variant_id, item.product.variantList)
          variant.setQuantityCheck(false)
        }
        
        val gson = Gson()

        // Step - 1 Compare server cart items with the local cart items
        for (i in 0 until result.length()) {
          val jsonObject = result.getJSONObject(i)

          var itemSyncedWithServer = false
          
          var phoneCustomAttributes = JSONObject()
          var tempJSONOBJ = JSONObject()
          var phoneProductId: String? = ""
          var phoneVariantId: String? = ""
          var phoneQuantity = 0
          if (jsonObject.has("product_id"))
            phoneProductId = jsonObject.getString("product_id")
          if (jsonObject.has("variant_id"))
            phoneVariantId = jsonObject.getString("variant_id")
          if (jsonObject.has("quantity"))
            phoneQuantity = jsonObject.getInt("quantity")
          if (!jsonObject.isNull("details")) {
            tempJSONOBJ = jsonObject.getJSONObject("details")
            if (!tempJSONOBJ.isNull("properties") 
                && tempJSONOBJ.get("properties") is JSONObject) {
              phoneCustomAttributes = tempJSONOBJ.getJSONObject("properties")
            }
          }
          // Only the first device item matching product, variant and properties takes the server
          // quantity, because of the break; duplicates keep their own quantity.
          for (localCartItem in localCartItemsList) {
            if (localCartItem.product.product_id.equals(phoneProductId) && localCartItem.variant_id.equals(phoneVariantId)) {
              if (JsonComparator.isSameProperties(appDataHandler.convertHasMapToJSON(localCartItem.customAttributes), phoneCustomAttributes)) {
                localCartItem.quantity = phoneQuantity
                itemSyncedWithServer = true
                break
              }
            }
          }
          // Unlike the loop above, this pass marks every matching device item as on the server,
          // duplicates included, so the removal pass keeps them all.
          for (localCartItem in localCartItemsList) {
            if (localCartItem.product.product_id.equals(phoneProductId) 
                && localCartItem.variant_id.equals(phoneVariantId) 
                && JsonComparator.isSameProperties(appDataHandler.convertHasMapToJSON(localCartItem.customAttributes), phoneCustomAttributes)
              ) {
                
              localCartItem.setItemAvailableOnServerCart(true)
            }
          }

          // A server entry with no device match becomes a new item built from its details. The
          // title comes from product_title, or else from title. The price is final_price divided
          // by 100, so "2599" gives 25.99. An image, if present, becomes the product image, its
          // image list and the variant image list.
          if (!itemSyncedWithServer) {
            val item = ShoppingCartItem()
            val product = ProductModel()
            product.product_id = phoneProductId
            item.variant_id = phoneVariantId
            item.quantity = phoneQuantity
            val variant = Variant()
            variant.setVariants_Id(phoneVariantId)
            if (!tempJSONOBJ.isNull("variant_title"))
              variant.setTitle(tempJSONOBJ.getString("variant_title"))
            variant.setQuantityCheck(false)
            val variants = ArrayList<Variant>()
            variants.add(variant)
            
            // A parse error here, such as a non-numeric final_price, is swallowed, and the item is
            // still added with whatever fields were set before the error.
            try {
              if (!tempJSONOBJ.isNull("product_title")) {
                product.title = tempJSONOBJ.getString("product_title")
              } else if (!tempJSONOBJ.isNull("title")) {
                product.title = tempJSONOBJ.getString("title")
              }

              if (!tempJSONOBJ.isNull("final_price")) {
                val tempStr = tempJSONOBJ.getString("final_price")
                if (!android.text.TextUtils.isEmpty(tempStr)) {
                  variant.setPrice(tempStr.toFloat() / 100)
                }
              }
              if (!tempJSONOBJ.isNull("image")) {
                val imageUrl = tempJSONOBJ.getString("image")
                if (!android.text.TextUtils.isEmpty(imageUrl)) {
                  val imageInfo = ImageInfo()
                  imageInfo.setSrc(imageUrl)
                  val imageInfoArrayList = ArrayList<ImageInfo>()
                  imageInfoArrayList.add(imageInfo)
                  product.setImageInfo(imageInfo)
                  product.setImageInfoList(imageInfoArrayList)
                  variant.setImageInfoArrayList(imageInfoArrayList)
                }
              }
            } catch (e: Exception) {
            }

            if (phoneCustomAttributes.length() > 0)
              item.setCustomAttributes(appDataHandler.convertJSONToHashMap(phoneCustomAttributes))
              
            product.setPublished_at("published_at")
            product.variantList = variants
            // Serialized after the variant list is attached, so the stored product JSON holds the
            // single placeholder variant.
            product.setJsonObject(gson.toJson(product))
            item.product = product
            // Flagged as on the server so the removal pass below keeps it.
            item.setItemAvailableOnServerCart(true)
            localCartItemsList.add(item)
            Log.d("##__test_sm", "Item is getting added${item.product.title}")
          }
        }
        
        // Runs only for an explicit false. Using the iterator's remove avoids a
        // ConcurrentModificationException while walking the list.
        if(skipCartSync == false)
        {
          val iterator = localCartItemsList.iterator()
          while (iterator.hasNext()) {
            val item = iterator.next()
            if (!item.isItemAvailableOnServerCart) {
              Log.d("##__test_sm", "Removed Item:${item.product.title}")
              iterator.remove()
            }
          }
        }
        
        // Step - 2 Apply the last cart item qty change to the local cart list
        var tempShoppingItem: ShoppingCartItem? = null
        // Step 2 reads the last quantity change, stored as ShoppingCartItem JSON. An empty stored
        // string leaves nothing to apply.
        if (encryptedPrefs.contains2(AppConfig.Keys.LAST_CART_ITEM_QTY_CHANGE)) {
          val lastQtyChange = encryptedPrefs.getString2(AppConfig.Keys.LAST_CART_ITEM_QTY_CHANGE, "")
          if (lastQtyChange?.isNotEmpty()!!)
            tempShoppingItem = Gson().fromJson(lastQtyChange, ShoppingCartItem::class.java)
        }
        if (tempShoppingItem != null) {
          var metaQtyChanged = false
          val iterator = localCartItemsList.iterator()
          while (iterator.hasNext()) {
            val item = iterator.next()
            // Matches on product and variant only, not custom attributes, so every device item of
            // that variant takes the change. A quantity of 0 or below removes each one.
            if (tempShoppingItem.product.product_id.equals(item.product.product_id) 
                && tempShoppingItem.variant_id.equals(item.variant_id)) {
              if (tempShoppingItem.quantity > 0)
                item.quantity = tempShoppingItem.quantity
              else {
                Log.d("##__test_sm", "Item is getting removed..${item.product.title}")
                iterator.remove()
              }
              metaQtyChanged = true
            }
          }
          // add the changed item if it is not in the list yet
          if (!metaQtyChanged && tempShoppingItem.quantity >= 1) {
            Log.d("##__test_sm", "Item is getting added..${tempShoppingItem.product.title}")
            localCartItemsList.add(tempShoppingItem)
          }
        }

        // The in-memory resets run only when the database clear reports success; the rebuild below
        // runs either way.
        if (ShopifyDatabaseHelper.getInstance(mContext).clearCart()) {
          resetCartItems()
          appDataHandler.resetCart()
        }
        
          // A global flag, separate from the skipCartSync parameter. When it is set, the rebuild
          // is skipped once and the flag is cleared, so the next merge rebuilds again.
          if (!AppConfig.Keys.skipCartSync) {
            for (i in localCartItemsList.indices) {
              val localCartItem = localCartItemsList[i]
              if (localCartItem.quantity > 0) {
                localCartItem.setAvailQuantity(-1)
              }
              // A null selling plan becomes an empty string before it enters the cart key, so null
              // and empty plans build the same key.
              if (localCartItem.selling_plan_id == null)
                localCartItem.selling_plan_id = ""
              localCartItem.setAvailableForSale(true)
              // Generate new CartKey
              val cartKey = CartItemUtils.buildCartKey(
                            localCartItem.variant_id, localCartItem.customAttributes,
                            localCartItem.product, localCartItem.selling_plan_id,
                            encryptedPrefs.getString2("excluded_attributes","")
                        )
              
                // Adds through addCartItemToLocal when LocalCart counts exactly one entry for the
                // key; any other count goes through updateCartItemInLocal.
                if (CartItemUtils.getCartItemCount(LocalCart.getInstance()!!, cartKey) == 1) {
                    CartItemUtils.addCartItemToLocal(
                    LocalCart.getInstance(),cartKey, localCartItem.quantity,
                    "", true, localCartItem.product)
                
                } else {
                CartItemUtils.updateCartItemInLocal(
                            LocalCart.getInstance(),
                            localCartItem, true,
                            encryptedPrefs.getString2("excluded_attributes","")
                        )
                }
              // Writes every merged item back to the database, one call per item, including items
              // whose quantity is 0.
              CartService(mContext).performDBOperation(localCartItem, R.string.cart_db_operation, localCartItem.quantity)
            }
          }
          else{
            AppConfig.Keys.skipCartSync = false
          }
          
          // Pushes only when the caller asked for it and the device cart held items before the
          // merge; otherwise completion is reported.
          if (skipCartSync == true && cartCount != 0) {
          pushLocalCartToServer(mContext, taskStatusCallback)
        } else {
          taskStatusCallback.onTaskCompleted("Merging task completed")
        }

      }
    } catch (e: Exception) {
      taskStatusCallback.onTaskFailed(null)
      e.printStackTrace()
    }
      
  }

  /**
   * Zeroes the quantity of every entry in both LocalCart maps, then moves the synced entries into
   * the not-synced map and empties the synced map. Zeroing comes first, so moved entries arrive
   * with quantity 0. putAll replaces not-synced entries that share a key.
   */
  private fun resetCartItems() {
    //Reset Synced Cart items
    val syncedCartItems = LocalCart.getInstance()!!.syncedCartItems
    if (syncedCartItems != null) {
      for ((_, value) in syncedCartItems) {
        for (cartItem in value) {
          cartItem.quantity = 0
        }
      }
    }
    //Reset Not Synced Cart items
    val notSyncedCartItems = LocalCart.getInstance()!!.notSyncedCartItems
    if (notSyncedCartItems != null) {
      for ((_, value) in notSyncedCartItems) {
        for (cartItem in value) {
                cartItem.quantity = 0
        }
      }
    }
          
    //Move Synced Cart items to Not Synced Cart Items
        val syncedCartSize: Int = LocalCart.getInstance()!!.syncedCartItems?.size!!
        if (syncedCartSize > 0) {

            LocalCart.getInstance()!!.notSyncedCartItems?.let {
                it.putAll(LocalCart.getInstance()!!.syncedCartItems!!)
            }

            LocalCart.getInstance()!!.syncedCartItems?.let {
                it.clear()
            }
        }

  }

  /**
   * Pushes the database cart as metafields when cart sync is enabled and a customer is logged in.
   * Each onNext emission reports completion, and an error reports failure. When sync is disabled
   * or no user is logged in, failure is reported at once, the second case with a Throwable that
   * carries a message.
   */
  fun pushLocalCartToServer(mContext: Context, taskStatusCallback: TaskListener?) {
    if (AppConfig.Keys.isCartSyncEnabled) {
      val utility = Utility.getInstance(mContext)
      
      // Load cart items synchronously
      val localCartItems = runBlocking { 
        val repository = CartRepositoryImpl(ShopifyDatabaseHelper.getInstance(mContext))
        repository.getCartItems() as ArrayList<ShoppingCartItem>
      }
      Log.d("##__test_sm", "pushLocalCartToServer..cart item count${localCartItems.size}")
      
      if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
          MetafieldsUpdater(mContext, localCartItems).updateMetafields()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(object : Observer<String> {
                  override fun onSubscribe(d: Disposable) {}

                  override fun onNext(s: String) {
                      taskStatusCallback?.onTaskCompleted(Any())
                  }

                  override fun onError(e: Throwable) {
                      taskStatusCallback?.onTaskFailed(Any())
                  }

                  override fun onComplete() {}
              })
      } else
        taskStatusCallback?.onTaskFailed(Throwable("User is not logged in"))
    } else
      taskStatusCallback?.onTaskFailed(Any())

  }


    /**
     * Brings the local cart in line with the customer's cart kept on the server, as initCartSync.
     */
    fun syncCart(mContext: Context, taskStatusCallback: TaskListener?) = initCartSync(mContext, taskStatusCallback)

    /**
     * Fetches metafields with the "init" argument on the io scheduler and reports each emission as
     * completed on the main thread, and an error as failed.
     */
    fun initCartSync(mContext: Context, taskStatusCallback: TaskListener?) {

        // An exception thrown while building or subscribing is swallowed, and then the callback is
        // not called at all.
        try {
            MetafieldsFetcher(mContext, "init").fetchMetafields()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: String) {
                        taskStatusCallback?.onTaskCompleted(Any())
                    }

                    override fun onError(e: Throwable) {
                        taskStatusCallback?.onTaskFailed(Any())
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
        }


    }

    /**
     * Compares the server cart array with the database cart. It returns null when they agree and
     * stores version under cart_syncversion. Otherwise it returns a JSON string with data, TYPE
     * and version. That string is broadcast as cart_sync_update_broadcast unless source_screen
     * equals the cart sync source screen string. TYPE is "local" when the server cart is empty and
     * "merge" when the carts differ or only the server has items.
     */
    @Throws(JSONException::class)
    fun compareLocalAndServerCart(
        mContext: Context, cartJSONArray: JSONArray, source_screen: String, version: Int
    ): String? {

        val appDataHandler = AppDataHandler.getInstance(mContext)
        val localCartItems = runBlocking { 
            val repository = CartRepositoryImpl(ShopifyDatabaseHelper.getInstance(mContext))
            repository.getCartItems() as ArrayList<ShoppingCartItem>
        }
        appDataHandler.cartItems = localCartItems
        val cartCount: Int = if (appDataHandler.cartItems != null && appDataHandler.cartItems.size > 0) appDataHandler.cartItems.size else 0
        val resultCount: Int = cartJSONArray.length()
        var isCartChanged = false
        var tempJSONOBJ: JSONObject

        // Make sure every item has a details object with a properties object
        for (i in 0 until cartJSONArray.length()) {
            val jsonObject: JSONObject = cartJSONArray.getJSONObject(i)
            tempJSONOBJ = JSONObject()
            var detailsJson = JSONObject()
            if (!jsonObject.isNull("details")) {
                detailsJson = jsonObject.getJSONObject("details")
                if (!detailsJson.isNull("properties") && detailsJson.get("properties") is JSONObject) {
                    tempJSONOBJ = detailsJson.getJSONObject("properties")
                }
            }
            detailsJson.put("properties", tempJSONOBJ)
            jsonObject.put("details", detailsJson)
        }

        if (resultCount == 0 && cartCount == 0) {
            //Nothing to do
            //Equal
            val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
            // Both carts are empty, so they count as equal and this version is recorded as synced.
            encryptedPrefs.putInt("cart_syncversion", version)

            return null
        }
        else if (resultCount == 0 && cartCount != 0) {
            //Server cart is empty.
            //Not Equal
            val appStateData = org.json.JSONObject()
            // In this branch the data array is empty, since the server has no items.
            appStateData.put("data", cartJSONArray)
            appStateData.put("TYPE", "local")
            appStateData.put("version", version)
            if (source_screen != mContext.getString(R.string.cart_sync_source_screen)) {
              
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                // A pending quantity change keeps the device cart; without one, the device cart is
                // cleared before the broadcast goes out.
                if (!(encryptedPrefs.contains2(AppConfig.Keys.LAST_CART_ITEM_QTY_CHANGE))) {
                    clearLocalCart(mContext)
                }

                val intent = Intent("cart_sync_update_broadcast")
                intent.putExtra("extra_details", appStateData.toString())
                intent.putExtra("TYPE", "local")
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            }

            return appStateData.toString()
        }
        else if (resultCount != 0 && cartCount != 0) {
            //Compare features: check if details match for each item in json with local item
            if (cartCount > resultCount) {
                var isFound: Boolean

                for (i in 0 until appDataHandler.cartItems.size) {
                    val cartItem = appDataHandler.cartItems[i];
                    isFound = false
                    for (j in 0 until resultCount) {
                        var tempJSONOBJ = JSONObject()

                        val jsonObject = cartJSONArray.getJSONObject(j)
                        var productId = ""
                        var variantId = ""
                        var quantity = 0

                        if (jsonObject.has("product_id"))
                            productId = jsonObject.getString("product_id")
                        if (jsonObject.has("variant_id"))
                            variantId = jsonObject.getString("variant_id")
                        if (jsonObject.has("quantity"))
                            quantity = jsonObject.getInt("quantity")

                        // After the normalization above, properties is always an object, so
                        // tempJSONOBJ ends as the properties and not the whole details.
                        if (!jsonObject.isNull("details")) {
                            tempJSONOBJ = jsonObject.getJSONObject("details")
                            if (!tempJSONOBJ.isNull("properties") && tempJSONOBJ.get("properties") is JSONObject) {
                                tempJSONOBJ = tempJSONOBJ.getJSONObject("properties")
                            }
                        }

                        if (cartItem.product.product_id.equals(productId) && cartItem.variant_id.equals(variantId) && JsonComparator.isSameProperties(
                                appDataHandler.convertHasMapToJSON(cartItem.customAttributes),
                                tempJSONOBJ
                            ) && cartItem.quantity == quantity) {
                            isFound = true
                            break;
                        }
                    }
                    if (!isFound) {
                        isCartChanged = true
                        break
                    }
                }
            } else {
                var isFound: Boolean
                for (i in 0 until resultCount) {
                    val jsonObject = cartJSONArray.getJSONObject(i)

                    isFound = false
                    var tempJSONOBJ = JSONObject()
                    var productId = ""
                    var variantId = ""
                    var quantity = 0
                    if (jsonObject.has("product_id"))
                        productId = jsonObject.getString("product_id")
                    if (jsonObject.has("variant_id"))
                        variantId = jsonObject.getString("variant_id")
                    if (jsonObject.has("quantity"))
                        quantity = jsonObject.getInt("quantity")
                    if (!jsonObject.isNull("details")) {
                        tempJSONOBJ = jsonObject.getJSONObject("details")
                        if (!tempJSONOBJ.isNull("properties") && tempJSONOBJ.get("properties") is JSONObject) {
                            tempJSONOBJ = tempJSONOBJ.getJSONObject("properties")
                        }
                    }

                    for (cartItem in appDataHandler.cartItems) {
                        if (cartItem.product.product_id.equals(productId) && cartItem.variant_id.equals(variantId) && JsonComparator.isSameProperties(
                                appDataHandler.convertHasMapToJSON(cartItem.customAttributes),
                                tempJSONOBJ
                            ) && cartItem.quantity == quantity) {
                            isFound = true
                            break;
                        }
                    }
                    if (!isFound) {
                        isCartChanged = true
                        break
                    }
                }
            }
            Log.d("##__test_sm", "is cart changed?$isCartChanged")
            // A difference returns a merge payload and does not record the version. Agreement
            // records the version and returns null.
            if (isCartChanged) {

                val appStateData = org.json.JSONObject()
                appStateData.put("data", cartJSONArray)
                appStateData.put("TYPE", "merge")
                appStateData.put("version", version)
                if (source_screen != mContext.getString(R.string.cart_sync_source_screen)) {
                    val intent = Intent("cart_sync_update_broadcast")
                    intent.putExtra("extra_details", appStateData.toString())
                    intent.putExtra("TYPE", "merge")
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                }

                return appStateData.toString()
            }

            val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
            encryptedPrefs.putInt("cart_syncversion", version)

            return null
        } else {
            //Merge tasks
            //Server cart has data && local cart is empty

            val appStateData = org.json.JSONObject()
            appStateData.put("data", cartJSONArray)
            appStateData.put("TYPE", "merge")
            appStateData.put("version", version)
            if (source_screen != mContext.getString(R.string.cart_sync_source_screen)) {

                val intent = Intent("cart_sync_update_broadcast")
                intent.putExtra("extra_details", appStateData.toString())
                intent.putExtra("TYPE", "merge")
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)

            }

            return appStateData.toString()
        }
    }

    /**
     * Runs only when the database clear succeeds. It broadcasts cart_empty_broadcast, then resets
     * AppDataHandler and the LocalCart maps. It also stores an empty string under the cart
     * preference key and clears the SDK cart. When cart sync is enabled, it removes the stored
     * cart_syncversion as well.
     */
    private fun clearLocalCart(context: Context) {
      
      if (ShopifyDatabaseHelper.getInstance(context).clearCart()) {
          
        val intent2 = Intent("cart_empty_broadcast")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)
        AppDataHandler.getInstance(context).resetCart()
        resetCartItems()
        val sdk = SDKUtility.getInstance(context)
        // Reset the stored cart preference
        PreferenceStore.getInstance().putString(context,
                                                context.packageName,
                                                context.resources.getString(R.string.cart_preference_key),
                                                "")

        sdk.clearCart()
        if (AppConfig.Keys.isCartSyncEnabled) {
          val encryptedPrefs = EncryptedPrefs(context, context.packageName)
          encryptedPrefs.remove2("cart_syncversion")
        }
      }
    }
    
}
