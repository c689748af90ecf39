package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.network.CustomerLoginService;
import ecommerce.privaza.shopify.network.CartCheckoutHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {

	private static Context mContext;
	private static AppDataHandler appDataHandler;
	private static ShopifyDatabaseHelper sqlDataHelper;



	private void _handleCheckoutRequest(Message msg) {
		try {
			Message msgReply = Message.obtain(null, 16);
			Bundle data = msg.getData();

			String id = data.getString("ID");
			Bundle result = new Bundle();
			// The instant-checkout flag, when present and true, replaces the checkout-alert
			// setting. Both settings default to false when unset.
			if (id.equalsIgnoreCase(mContext.getString(R.string.is_account_opened))) {
				EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
				boolean isValid = prefs.getBoolean2(mContext.getString(R.string.should_show_checkout_alert), false);
				if (data.containsKey(mContext.getString(R.string.instant_checkout)) && data.getBoolean(mContext.getString(R.string.instant_checkout))) {
					isValid = prefs.getBoolean2(mContext.getString(R.string.is_instant_checkout_enabled), false);
				}
				result.putBoolean(mContext.getString(R.string.is_account_opened), isValid);
				result.putBoolean("REQUEST_STATUS", true);
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else if (id.equalsIgnoreCase(mContext.getString(R.string.checkout_url))) {
				boolean is_buy_now = false;
				if (data.containsKey(mContext.getString(R.string.instant_checkout))) {
					is_buy_now = data.getBoolean(mContext.getString(R.string.instant_checkout));
				}
				Checkout checkout = SDKUtility.getInstance(mContext).getCheckoutNew();
				ArrayList<ShoppingCartItem> cartItems;
				if (checkout != null) {
					String webUrl = checkout.webUrl;

					result.putBoolean("REQUEST_STATUS", true);
					result.putString("TAG", webUrl);
				} else {

					Utility shopifyUtility = Utility.getInstance(mContext);
					final String sdkKey = shopifyUtility.get_Sdk_api_key();
					// Without a checkout object, a cart URL is built only when the SDK key is
					// empty. When a key is present, the reply reports failure, and TAG holds the
					// boolean false instead of a URL string.
					if (!TextUtils.isEmpty(sdkKey)) {
						//show error
						result.putBoolean("REQUEST_STATUS", false);
						result.putBoolean("TAG", false);
					} else {

						cartItems = new ArrayList<ShoppingCartItem>();

						// The buy-now item is read from the slot set by the validate request. If
						// that request took the cart path, the slot holds null and this list holds
						// one null entry.
						if (is_buy_now) {
							//retrieve only buy now item
							cartItems.add(appDataHandler.getBuyNowItem());
						} else {
							cartItems = appDataHandler.getShoppingCartItems();
						}


						if (cartItems != null && cartItems.size() > 0) {
							String cartProducts = "";
							// comma-separated "variantId:quantity" pairs
							for (int i = 0; i < cartItems.size(); i++) {
								ShoppingCartItem item = cartItems.get(i);
								Variant variantForVariantId = shopifyUtility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
								cartProducts = cartProducts + variantForVariantId.getVariants_Id() + ":" + item.getQuantity();
								if (i < cartItems.size() - 1) {
									cartProducts = cartProducts + ",";
								}
							}
							String checkoutUrl = "https://" + shopifyUtility.getShop_url();
							EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
							String url2Append = prefs.getString2(mContext.getString(R.string.keyword_sync_login_end_point), "");
							if (TextUtils.isEmpty(url2Append)) {
								checkoutUrl = checkoutUrl + "/cart/" + cartProducts + "?browsingOnApp=true";
							} else {
								// A configured endpoint replaces the default "/cart/..." path. Its
								// "{cart_products}" placeholder is filled with the same pair list,
								// so the endpoint must carry that placeholder for the cart to
								// reach the URL.
								checkoutUrl = checkoutUrl + url2Append.replace("{cart_products}", cartProducts);
							}

							result.putBoolean("REQUEST_STATUS", true);
							result.putString("TAG", checkoutUrl);
						} else {
							result.putBoolean("REQUEST_STATUS", false);
							result.putBoolean("TAG", false);
						}
					}
				}


				// Every checkout_url reply carries this ID, success or failure, so the receiver
				// can match it to the request.
				result.putString("ID", mContext.getString(R.string.checkout_url));
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else if (id
					.equalsIgnoreCase(mContext.getString(R.string.thankyou_ids))) {
				result.putBoolean("REQUEST_STATUS", true);
				result.putString("ID", id);
				ArrayList<String> thankyouIds = new ArrayList<String>();
				thankyouIds.add("thank_you");
				result.putSerializable(id, thankyouIds);
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else if (id
					.equalsIgnoreCase(mContext.getString(R.string.is_any_customization_available))) {
				result.putBoolean("REQUEST_STATUS", true);
				result.putString("ID", id);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(mContext.getString(R.string.enableCartAttribute_key), true);
				result.putSerializable(id, jsonObject.toString());
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else {
				result.putBoolean("REQUEST_STATUS", false);
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			}
		} catch (Exception e) {
			// On any exception the failure is reported and no reply is sent. The requester gets
			// nothing back in that case.
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}


	/**
	 * This builds the item list for CartCheckoutHelper, which sends the reply itself. A TAG equal
	 * to the cart-item-state value means a single buy-now item. Any other TAG clears the buy-now
	 * slot and uses the stored cart.
	 */
	private void _handleValidateRequest(final Message message) {
		try {
			Bundle data = message.getData();
			ArrayList<ShoppingCartItem> shoppingCartItems = null;
			String type = "";
			if (data.containsKey("TAG")) {
				Utility shopifyUtility = Utility.getInstance(mContext);
				type = data.getString("TAG");
				if (type.equalsIgnoreCase(mContext.getString(R.string.shopping_cart_item_state))) {
					ShoppingCartItem shoppingCartItem = data.getParcelable(mContext.getString(R.string.shopping_cart_item));
					appDataHandler.setBuyNowItem(shoppingCartItem);
					shoppingCartItems = new ArrayList<>();
					shoppingCartItems.add(shoppingCartItem);

					Variant variantForVariantId = shopifyUtility.getVariantByVariantId(shoppingCartItem.getVariant_id(), shoppingCartItem.getProduct().getVariantList());
					boolean trackAnalytics = true;
					// Analytics are sent by default. Only an explicit "is_added_to_cart" of false
					// turns them off.
					if (data.containsKey("is_added_to_cart")) {
						trackAnalytics = data.getBoolean("is_added_to_cart");
					}
					if (trackAnalytics) {
						// CleverTap Analytics
						sendCleverTapBuyNowAnalytics(data, shoppingCartItem, variantForVariantId);

						sendCheckoutInitiatedAppsflyerEvents(shoppingCartItem, variantForVariantId);
					}
				} else {
					appDataHandler.setBuyNowItem(null);
					shoppingCartItems = sqlDataHelper.getCartItems();
				}
			} else {
				shoppingCartItems = sqlDataHelper.getCartItems();
			}
			// Extra details are appended after the cart items as one more entry. A list is created
			// if the cart lookup returned null.
			if (data.containsKey("extra_details")) {
				if (shoppingCartItems == null) {
					shoppingCartItems = new ArrayList<>();
				}
				ShoppingCartItem additional_info = data.getParcelable("extra_details");
				shoppingCartItems.add(additional_info);
			}
			JSONObject syncDetails = null;
			// Only non-Shopify sync details are passed on. A missing "type", bad JSON or a Shopify
			// type all leave syncDetails null.
			if (data.containsKey("sync")) {
				try {
					String value = data.getString("sync");
					JSONObject jsonObject = new JSONObject(value);
					String type1 = jsonObject.getString("type");
					if (!type1.equalsIgnoreCase("Shopify")) {
						syncDetails = jsonObject;
					}
				} catch (Exception e) {
					// do nothing
				}
			}

			new CartCheckoutHelper(message.what, message.replyTo, mContext,
					shoppingCartItems, syncDetails, type).startCheckout();
		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}



	/**
	 * This keeps only items whose product type is null. It assumes the stored cart list is never
	 * null.
	 */
	public ArrayList<ShoppingCartItem> getShoppingCartData() {
		ArrayList<ShoppingCartItem> shoppingCartItems = appDataHandler.getShoppingCartItems();
		ArrayList<ShoppingCartItem> shoppingCartItemArrayList = new ArrayList<>();
		for (int i = 0; i < shoppingCartItems.size(); i++) {
			if (shoppingCartItems.get(i).getProduct().getProduct_type() == null) {
				shoppingCartItemArrayList.add(shoppingCartItems.get(i));
			}
		}
		return shoppingCartItemArrayList;
	}









	/**
	 * Only the create_order branch changes state, by clearing the cart. The guest branch reads
	 * values without using them and sends no reply.
	 */
	private void _handlePlaceOrderRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// TAG must be present: a null type throws here, and no catch covers this method.
			String type = data.getString("TAG");
			if (type.equalsIgnoreCase(mContext.getString(R.string.checkout_guest))) {
				if (data.containsKey(mContext.getString(R.string.billing_address))) {
					if (data.containsKey(mContext.getString(R.string.placeorder_items))) {
						ArrayList<ShoppingCartItem> shoppingCartItems = (ArrayList<ShoppingCartItem>) data.getSerializable(mContext.getString(R.string.placeorder_items));
					}
					AddressModel billingAddress = data
							.getParcelable(mContext.getResources().getString(
									R.string.billing_address));
				}
			} else if (type.equalsIgnoreCase(mContext.getString(R.string.create_order))) {
				if (data.containsKey(mContext.getString(R.string.placeorder_items))) {
					ArrayList<ShoppingCartItem> shoppingCartItems = (ArrayList<ShoppingCartItem>) data.getSerializable(mContext.getString(R.string.placeorder_items));
				}

				appDataHandler.clearCart();
			} else if (type
					.equalsIgnoreCase(mContext.getString(R.string.create_order_ba))) {
				// Both branches reply with REQUEST_STATUS true, so the receiver cannot tell from
				// the reply whether an SDK key exists.
				if (!TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_api_key())) {
					ArrayList<ShoppingCartItem> shoppingCartItems = null;
					HashMap<String, Object> orderAttributes = null;
					String checkoutId = "";
					if (data.containsKey(mContext.getString(R.string.placeorder_items))) {
						shoppingCartItems = (ArrayList<ShoppingCartItem>) data.getSerializable(mContext.getString(R.string.placeorder_items));
					}
					if (data.containsKey("order_attributes")) {
						orderAttributes = (HashMap<String, Object>) data.getSerializable("order_attributes");
					}

					if (data.containsKey(mContext.getString(R.string.checkoutId))) {
						checkoutId = data.getString(mContext.getString(R.string.checkoutId));
					}

					try {
						Message reply = Message.obtain(null, msg.what);
						Bundle reqDetails = new Bundle();
						reqDetails.putBoolean("REQUEST_STATUS", true);
						reply.setData(reqDetails);
						msg.replyTo.send(reply);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}

				} else {
					try {
						Bundle reqDetails = new Bundle();
						Message reply = Message.obtain(null, msg.what);

						reqDetails.putBoolean("REQUEST_STATUS", true);
						reply.setData(reqDetails);
						msg.replyTo.send(reply);
					} catch (Exception e) {
						new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
					}
				}
			}
		}

	}

	private void _handleTrackOrderRequest(Message msg) {
		try {
			// Reply code 17 is used for track-order replies. For the account request, the reply
			// carries the shop's "/account/" URL under the checkout_url key.
			Message msgReply = Message.obtain(null, 17);
			Bundle data = msg.getData();

			String id = data.getString("ID");
			Bundle result = new Bundle();
			if (id
					.equalsIgnoreCase(mContext.getString(R.string.is_account_opened))) {
				result.putBoolean("REQUEST_STATUS", true);
				result.putString("ID",
						mContext.getString(R.string.is_account_opened));
				// TAG holds a boolean here, while other handlers put a string under TAG.
				result.putBoolean("TAG", true);
				Utility shopifyUtility = Utility.getInstance(mContext);
				String checkoutUrl = "https://" + shopifyUtility.getShop_url()
						+ "/account/";

				result.putString(mContext.getString(R.string.checkout_url),
						checkoutUrl);

			} else {
				result.putBoolean("REQUEST_STATUS", false);
			}
			msgReply.setData(result);
			msg.replyTo.send(msgReply);
		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	private void _handleGetSortingListRequest(Message msg) {
		try {
			// Reply code 12 carries the sort list.
			Message msgReply = Message.obtain(null,
					12);
			Bundle result = new Bundle();
			result.putBoolean("REQUEST_STATUS", true);
			ArrayList<SortItems> SortByList = getSortTypes();
			result.putSerializable(mContext.getResources().getString(R.string.sort_by_list), SortByList);
			msgReply.setData(result);
			msg.replyTo.send(msgReply);

		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	/**
	 * This returns an empty list when no "sorting" JSON is stored. A parse error stops the loop,
	 * so entries read before the bad one are still returned. Each entry needs "id" and "name";
	 * "sort_type" is optional.
	 */
	private ArrayList<SortItems> getSortTypes() {
		ArrayList<SortItems> sortList = new ArrayList<>();
		EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
		String sorting_json = prefs.getString2("sorting", "");
		if (!TextUtils.isEmpty(sorting_json)) {
			try {
				JSONArray jr = new JSONArray(sorting_json);
				for (int k = 0; k < jr.length(); k++) {
					JSONObject jsonObject = jr.getJSONObject(k);
					SortItems sortItems = new SortItems();
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					if (jsonObject.has("sort_type")) {
						sortItems.setSort_by(jsonObject.getString("sort_type"));
					}
					sortItems.setId(id);
					sortItems.setName(name);
					sortList.add(sortItems);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sortList;
	}

	/**
	 * A message with TAG answers account queries. A message without TAG is a login attempt with
	 * EMAIL and PASSWORD. Login runs only when the network is available; otherwise the reply
	 * reports failure, with the network error message under the IOException key.
	 */
	private void _handleNativeLoginRequest(Message msg) {

		try {
			Bundle data = msg.getData();

			if (data != null) {

				if (data.containsKey("TAG")) {
					String tag = data.getString("TAG");

					if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.account_exists))) {
						Utility shopifyUtility = Utility.getInstance(mContext);
						Bundle result = new Bundle();
						String widgetValue = Utility.getInstance(mContext)
								.getCustomerAccountSettings();
						// Account settings are added to the reply only when they are non-empty.
						if (!TextUtils.isEmpty(widgetValue)) {
							result.putString(mContext.getString(R.string.communication_data), widgetValue);
						}
						Message msgReply = Message
								.obtain(null, 8);

						result.putString("TAG", mContext.getResources().getString(R.string.account_exists));
						result.putBoolean("REQUEST_STATUS", true);
						// Under this key the reply gives the current login state, not whether an
						// account exists on the server.
						result.putBoolean(mContext.getString(R.string.account_exists), shopifyUtility.IsUserLoggedIn());
						msgReply.setData(result);
						msg.replyTo.send(msgReply);
					} else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.is_any_customization_available))) {
						try {
							// The message template is filled with the app name from the config.
							String user_key_info = String.format(mContext.getString(R.string.user_key_info), AppConfig.config.getName());
							Message reply = Message.obtain(null, msg.what);
							Bundle reqDetails = new Bundle();
							reqDetails.putBoolean("REQUEST_STATUS", true);
							reqDetails.putString("TAG", mContext.getString(R.string.is_any_customization_available));
							JSONObject messages = new JSONObject();

							EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
							boolean should_show_notification = prefs.getBoolean2(mContext.getString(R.string.to_show_push_notifications), false);

							boolean to_show_account = false;
							// Accounts are offered only if the push-notification pref is true and
							// the account setting is non-empty and not equal to the "none" string.
							// Otherwise the flag stays false.
							if (should_show_notification) {
								String widgetValue = Utility.getInstance(mContext).getCustomerAccountSettings();
								if (!TextUtils.isEmpty(widgetValue) && !widgetValue.equalsIgnoreCase(mContext.getString(R.string.none))) {
									to_show_account = true;
								}
							}
							messages.put(mContext.getString(R.string.enableAccounts_key), to_show_account);
							// Guest checkout is always reported as enabled.
							messages.put(mContext.getString(R.string.checkout_guest), true);
							messages.put(mContext.getString(R.string.enableAccounts_msg_key), user_key_info);
							reqDetails.putString(mContext.getString(R.string.is_any_customization_available), messages.toString());
							reply.setData(reqDetails);
							msg.replyTo.send(reply);

						} catch (Exception e) {
							new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
						}
					}

				} else {
					// The network is checked first, so an offline attempt gets an immediate
					// failure reply instead of starting the login service.
					if (ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
						String email = data.getString("EMAIL");
						String password = data.getString("PASSWORD");
						new CustomerLoginService(msg.what, msg.replyTo, mContext, email, password, null).start();
					} else {
						Message reply = Message.obtain(null, msg.what);
						Bundle reqDetails = new Bundle();
						reqDetails.putBoolean("REQUEST_STATUS", false);
						reqDetails.putString(mContext.getResources()
								.getString(R.string.IOException), mContext.getResources().getString(R.string.network_error_msg));
						reply.setData(reqDetails);
						msg.replyTo.send(reply);
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}
}
