/*
 * Turns JSON from product, category, banner, cart and cache responses into the app's model
 * objects: ProductModel, Variant, ImageInfo, ProductOptions, BannerModel, CategoryModel and
 * CartLineDetailsModel. A product parser reads the top-level fields, passes image arrays to
 * getImageInfoList or getImageInfoObject, options to getOptionList and variants to one of three
 * variant parsers. It then works out an out-of-stock flag from the variants and may drop the
 * product, depending on a per-category answer from Utility.showOutOfStockProducts. Every method
 * shares one static Context for string resources, Utility and error reports, so getInstance or the
 * constructor must run before any parser. Most parsers catch their own exceptions and return null
 * or a partly filled result, while getCartLineDetails declares JSONException and lets it reach the
 * caller.
 */
package ecommerce.privaza.shopify.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.ImageUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class Utils {


	/**
	 * Static, so every Utils object shares one Context. getInstance stores the application context
	 * here, the public constructor stores whatever it is given, and the last assignment is the one
	 * all parsers use.
	 */
	private static Context context;
	/**
	 * Created by the first getInstance call and returned unchanged by every later call.
	 */
	private static Utils utils;

	/**
	 * Writes the shared static context directly, so building an object this way also changes the
	 * context seen by the instance from getInstance; it does not set the utils field.
	 */
	public Utils(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls ignore their argument. Storing the
	 * application context keeps the static field from holding on to an Activity.
	 */
	public static Utils getInstance(Context context) {
		if (utils == null) {
			Utils.context = context.getApplicationContext();
			utils = new Utils();
		}
		return utils;
	}

	private Utils() {
	}


	/**
	 * Passes checkForAvaialble as true, so products without a usable published_at are rejected and
	 * null is returned.
	 */
	public ProductModel getProductFromJSONObject(JSONObject object, String category) {
		return getProductFromJSONObject(object, category, true);
	}

	/**
	 * This method returns the product from the JSONObject fetched
	 *
	 * @param object JSONObject fetched from server
	 * @return Product decoded
	 */
	public ProductModel getProductFromJSONObject(JSONObject object, String category, boolean checkForAvaialble) {

		// The whole parse sits in one try block. Any exception, such as a missing "variants" or
		// "options" array, prints the stack trace and makes the method return null, not a partial
		// model.
		try {
			Utility utility = Utility.getInstance(context);
			ProductModel productModel = new ProductModel();
			// Only when body_html is present, the markers "// <![CDATA[" and "]]>" are removed
			// from the description; without the key the description is left unset.
			if (object.has("body_html"))
				productModel.setDescription((object.optString("body_html").replace("// <![CDATA[", "")).replace("]]>", ""));

			String created_at = object.optString("created_at");
			String product_id = object.optString("id");
			object.optString("product_type");
			String publishedAt = object.optString("published_at");
			// optString gives "" for a missing key and the text "null" for a JSON null, so both
			// count as unpublished. With checkForAvaialble false the product is parsed anyway.
			if (checkForAvaialble && (TextUtils.isEmpty(publishedAt) || publishedAt.equalsIgnoreCase("null")))
				return null;
			// The isNull guards here and below leave each field as "" when the key is missing or
			// JSON null, so the setters never receive null.
			String title = "";
			if (!object.isNull("title"))
				title = object.optString("title");
			String updated_at = "";
			if (!object.isNull("updated_at"))
				updated_at = object.optString("updated_at");
			String vendor = "";
			if (!object.isNull("vendor"))
				vendor = object.optString("vendor");
			String tags = "";
			if (!object.isNull("tags"))
				tags = object.optString("tags");

			String productHandle = "";
			if (!object.isNull("handle"))
				productHandle = object.optString("handle");

			// Starts as an empty list, not null, so products without images still get a non-null
			// image list.
			ArrayList<ImageInfo> imageInfoList = new ArrayList<>();

			// getString gives "null" for a JSON null value, so this test skips missing, null and
			// empty image arrays and leaves the list empty.
			if (object.has("images") && !object.getString("images").equals("null") && object.getJSONArray("images").length() > 0) {
				imageInfoList = getImageInfoList(object.getJSONArray("images"));
			}

			// getJSONArray throws when "variants" is missing or not an array, and the catch block
			// then returns null for the product.
			JSONArray variant_json = object.getJSONArray("variants");

			// covertInCents is false, so prices are taken exactly as the JSON gives them. The raw
			// category is passed, and the variant parser maps it to its own setting key. An empty
			// variants array makes getProductVariants return null, and the size call below then
			// ends this parse in the catch block with a null result.
			ArrayList<Variant> variantList = getProductVariants(variant_json, imageInfoList, false, category);


			// Stays true only when no variant is untracked and none has a positive quantity. For
			// example, variants [tracked with quantity 0, untracked] leave the flag false once the
			// loop reaches the second one.
			boolean outOfStock = true;


			for (int i = 0; i < variantList.size(); i++) {
				if (!(variantList.get(i).isQuantityCheck()) || (variantList.get(i).getQuantity() > 0)) {
					//a variant without stock tracking, or with stock left, keeps the product in stock
					outOfStock = false;
					break;
				}
			}
			productModel.setIsOutOfStock(outOfStock);

			// getJSONArray throws when "options" is missing, which also makes the whole product
			// null.
			JSONArray options_json = object.getJSONArray("options");

			ArrayList<ProductOptions> optionList = getOptionList(options_json);

			// The top-level "image" object becomes the main image; a JSON null (read as the text
			// "null") or a missing key leaves it unset.
			if (object.has("image") && !object.getString("image").equals("null")) {
				productModel.setImageInfo(getImageInfoObject(object.getJSONObject("image")));
			}
			// Marked as not fully detailed, because this parser fills only the list-level fields.
			productModel.setIsAllDetailsAvailable(false);
			productModel.setOptionList(optionList);
			productModel.setVariantList(variantList);
			productModel.setCreated_at(created_at);
			productModel.setProduct_id(product_id);
			productModel.setPublished_at(publishedAt);
			productModel.setTitle(title);
			productModel.setTags(tags);
			productModel.setUpdated_at(updated_at);
			productModel.setVendor(vendor);
			productModel.setImageInfoList(imageInfoList);

			Gson gson = new Gson();

			productModel.setProductHandle(productHandle);
			String shopDomainUrl = utility.getShopDomain();
			if (TextUtils.isEmpty(shopDomainUrl)) shopDomainUrl = utility.getShop_url();
			String productUrl = "http://" + shopDomainUrl + "/products/" + productHandle;
			productModel.setProductURL(productUrl);

			// Maps a known category label resource to its matching sel resource. Four labels are
			// recognised here; any other non-empty category becomes "", so no setting lookup
			// follows.
			if (!TextUtils.isEmpty(category)) {
				String newCategory = "";
				if (category.equalsIgnoreCase(context.getString(R.string.sf_ura_label))) {
					newCategory = context.getString(R.string.sf_ura_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdc_label))) {
					newCategory = context.getString(R.string.sf_pdc_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdcs_label))) {
					newCategory = context.getString(R.string.sf_pdcs_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_hcon_label))) {
					newCategory = context.getString(R.string.sf_hcon_sel);
				}
				category = newCategory;
			}
			// Defaults to true, which keeps the product. Only a false answer from
			// showOutOfStockProducts for a mapped category causes an out-of-stock product to be
			// dropped below.
			boolean showOnlyAvailbaleProducts = true;
			if (!TextUtils.isEmpty(category))
				showOnlyAvailbaleProducts = utility.showOutOfStockProducts(category);
			if (!showOnlyAvailbaleProducts) {
				if (outOfStock)
					return null;
			}

			// Serialised only after every other field is set, so the stored JSON string matches
			// the finished model, including its URL.
			productModel.setJsonObject(gson.toJson(productModel));

			return productModel;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the src of every image in the "images" array, in array order. It returns null, never
	 * an empty list, when the key is missing, JSON null, empty or unreadable.
	 */
	public ArrayList<String> getOrderVariantImageList(JSONObject object) {
		try {
			ArrayList<ImageInfo> imageInfoList = null;
			if (object.has("images") && !object.getString("images").equals("null") && object.getJSONArray("images").length() > 0) {
				imageInfoList = getImageInfoList(object.getJSONArray("images"));
			}
			if (imageInfoList != null && imageInfoList.size() > 0) {
				ArrayList<String> imagesUrls = new ArrayList<>();
				for (int i = 0; i < imageInfoList.size(); i++) {
					imagesUrls.add(imageInfoList.get(i).getSrc());
				}
				return imagesUrls;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param options_json
	 * @return arrayList of productoptions
	 */
	private ArrayList<ProductOptions> getOptionList(JSONArray options_json) {

		// Null is returned for an empty options array, not an empty list, so callers must allow
		// for a null option list.
		ArrayList<ProductOptions> productOptionsArrayList = null;

		int len = options_json.length();

		if (len != 0) {
			try {
				productOptionsArrayList = new ArrayList<>(len);
				for (int i = 0; i < len; i++) {
					// Entries that are not JSON objects are skipped, but the position still uses
					// the array index, so positions can have gaps.
					if (options_json.get(i) instanceof JSONObject) {
						JSONObject options_object = options_json.getJSONObject(i);
						ProductOptions options = new ProductOptions();
						String options_id = options_object.optString("id");
						String name = options_object.optString("name");
						String product_id = options_object.optString("product_id");
						ArrayList<String> options_value_arr = new ArrayList<>();
						// A missing "optionValues" key throws here. The catch below then returns
						// the options parsed so far, with the failing one left out.
						JSONArray optionValues_array = options_object.getJSONArray("optionValues");
						if (optionValues_array != null) {
							int values_len = optionValues_array.length();
							if (values_len != 0) {
								for (int j = 0; j < values_len; j++) {
									// Each value is read with optString, so a JSON null value is
									// stored as the text "null".
									String optionValue = optionValues_array.optString(j);
									options_value_arr.add(optionValue);
								}
							}
						}


						options.setProduct_id(product_id);
						options.setOptions_id(options_id);
						options.setName(name);
						// The position is the option's index in the JSON array: 0 for the first
						// entry, 1 for the second.
						options.setPosition(i);
						options.setValues(options_value_arr);
						productOptionsArrayList.add(options);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
			}
		}

		return productOptionsArrayList;
	}

	/**
	 * @param imageInfo_json
	 * @return arrayList of imageInfo
	 */
	public ArrayList<ImageInfo> getImageInfoList(JSONArray imageInfo_json) {

		// Always returns a non-null list, empty for an empty array; only JSON object entries
		// become ImageInfo objects, in array order.
		ArrayList<ImageInfo> imageInfoArrayList;

		int len = imageInfo_json.length();

		imageInfoArrayList = new ArrayList<>(len);

		if (len != 0) {
			try {
				for (int k = 0; k < len; k++) {
					if (imageInfo_json.get(k) instanceof JSONObject) {
						ImageInfo imageInfo = getImageInfoObject(imageInfo_json.getJSONObject(k));
						imageInfoArrayList.add(imageInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
			}
		}

		return imageInfoArrayList;

	}

	/**
	 * Every field is read into a local with a default before any setter runs. If a read throws,
	 * such as getInt on a non-numeric position, the returned ImageInfo carries none of the parsed
	 * values.
	 */
	private ImageInfo getImageInfoObject(JSONObject image_object) {

		ImageInfo imageInfo = new ImageInfo();
		try {
			String created_at = "";
			if (!image_object.isNull("created_at"))
				created_at = image_object.optString("created_at");
			String id = "";
			if (!image_object.isNull("id"))
				id = image_object.optString("id");
			// When "id" is missing, JSON null or empty, the id falls back to the "imageId" key, so
			// objects that carry it under that name still get an image id.
			if (TextUtils.isEmpty(id)) {
				if (!image_object.isNull("imageId"))
					id = image_object.getString("imageId");
			}
			// Position defaults to 0 when missing or JSON null.
			int position = 0;
			if (!image_object.isNull("position"))
				position = image_object.getInt("position");
			String product_id = "";
			if (!image_object.isNull("product_id"))
				product_id = image_object.optString("product_id");
			String updated_at = "";
			if (!image_object.isNull("updated_at"))
				updated_at = image_object.optString("updated_at");

			String src = "";
			if (!image_object.isNull("src"))
				src = image_object.optString("src");


			//updating imageInfo object
			imageInfo.setUpdated_at(updated_at);
			imageInfo.setCreated_at(created_at);
			imageInfo.setImageId(id);
			imageInfo.setPosition(position);
			imageInfo.setSrc(src);
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}

		return imageInfo;
	}

	/**
	 * Reads the same keys as getImageInfoObject and falls back to imageId the same way. It also
	 * stores product_id through setId, and it turns src into a sized URL through getImageURL
	 * instead of keeping it unchanged.
	 */
	public ImageInfo getImageCroppedInfoObject(JSONObject image_object) {

		ImageInfo imageInfo = new ImageInfo();
		try {
			String created_at = "";
			if (!image_object.isNull("created_at"))
				created_at = image_object.optString("created_at");
			String id = "";
			if (!image_object.isNull("id"))
				id = image_object.optString("id");
			if (TextUtils.isEmpty(id)) {
				if (!image_object.isNull("imageId"))
					id = image_object.getString("imageId");
			}
			int position = 0;
			if (!image_object.isNull("position"))
				position = image_object.getInt("position");
			String product_id = "";
			if (!image_object.isNull("product_id"))
				product_id = image_object.optString("product_id");
			String updated_at = "";
			if (!image_object.isNull("updated_at"))
				updated_at = image_object.optString("updated_at");

			String src = "";
			if (!image_object.isNull("src"))
				src = image_object.optString("src");


			//updating imageInfo object
			imageInfo.setUpdated_at(updated_at);
			imageInfo.setCreated_at(created_at);
			imageInfo.setId(product_id);
			imageInfo.setImageId(id);
			imageInfo.setPosition(position);
			// The src is sized by the shared image settings, so the same source can give different
			// URLs under different configurations.
			imageInfo.setSrc(getImageURL(context, src));
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}

		return imageInfo;
	}

	/**
	 * Passes "" as the default variant id, so no real variant id matches it; only a variant with a
	 * missing or JSON null id, whose id is then "", is equal to it.
	 */
	public ArrayList<Variant> getProductVariants(JSONArray variant_json, ArrayList<ImageInfo> imageInfoList, boolean covertInCents, String category) {
		return getProductVariants(variant_json, imageInfoList, covertInCents, category, "");
	}

	/**
	 * @param variant_json
	 * @return ArrayList of variants
	 */
	public ArrayList<Variant> getProductVariants(JSONArray variant_json, ArrayList<ImageInfo> imageInfoList, boolean covertInCents, String category, String defaltVariantId) {

		// Returns null for an empty variants array. A failure partway through the loop returns the
		// variants built so far, so callers may get fewer variants than the array holds.
		ArrayList<Variant> variantArrayList = null;

		int len = variant_json.length();

		Utility utility = Utility.getInstance(context);


		if (len != 0) {
			try {
				variantArrayList = new ArrayList<>(len);
				for (int i = 0; i < len; i++) {
					Variant variant_obj = new Variant();
					ArrayList<ProductOptions> productOptionsArrayList = new ArrayList<>();
					// getJSONObject throws when an entry is not an object, which ends the loop
					// through the outer catch.
					JSONObject variant = variant_json.getJSONObject(i);
					String barcode = "";
					if (!variant.isNull("barcode"))
						barcode = variant.optString("barcode");

					String comparePrice = "";
					if (!variant.isNull("compare_at_price"))
						comparePrice = variant.getString("compare_at_price");

					// When covertInCents is true the value is divided by 100, e.g. "2599" becomes
					// 25.99. An unparsable value is reported and replaced by 0.
					float compare_at_price = 0;
					if (!TextUtils.isEmpty(comparePrice)) {
						try {
							compare_at_price = Float.parseFloat(comparePrice);
							if (covertInCents)
								compare_at_price = compare_at_price / 100;
						} catch (Exception e) {
							e.printStackTrace();
							ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
							compare_at_price = 0;
						}
					}

					String created_at = "";
					if (!variant.isNull("created_at"))
						created_at = variant.optString("created_at");

					String id = "";
					if (!variant.isNull("id"))
						id = variant.optString("id");

					String inventory_management = "";
					// Uses has instead of isNull, so a JSON null is read as the text "null", which
					// then fails the "Shopify" test below and disables stock tracking.
					if ((variant.has("inventory_management")))
						inventory_management = variant.getString("inventory_management");

					String option1 = "";
					if (!variant.isNull("option1"))
						option1 = variant.optString("option1");

					String option2 = "";
					if (!variant.isNull("option2"))
						option2 = variant.optString("option2");

					String option3 = "";
					if (!variant.isNull("option3"))
						option3 = variant.optString("option3");

					int position = 0;
					if (!variant.isNull("position"))
						position = variant.optInt("position");

					String price_string = "";

					if (!variant.isNull("price"))
						price_string = variant.getString("price");

					float price = 0;
					float weight = 0;
					String weight_unit = "";

					// Weight and price share one try block. A bad weight skips the price parse, so
					// the price stays 0 even when the price text itself is valid.
					try {
						if (!variant.isNull("weight"))
							weight = Float.parseFloat(variant.optString("weight"));
						if (!variant.isNull("weight_unit"))
							weight_unit = variant.optString("weight_unit");

						if (!TextUtils.isEmpty(price_string)) {
							price = Float.parseFloat(price_string);
							// Same cents rule as the compare price: "1999" with covertInCents true
							// becomes 19.99.
							if (covertInCents)
								price = price / 100;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
						price = 0;
					}

					// Read without an isNull guard, so a JSON null product_id is stored as the
					// text "null".
					String product_id = variant.optString("product_id");

					boolean requires_shipping = false;
					if (!variant.isNull("requires_shipping"))
						requires_shipping = variant.getBoolean("requires_shipping");

					String sku = "";
					if (!variant.isNull("sku"))
						sku = variant.optString("sku");

					// Tax fields are set only when taxable is true, with a tax of 0. A false or
					// missing flag leaves the Variant's own defaults.
					if (!variant.isNull("taxable")) {
						boolean taxable = variant.getBoolean("taxable");
						if (taxable) {
							variant_obj.setTaxable(taxable);
							variant_obj.setProductTax(0);
							//default tax

						}
					}

					String title = "";
					if (!variant.isNull("title"))
						title = variant.optString("title");

					String updatedAt = "";
					if (!variant.isNull("updated_at"))
						updatedAt = variant.optString("updated_at");

					// getInt throws on a non-numeric quantity, which stops the loop for every
					// remaining variant, not just this one.
					int qunatity = 0;
					if (!variant.isNull("inventory_quantity"))
						qunatity = variant.getInt("inventory_quantity");

					String imageId = "";
					if (!variant.isNull("image_id")) {
						imageId = variant.optString("image_id");
					}

					//processing options for variants
					if (!TextUtils.isEmpty(option1) && !option1.equalsIgnoreCase("null")) {
						ProductOptions productOptions1 = new ProductOptions();
						productOptions1.setPosition(0);
						productOptions1.setName(option1);
						productOptionsArrayList.add(productOptions1);
					}

					if (!TextUtils.isEmpty(option2) && !option2.equalsIgnoreCase("null")) {
						ProductOptions productOptions2 = new ProductOptions();
						productOptions2.setPosition(1);
						productOptions2.setName(option2);
						productOptionsArrayList.add(productOptions2);
					}

					if (!TextUtils.isEmpty(option3) && !option3.equalsIgnoreCase("null")) {
						ProductOptions productOptions3 = new ProductOptions();
						productOptions3.setPosition(2);
						productOptions3.setName(option3);
						productOptionsArrayList.add(productOptions3);
					}
					ArrayList<ImageInfo> arrayList;

					// Links the variant to every product image whose id matches image_id, ignoring
					// case. When the product has images but none match, an empty list is still
					// set; without image_id or images nothing is set.
					if (!TextUtils.isEmpty(imageId) && imageInfoList != null) {
						if (imageInfoList.size() > 0) {
							arrayList = new ArrayList<>();
							for (int j = 0; j < imageInfoList.size(); j++) {
								ImageInfo imageInfo = imageInfoList.get(j);
								if (!TextUtils.isEmpty(imageInfo.getImageId()) && imageInfo.getImageId().equalsIgnoreCase(imageId)) {
									arrayList.add(imageInfo);
								}
							}
							variant_obj.setImageInfoArrayList(arrayList);
						}
					}
					variant_obj.setOptionList(productOptionsArrayList);
					variant_obj.setProduct_id(product_id);
					variant_obj.setPosition(position);
					variant_obj.setCreated_at(created_at);
					variant_obj.setBarcode(barcode);
					variant_obj.setSku(sku);
					variant_obj.setTitle(title);
					variant_obj.setWeight_unit(weight_unit);
					variant_obj.setWeight(weight);
					variant_obj.setVariants_Id(id);
					if (id.equals(defaltVariantId))
						variant_obj.isDefaultSelected();
					variant_obj.setUpdated_at(updatedAt);

					// Stock is tracked only for inventory_management "Shopify" with
					// inventory_policy "deny" and a quantity of 0 or less. For example, deny with
					// quantity 3 gives false, deny with quantity 0 gives true, and any other
					// policy gives false.
					if (!TextUtils.isEmpty(inventory_management) && inventory_management.equalsIgnoreCase("Shopify")) {
						String inventory_policy = variant.optString("inventory_policy");
						if (inventory_policy.equalsIgnoreCase("deny")) {
							if (qunatity > 0) {
								variant_obj.setQuantityCheck(false);
							} else {
								variant_obj.setQuantityCheck(true);
							}
						} else {
							variant_obj.setQuantityCheck(false);
						}
					} else {
						variant_obj.setQuantityCheck(false);
					}
					variant_obj.setQuantity(qunatity);

					// Discount is a percentage of the compare price: compare 50 and price 40 give
					// (10 * 100) / 50 = 20. It is skipped when the compare price is 0, and a
					// compare price below the price gives a negative value.
					float diffPrice = compare_at_price - price;
					variant_obj.setOriginal_price(compare_at_price);
					variant_obj.setPrice(price);
					if (compare_at_price != 0)
						variant_obj.setTotal_discount((diffPrice * 100) / compare_at_price);
					variant_obj.setShippingRequires(requires_shipping);
					if (requires_shipping)
						variant_obj.setShippingCharges(0);


					// This mapping knows three labels, one fewer than the product parser, so for
					// the fourth label no setting is read and every variant is kept.
					boolean showOnlyAvailbaleProducts = true;
					{

						String newCategory = "";
						if (!TextUtils.isEmpty(category)) {
							if (category.equalsIgnoreCase(context.getString(R.string.sf_ura_label))) {
								newCategory = context.getString(R.string.sf_ura_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdc_label))) {
								newCategory = context.getString(R.string.sf_pdc_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdcs_label))) {
								newCategory = context.getString(R.string.sf_pdcs_sel);
							}
						}
						if (!TextUtils.isEmpty(newCategory))
							showOnlyAvailbaleProducts = utility.showOutOfStockProducts(newCategory);
					}
					// A variant is dropped only when the setting answers false, its stock is
					// tracked and its quantity is below 1; under the rule above, a tracked variant
					// always has a quantity of 0 or less.
					boolean addVariant = true;
					if (!showOnlyAvailbaleProducts) {
						if (variant_obj.isQuantityCheck()) {
							if (variant_obj.getQuantity() < 1)
								addVariant = false;
						}
					}

					if (addVariant)
						variantArrayList.add(variant_obj);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
			}
		} else {
			variantArrayList = null;
		}
		return variantArrayList;
	}

	/**
	 * Like getProductVariants, but prices are never divided by 100, and the product-level
	 * comparePrice is used when a variant has no compare_at_price. It reads option_values when
	 * option1 is empty and marks the variant whose id equals defaltVariantId as default. Any
	 * "deny" policy turns stock tracking on, whatever the quantity.
	 */
	public ArrayList<Variant> getFilteredProductVariants(String comparePrice, JSONArray variant_json, ArrayList<ImageInfo> imageInfoList, String category, String defaltVariantId) {

		ArrayList<Variant> variantArrayList = null;

		int len = variant_json.length();

		Utility utility = Utility.getInstance(context);


		if (len != 0) {
			try {
				variantArrayList = new ArrayList<>(len);
				for (int i = 0; i < len; i++) {
					Variant variant_obj = new Variant();
					ArrayList<ProductOptions> productOptionsArrayList = new ArrayList<>();
					JSONObject variant = variant_json.getJSONObject(i);
					String barcode = "";
					if (!variant.isNull("barcode"))
						barcode = variant.optString("barcode");

					String compareAtPriceString;
					// comparePrice must not be null, since isEmpty is called on it directly.
					// getProductFromCategoryResponse passes "" when it has no value.
					if (variant.isNull("compare_at_price"))
						compareAtPriceString = !comparePrice.isEmpty() ? comparePrice : "";
					else
						compareAtPriceString = variant.getString("compare_at_price");

					float compare_at_price = 0;
					if (!TextUtils.isEmpty(compareAtPriceString)) {
						try {
							// No cents conversion in this parser, so "25.99" stays 25.99.
							compare_at_price = Float.parseFloat(compareAtPriceString);
						} catch (Exception e) {
							e.printStackTrace();
							ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
							compare_at_price = 0;
						}
					}

					String created_at = "";
					if (!variant.isNull("created_at"))
						created_at = variant.optString("created_at");

					String id = "";
					if (!variant.isNull("id"))
						id = variant.optString("id");

					String inventory_management = "";
					if ((variant.has("inventory_management")))
						inventory_management = variant.getString("inventory_management");

					String option1 = "";
					if (!variant.isNull("option1"))
						option1 = variant.optString("option1");

					String option2 = "";
					if (!variant.isNull("option2"))
						option2 = variant.optString("option2");

					String option3 = "";
					if (!variant.isNull("option3"))
						option3 = variant.optString("option3");

					int position = 0;
					if (!variant.isNull("position"))
						position = variant.optInt("position");

					String price_string = "";

					// A JSON null price leaves price_string empty, and the price stays 0.
					if (!variant.isNull("price"))
						price_string = variant.getString("price");

					float price = 0;
					float weight = 0;
					String weight_unit = "";

					try {
						if (!variant.isNull("weight"))
							weight = Float.parseFloat(variant.optString("weight"));
						if (!variant.isNull("weight_unit"))
							weight_unit = variant.optString("weight_unit");

						if (!TextUtils.isEmpty(price_string)) {
							price = Float.parseFloat(price_string);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
						price = 0;
					}

					String product_id = variant.optString("product_id");

					boolean requires_shipping = false;
					if (!variant.isNull("requires_shipping"))
						requires_shipping = variant.getBoolean("requires_shipping");

					String sku = "";
					if (!variant.isNull("sku"))
						sku = variant.optString("sku");

					if (!variant.isNull("taxable")) {
						boolean taxable = variant.getBoolean("taxable");
						if (taxable) {
							variant_obj.setTaxable(taxable);
							variant_obj.setProductTax(0);
							//default tax

						}
					}

					String title = "";
					if (!variant.isNull("title"))
						title = variant.optString("title");

					String updatedAt = "";
					if (!variant.isNull("updated_at"))
						updatedAt = variant.optString("updated_at");

					int qunatity = 0;
					if (!variant.isNull("inventory_quantity"))
						qunatity = variant.getInt("inventory_quantity");

					String imageId = "";
					if (!variant.isNull("image_id")) {
						imageId = variant.optString("image_id");
					}

					//processing options for variants
					if (!TextUtils.isEmpty(option1) && !option1.equalsIgnoreCase("null")) {
						ProductOptions productOptions1 = new ProductOptions();
						productOptions1.setPosition(0);
						productOptions1.setName(option1);
						productOptionsArrayList.add(productOptions1);
					}

					if (!TextUtils.isEmpty(option2) && !option2.equalsIgnoreCase("null")) {
						ProductOptions productOptions2 = new ProductOptions();
						productOptions2.setPosition(1);
						productOptions2.setName(option2);
						productOptionsArrayList.add(productOptions2);
					}

					if (!TextUtils.isEmpty(option3) && !option3.equalsIgnoreCase("null")) {
						ProductOptions productOptions3 = new ProductOptions();
						productOptions3.setPosition(2);
						productOptions3.setName(option3);
						productOptionsArrayList.add(productOptions3);
					}


					// When option1 is empty or the text "null", any non-empty option_values array
					// replaces the options built above. Its entries' "value" texts take positions
					// 0, 1 and so on; e.g. [{"value":"M"},{"value":"Blue"}] gives M at 0 and Blue
					// at 1.
					if (TextUtils.isEmpty(option1) || option1.equalsIgnoreCase("null")) {
						if (variant.has("option_values")) {
							JSONArray option_values_json = variant.getJSONArray("option_values");
							if (option_values_json != null && option_values_json.length() > 0) {
								productOptionsArrayList.clear();
								for (int j = 0; j < option_values_json.length(); j++) {
									JSONObject option_value_obj = option_values_json.getJSONObject(j);
									ProductOptions options1 = new ProductOptions();
									// The position is the option index, as for option1 to option3.
									options1.setPosition(j);
									// getString throws when an entry has no "value" key, which
									// ends the whole variant loop through the outer catch.
									options1.setName(option_value_obj.getString("value"));
									productOptionsArrayList.add(options1);
								}
							}
						}
					}
					ArrayList<ImageInfo> arrayList;

					if (!TextUtils.isEmpty(imageId) && imageInfoList != null) {
						if (imageInfoList.size() > 0) {
							arrayList = new ArrayList<>();
							for (int j = 0; j < imageInfoList.size(); j++) {
								ImageInfo imageInfo = imageInfoList.get(j);
								if (!TextUtils.isEmpty(imageInfo.getImageId()) && imageInfo.getImageId().equalsIgnoreCase(imageId)) {
									arrayList.add(imageInfo);
								}
							}
							variant_obj.setImageInfoArrayList(arrayList);
						}
					}
					variant_obj.setOptionList(productOptionsArrayList);
					variant_obj.setProduct_id(product_id);
					variant_obj.setPosition(position);
					variant_obj.setCreated_at(created_at);
					variant_obj.setBarcode(barcode);
					variant_obj.setSku(sku);
					variant_obj.setTitle(title);
					variant_obj.setWeight_unit(weight_unit);
					variant_obj.setWeight(weight);
					variant_obj.setVariants_Id(id);
					// Marks the matching variant as default. getProductFromCategoryResponse then
					// moves it to the front, and when no variant matches it marks the first one
					// instead.
					if (id.equals(defaltVariantId))
						variant_obj.setDefaultSelected(true);
					variant_obj.setUpdated_at(updatedAt);

					// Unlike getProductVariants, "deny" turns tracking on even with stock left, so
					// a variant with quantity 5 is tracked and counts as in stock only through its
					// positive quantity.
					if (!TextUtils.isEmpty(inventory_management) && inventory_management.equalsIgnoreCase("Shopify")) {
						String inventory_policy = variant.optString("inventory_policy");
						if (inventory_policy.equalsIgnoreCase("deny")) {
							variant_obj.setQuantityCheck(true);
						} else {
							variant_obj.setQuantityCheck(false);
						}
					} else {
						variant_obj.setQuantityCheck(false);
					}
					variant_obj.setQuantity(qunatity);

					float diffPrice = compare_at_price - price;
					variant_obj.setOriginal_price(compare_at_price);
					variant_obj.setPrice(price);
					if (compare_at_price != 0)
						variant_obj.setTotal_discount((diffPrice * 100) / compare_at_price);
					variant_obj.setShippingRequires(requires_shipping);
					if (requires_shipping)
						variant_obj.setShippingCharges(0);

					// The same three-label mapping and drop rule as getProductVariants, so a
					// tracked variant with quantity 0 under a false setting is left out.
					boolean showOnlyAvailbaleProducts = true;
					{

						String newCategory = "";
						if (!TextUtils.isEmpty(category)) {
							if (category.equalsIgnoreCase(context.getString(R.string.sf_ura_label))) {
								newCategory = context.getString(R.string.sf_ura_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdc_label))) {
								newCategory = context.getString(R.string.sf_pdc_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdcs_label))) {
								newCategory = context.getString(R.string.sf_pdcs_sel);
							}
						}
						if (!TextUtils.isEmpty(newCategory))
							showOnlyAvailbaleProducts = utility.showOutOfStockProducts(newCategory);
					}
					boolean addVariant = true;
					if (!showOnlyAvailbaleProducts) {
						if (variant_obj.isQuantityCheck()) {
							if (variant_obj.getQuantity() < 1)
								addVariant = false;
						}
					}

					if (addVariant)
						variantArrayList.add(variant_obj);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
			}
		} else {
			variantArrayList = null;
		}
		return variantArrayList;
	}


	/**
	 * Trims each string and turns its inner spaces into hyphens, e.g. " Summer Sale " becomes
	 * "Summer-Sale". An empty array gives null, and so does a null array or a null element, whose
	 * exception is caught and reported.
	 */
	public ArrayList<String> getTrimedArrayList(String[] str) {

		try{
			if (str.length > 0) {

				ArrayList<String> arrayList = new ArrayList<>();
				for (int i = 0; i < str.length; i++) {
					arrayList.add(str[i].trim().replace(" ", "-"));
				}
				return arrayList;
			} else {
				new ArrayList<>();
			}
		}catch (Exception e){
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}
		return null;
	}

	/**
	 * Returns null for an empty URL, a path with fewer than four slash-separated parts, or a parse
	 * failure, never an empty list.
	 */
	private ArrayList<String> getTagsForCategory(String url) {
		try {
			if (!TextUtils.isEmpty(url)) {
				// Tags come from the fourth slash-separated part, joined by "+". For example,
				// "/collections/all/red+blue" splits into "", "collections", "all", "red+blue" and
				// gives ["red", "blue"]. Absolute http or https links use their path only.
				String[] urlStrings = ((url.startsWith("http://") || url.startsWith("https://")) ? Uri.parse(url).getEncodedPath() : url).split("/");
				// A path such as "/collections/all" splits into only three parts, so it has no tag
				// part and the method returns null.
				if (urlStrings.length >= 4) {
					// Tags are lower-cased before splitting on "+", so they compare with the
					// lower-cased product tags in getProductListForProductHandlerResponse.
					urlStrings = urlStrings[3].toLowerCase().split("\\+");
					return getTrimedArrayList(urlStrings);
				} else {
					new ArrayList<>();
				}
			}
		} catch (Exception e) {
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}
		return null;
	}

	/**
	 * When no tags can be read from the URL, the category's existing tag list is left unchanged.
	 */
	public void addTagsFromUrlToCategory(CategoryModel categoryModel, String url) {
		ArrayList<String> list = getTagsForCategory(url);
		if (list != null)
			categoryModel.setTagsForCategory(list);

	}


	/**
	 * Returns date2 minus date1 in the given unit, and it is negative when date2 is earlier.
	 * TimeUnit.convert truncates, so 90 minutes asked for in HOURS gives 1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillies = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}


	/**
	 * Parses the category response format, where "images", "variants" and "options" are read with
	 * getString and then parsed again as arrays. It returns null when the product is unpublished
	 * or filtered out for being out of stock. Any exception is caught and the partly filled model
	 * is returned, not null.
	 */
	public ProductModel getProductFromCategoryResponse(JSONObject object, String category) {
		ProductModel productModel = new ProductModel();
		try {
			Utility utility = Utility.getInstance(context);
			// getString throws when product_id is missing, which leaves an empty model as the
			// result.
			String product_id = object.getString("product_id");
			String title = "";
			if (!object.isNull("title"))
				title = object.getString("title");
			String productHandle = "";
			if (!object.isNull("handle"))
				productHandle = object.getString("handle");

			String compare_at_price = "";
			// The compare price inside the "all" object is passed to getFilteredProductVariants as
			// the fallback for variants that have none of their own.
			if (!object.isNull("all")) {
				JSONObject jsonObject = object.getJSONObject("all");
				if (!jsonObject.isNull("compare_at_price"))
					compare_at_price = jsonObject.getString("compare_at_price");
			}

			String published_at = "";
			if (!object.isNull("published_at"))
				published_at = object.getString("published_at");

			// Unlike getProductFromJSONObject, this check always applies; there is no flag to turn
			// it off.
			if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null"))
				return null;

			String vendor = "";
			if (!object.isNull("vendor"))
				vendor = object.getString("vendor");

			if (!object.isNull("type"))
				object.getString("type");

			String created_at = "";
			if (!object.isNull("created_at"))
				created_at = object.optString("created_at");

			String tags = "";
			if (!object.isNull("tags"))
				tags = object.optString("tags");


			boolean outOfStock = true;

			boolean showOnlyAvailbaleProducts = true;


			// A missing "images" key gives an empty list, while a present but empty or JSON null
			// value gives null, so the model's image list can be either.
			ArrayList<ImageInfo> imageInfoList = null;
			if (object.has("images")) {
				String imageInfoString = object.getString("images");
				if (!TextUtils.isEmpty(imageInfoString) && !imageInfoString.equals("null")) {
					imageInfoList = new ArrayList<>();
					// Parsing the text of the value accepts both a JSON array and an array stored
					// as a string, because getString on an array returns its JSON text.
					JSONArray imageInfoJsonArray = new JSONArray(imageInfoString);
					for (int i = 0; i < imageInfoJsonArray.length(); i++) {
						JSONObject imageJsonObject = imageInfoJsonArray.getJSONObject(i);
						imageInfoList.add(getImageInfoObject(imageJsonObject));
					}
				} else {
					imageInfoList = null;
				}
			} else {
				imageInfoList = new ArrayList<>();
			}

			String variantString = object.getString("variants");
			JSONArray jsonArray = new JSONArray(variantString);
			ArrayList<Variant> variantList;

			String defaultVariantId = "";
			// variant_id names the variant to show first; without it no variant matches by id.
			if (object.has("variant_id"))
				defaultVariantId = object.getString("variant_id");


			variantList = getFilteredProductVariants(compare_at_price, jsonArray, imageInfoList, category, defaultVariantId);

			// An empty variants array makes the variant parser return null, and the size call then
			// throws, so the catch returns the model as filled so far.
			for (int i = 0; i < variantList.size(); i++) {
				if (!(variantList.get(i).isQuantityCheck()) || (variantList.get(i).getQuantity() > 0)) {
					//a variant without stock tracking, or with stock left, keeps the product in stock
					outOfStock = false;
					break;
				}
			}

			if (!TextUtils.isEmpty(category)) {
				String newCategory = "";
				if (category.equalsIgnoreCase(context.getString(R.string.sf_ura_label))) {
					newCategory = context.getString(R.string.sf_ura_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdc_label))) {
					newCategory = context.getString(R.string.sf_pdc_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdcs_label))) {
					newCategory = context.getString(R.string.sf_pdcs_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_hcon_label))) {
					newCategory = context.getString(R.string.sf_hcon_sel);
				}
				category = newCategory;
			}
			if (!TextUtils.isEmpty(category))
				showOnlyAvailbaleProducts = utility.showOutOfStockProducts(category);

			// Same drop rule as getProductFromJSONObject, but here the four-label mapping runs
			// after the variants were already filtered with the three-label mapping.
			if (!showOnlyAvailbaleProducts) {
				if (outOfStock) {
					productModel = null;
					return null;
				}
			}


			// Moves the default variant to the front and takes its first image as the product
			// image. For example, a default at index 2 of [A, B, C] gives [C, A, B]. With no
			// default the first variant is marked instead, and an empty list makes get(0) throw
			// into the catch.
			int index = -1;
			for (int i = 0; i < variantList.size(); i++) {
				if (variantList.get(i).isDefaultSelected()) {
					index = i;
					if (variantList.get(i).getImageInfoArrayList() != null && variantList.get(i).getImageInfoArrayList().size() > 0) {
						productModel.setImageInfo(variantList.get(i).getImageInfoArrayList().get(0));
					}
					break;
				}
			}
			if (index != -1) {
				Variant selectedItemModel = variantList.get(index);
				variantList.remove(index);
				variantList.add(0, selectedItemModel);
			} else {
				variantList.get(0).setDefaultSelected(true);
				ArrayList<ImageInfo> imageInfoArrayList = variantList.get(0).getImageInfoArrayList();
				if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
					productModel.setImageInfo(variantList.get(0).getImageInfoArrayList().get(0));
				}
			}

			// Only when no variant image was found, the top-level "image" URL is used; the sized
			// URL from getImageURL becomes the src and the raw URL is kept as the original src.
			if (productModel.getImageInfo() == null) {
				if (object.has("image") && !object.getString("image").equals("null")) {
					String imageUrl = object.getString("image");
					ImageInfo productImage = new ImageInfo();
					productImage.setSrc(getImageURL(context, imageUrl));
					productImage.setOriginalSrc(imageUrl);
					productModel.setImageInfo(productImage);

				}
			}
			productModel.setIsOutOfStock(outOfStock);
			// The options array is parsed from its string form like the variants. An empty array
			// gives a null option list through getOptionList.
			JSONArray options_json = new JSONArray(object.getString("options"));

			ArrayList<ProductOptions> optionList = getOptionList(options_json);

			productModel.setIsAllDetailsAvailable(false);
			productModel.setOptionList(optionList);
			productModel.setVariantList(variantList);
			productModel.setCreated_at(created_at);
			productModel.setProduct_id(product_id);
			productModel.setPublished_at(published_at);
			productModel.setTitle(title);
			productModel.setVendor(vendor);
			productModel.setTags(tags);
			productModel.setProductHandle(productHandle);
			productModel.setImageInfoList(imageInfoList);
			// Uses https and the shop URL, unlike getProductFromJSONObject, which prefers the shop
			// domain over http; the same handle can so get two different links.
			String shopUrl = utility.getShop_url();
			String productUrl = "https://" + shopUrl + "/products/" + productHandle;
			productModel.setProductURL(productUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productModel;
	}

	/**
	 * Reads the "products" array and keeps only products whose tags include every requested tag.
	 * It returns null for a missing or empty array, or for unparsable JSON.
	 */
	public ArrayList<ProductModel> getProductListForProductHandlerResponse(String category, ArrayList<String> stringArrayList, String response) {
		ArrayList<ProductModel> productModelArrayList = null;
		try {
			JSONObject categoryJsonObject = new JSONObject(response);
			JSONArray productJsonArray = categoryJsonObject.optJSONArray("products");

			if (productJsonArray != null && productJsonArray.length() > 0) {
				int length = productJsonArray.length();

				productModelArrayList = new ArrayList<>(length);

				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = productJsonArray.getJSONObject(i);
					// With a null tag list no filtering happens. With an empty list every product
					// passes, since a count of 0 equals a size of 0 and the untagged branch only
					// skips when tags were requested.
					if (stringArrayList != null) {
						String tags = "";
						if (!jsonObject.isNull("tags"))
							tags = jsonObject.optString("tags");
						if (!TextUtils.isEmpty(tags)) {
							tags = tags.toLowerCase();
							String[] tagsArray = tags.split(",");
							// Product tags are lower-cased, split on commas, trimmed and
							// hyphenated, so the requested tags must be in that same form, as
							// getTagsForCategory gives them. E.g. "Red, Summer Sale" becomes [red,
							// summer-sale].
							ArrayList<String> arrayList = getTrimedArrayList(tagsArray);
							int counter = 0;
							for (int j = 0; j < stringArrayList.size(); j++) {
								if (arrayList.contains(stringArrayList.get(j))) {
									counter++;
								}
							}

							// Every requested tag must be found. Requesting [red, blue] from a
							// product tagged [red] counts 1 of 2, so the product is skipped.
							if (counter != stringArrayList.size()) {
								continue;
							}
						} else {
							if (stringArrayList.size() > 0) continue;
						}
					}
					// Each kept product still goes through getProductFromJSONObject's published
					// and stock checks, and a null result is left out.
					ProductModel productModel = getProductFromJSONObject(jsonObject, category);
					if (productModel != null)
						productModelArrayList.add(productModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}
		return productModelArrayList;
	}

	/**
	 * Expects a top-level JSON array; an empty array or a parse failure gives null instead of an
	 * empty list.
	 */
	public ArrayList<ProductModel> getProductListForCategoryReponse(String response) {
		ArrayList<ProductModel> productModelArrayList = null;
		try {
			JSONArray productJsonArray = new JSONArray(response);

			if (productJsonArray.length() > 0) {
				int length = productJsonArray.length();

				productModelArrayList = new ArrayList<>(length);

				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = productJsonArray.getJSONObject(i);
					ProductModel productModel = getProductFromCategoryResponse(jsonObject, "");
					// The category is passed as empty, so no stock filtering applies. A null
					// result from the parser is left out of the list.
					if (productModel != null)
						productModelArrayList.add(productModel);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}
		return productModelArrayList;
	}

	/**
	 * Every product is parsed with the sf_ura_label category, so the drop rule uses that label's
	 * setting. A failure returns the products built so far, or null if it happens before the list
	 * exists.
	 */
	public ArrayList<ProductModel> parseAdminProductJson(String response) {
		ArrayList<ProductModel> productModelArrayList = null;
		try {
			JSONObject categoryJsonObject = new JSONObject(response);
			JSONArray productJsonArray = categoryJsonObject.optJSONArray("products");

			if (productJsonArray != null && productJsonArray.length() > 0) {
				int length = productJsonArray.length();

				productModelArrayList = new ArrayList<>(length);

				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = productJsonArray.getJSONObject(i);

					ProductModel productModel = getProductFromJSONObject(jsonObject, context.getString(R.string.sf_ura_label));
					if (productModel != null)
						productModelArrayList.add(productModel);
				}
			}
		} catch (Exception e) {
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
		}
		return productModelArrayList;
	}


	/**
	 * Builds a banner, with a matching category, for each entry that has a non-empty
	 * imageInfo.src; entries without an image are skipped. A JSONException stops the loop, and the
	 * banners built so far are returned; the list is never null.
	 */
	public ArrayList<BannerModel> getBannerModels(String response) {
		ArrayList<BannerModel> bannerModels = new ArrayList<>();
		try {
			Utility utility = Utility.getInstance(context);
			// Unlike the other parsers, this one also calls execute on its error report task when
			// parsing fails.
			JSONArray responseJson = new JSONArray(response);
			for (int i = 0; i < responseJson.length(); i++) {
				CategoryModel categoryModel = new CategoryModel();
				JSONObject bannerJson = responseJson.getJSONObject(i);
				String bannerId = "";
				if (!bannerJson.isNull("banner_id"))
					bannerId = bannerJson.getString("banner_id");
				String published_at = "";
				if (!bannerJson.isNull("published_at"))
					published_at = bannerJson.getString("published_at");
				String bannerName = "";
				if (!bannerJson.isNull("banner_name"))
					bannerName = bannerJson.getString("banner_name");
				String imageUrl = "";
				String url = "";
				if (!bannerJson.isNull("banner_url"))
					url = bannerJson.getString("banner_url");
				String linkType = "";
				if (!bannerJson.isNull("link_type"))
					linkType = bannerJson.getString("link_type");


				// getJSONObject and getString throw when imageInfo is not an object or has no src,
				// which ends the loop with the banners built so far.
				if (!bannerJson.isNull("imageInfo"))
					imageUrl = bannerJson.getJSONObject("imageInfo").getString("src");

				String sort_order = "";
				// sortOrder is read from the nested categoryModel object; a missing sortOrder key
				// throws and stops the loop.
				if (!bannerJson.isNull("categoryModel"))
					sort_order = bannerJson.getJSONObject("categoryModel").getString("sortOrder");
				if (!TextUtils.isEmpty(imageUrl)) {

					BannerModel bannerModel = new BannerModel();
					bannerModel.setType_of_banner(linkType);


					if (bannerModel.getType_of_banner() != null) {
						// The banner and its category share one ImageInfo object, so changing
						// one's image changes the other's.
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setSrc(imageUrl);
						categoryModel.setImageInfo(imageInfo);

						bannerModel.setImageInfo(imageInfo);
						bannerModel.setBanner_id(bannerId);
						bannerModel.setParent_id(bannerId);
						bannerModel.setBanner_name(bannerName);
						bannerModel.setIsAvailable(true);
						// Position is the index in the response array, so skipped entries leave
						// gaps: banners at indexes 0 and 2 keep positions 0 and 2.
						bannerModel.setPosition(i);
						bannerModel.setPublished_at(published_at);

						// Absolute links are kept unchanged; anything else is joined directly to
						// the shop URL, e.g. "/collections/sale" becomes the shop URL followed by
						// "/collections/sale".
						if (url.startsWith("http://") || url.startsWith("https://"))
							bannerModel.setBanner_url(url);
						else
							bannerModel.setBanner_url(utility.getShop_url() + url);

						//parse into categorymodel


						categoryModel.setCategory_id(bannerId);
						categoryModel.setCategory_name(bannerName);
						categoryModel.setIsAvailable(true);
						categoryModel.setPosition(i);
						categoryModel.setPublished_at(published_at);
						categoryModel.setSortOrder(sort_order);
						// The category gets tags from the raw banner URL, before the shop URL is
						// added, so a relative path such as "/collections/all/red" still gives the
						// tag red.
						addTagsFromUrlToCategory(categoryModel, url);

						bannerModel.setCategoryModel(categoryModel);
						bannerModels.add(bannerModel);
					}
				}


			}
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
			errorReportTask.execute();
		}
		return bannerModels;
	}

	/**
	 * Returns an empty list, never null, when the response is empty or unparsable. Products that
	 * fail or are filtered out are left out.
	 */
	public ArrayList<ProductModel> getProductsFromCache(String response, String category) {
		ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
		EncryptedPrefs mPrefs = new EncryptedPrefs(Utils.context, Utils.context.getPackageName());
		// The stored preference, true by default, is passed as showAllVariants, so while it is
		// true the cached variants are not filtered by stock.
		boolean defaultVariantviewOn = mPrefs.getBoolean2("show_default_variant_only", true);
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONArray productsJsonArray = new JSONArray(response);
				for (int i = 0; i < productsJsonArray.length(); i++) {
					JSONObject productJson = productsJsonArray.getJSONObject(i);
					ProductModel productModel = getProductFromCache(productJson, category, defaultVariantviewOn);
					if (productModel != null)
						productModelArrayList.add(productModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productModelArrayList;
	}

	/**
	 * Reads the key names a cached ProductModel was stored under (productHandle, imageInfoList,
	 * variantList, isOutOfStock, optionList, imageInfo). It returns null when the product is
	 * unpublished, filtered out or fails to parse.
	 */
	public ProductModel getProductFromCache(JSONObject object, String category, boolean defaultVariantviewOn) {

		try {
			Utility utility = Utility.getInstance(context);
			ProductModel productModel = new ProductModel();
			if (object.has("product_type")) {
				productModel.setProduct_type(object.getString("product_type"));
			}
			if (object.has("product_type_new")) {
				productModel.setProduct_type_new(object.getString("product_type_new"));
			}
			String description = "";
			description = object.optString("description");
			String created_at = object.optString("created_at");
			String product_id = object.optString("product_id");
			String publishedAt = object.optString("published_at");
			if (TextUtils.isEmpty(publishedAt) || publishedAt.equalsIgnoreCase("null"))
				return null;
			String title = "";
			if (!object.isNull("title"))
				title = object.optString("title");
			String updated_at = "";
			if (!object.isNull("updated_at"))
				updated_at = object.optString("updated_at");
			String vendor = "";
			if (!object.isNull("vendor"))
				vendor = object.optString("vendor");
			String tags = "";
			if (!object.isNull("tags"))
				tags = object.optString("tags");

			String productHandle = "";
			if (!object.isNull("productHandle"))
				productHandle = object.optString("productHandle");

			String jsonObject1 = "";
			if (!object.isNull("jsonObject"))
				jsonObject1 = object.optString("jsonObject");


			ArrayList<ImageInfo> imageInfoList = new ArrayList<>();

			if (!object.isNull("cursor"))
				productModel.setCursor(object.optString("cursor"));
			if (!object.isNull("type"))
				productModel.setCursor(object.getString("type"));

			// Same guard as the network parser: missing, JSON null and empty image lists leave the
			// list empty, not null.
			if (object.has("imageInfoList") && object.getString("imageInfoList") != null && !object.getString("imageInfoList").equals("null") && object.getJSONArray("imageInfoList").length() > 0) {
				imageInfoList = getImageInfoList(object.getJSONArray("imageInfoList"));
			}

			JSONArray variant_json1 = object.getJSONArray("variantList");
			boolean outOfStock = true;
			// The stock flag is taken from the cache as stored and is not worked out again from
			// the variants; a missing flag counts as out of stock.
			if (!object.isNull("isOutOfStock"))
				outOfStock = object.getBoolean("isOutOfStock");

			// getProductVariantsFromCache has its own four-label mapping and is handed the raw
			// category before it is replaced below.
			ArrayList<Variant> variantList = getProductVariantsFromCache(variant_json1, imageInfoList, false, category, defaultVariantviewOn);

			boolean showOnlyAvailbaleProducts = true;

			// This mapping knows three labels; for the fourth, category becomes "" and no setting
			// is read, so the product is kept.
			if (!TextUtils.isEmpty(category)) {
				String newCategory = "";
				if (category.equalsIgnoreCase(context.getString(R.string.sf_ura_label))) {
					newCategory = context.getString(R.string.sf_ura_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdc_label))) {
					newCategory = context.getString(R.string.sf_pdc_sel);
				} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdcs_label))) {
					newCategory = context.getString(R.string.sf_pdcs_sel);
				}

				category = newCategory;
			}


			if (!TextUtils.isEmpty(category))
				showOnlyAvailbaleProducts = utility.showOutOfStockProducts(category);


			productModel.setIsOutOfStock(outOfStock);


			// Options are optional here: without optionList the model's option list is never set.
			if (!object.isNull("optionList")) {
				JSONArray options_json = object.getJSONArray("optionList");

				ArrayList<ProductOptions> optionList = getOptionList(options_json);
				productModel.setOptionList(optionList);
			}


			if (object.has("imageInfo") && !object.getString("imageInfo").equals("null")) {
				productModel.setImageInfo(getImageInfoObject(object.getJSONObject("imageInfo")));
			}


			productModel.setIsAllDetailsAvailable(false);
			productModel.setVariantList(variantList);
			productModel.setCreated_at(created_at);
			productModel.setDescription(description);
			productModel.setProduct_id(product_id);
			productModel.setPublished_at(publishedAt);
			productModel.setTitle(title);
			productModel.setTags(tags);
			productModel.setUpdated_at(updated_at);
			productModel.setVendor(vendor);
			productModel.setImageInfoList(imageInfoList);
			// The stored JSON snapshot is copied back as it was, not built again from the parsed
			// fields.
			productModel.setJsonObject(jsonObject1);
			productModel.setProductHandle(productHandle);
			String shopDomainUrl = utility.getShopDomain();
			if (TextUtils.isEmpty(shopDomainUrl)) shopDomainUrl = utility.getShop_url();
			// Built the same way as in getProductFromJSONObject, shop domain first and http
			// scheme, so cached and fresh products get the same link.
			String productUrl = "http://" + shopDomainUrl + "/products/" + productHandle;
			productModel.setProductURL(productUrl);

			// The drop check comes after every field is set, but a dropped product is still
			// returned as null.
			if (!showOnlyAvailbaleProducts) {
				if (outOfStock) return null;
			}


			return productModel;


		} catch (Exception e) {
			e.getMessage();
		}

		return null;
	}

	/**
	 * Turns discount entries into models with an amount and a title. Entries that are not objects
	 * are skipped, and a null or empty array gives an empty list.
	 */
	public List<CartLineDetailsModel> getCartLineDetails(JSONArray jsonArray) throws JSONException {

		List<CartLineDetailsModel> cartLineDetailsList = new ArrayList<>();

		if (jsonArray != null && jsonArray.length() > 0) {

			for (int i = 0; i < jsonArray.length(); i++) {

				CartLineDetailsModel cartLineDetailsModel = new CartLineDetailsModel();

				JSONObject discountObject = jsonArray.optJSONObject(i);

				if (discountObject == null) {
					continue;
				}

				if (discountObject.has("discountedAmount")) {
					// getDouble throws JSONException for a non-numeric amount, and that exception
					// reaches the caller, since this method does not catch it.
					cartLineDetailsModel.setDiscountedAmount(discountObject.getDouble("discountedAmount"));
				}

				if (discountObject.has("title") && !discountObject.isNull("title"))
					cartLineDetailsModel.setDiscountTile(discountObject.getString("title"));

				cartLineDetailsList.add(cartLineDetailsModel);

			}
		}
		return cartLineDetailsList;
	}


	/**
	 * Parses variants in their cached form, read by the model's stored key names (original_price,
	 * variants_Id, quantity, quantityCheck, optionList, imageInfoArrayList). The stored tracking
	 * flag is used as it is. When showAllVariants is true, no variant is filtered out.
	 */
	public ArrayList<Variant> getProductVariantsFromCache(JSONArray variant_json, ArrayList<ImageInfo> imageInfoList, boolean covertInCents, String category, boolean showAllVariants) {

		ArrayList<Variant> variantArrayList = null;

		int len = variant_json.length();

		Utility utility = Utility.getInstance(context);


		if (len != 0) {
			try {
				variantArrayList = new ArrayList<>(len);
				for (int i = 0; i < len; i++) {
					Variant variant_obj = new Variant();
					ArrayList<ProductOptions> productOptionsArrayList = new ArrayList<>();
					JSONObject variant = variant_json.getJSONObject(i);
					String barcode = "";
					if (!variant.isNull("barcode"))
						barcode = variant.optString("barcode");

					String comparePrice = "";
					// The stored original_price plays the compare price role, and the discount is
					// worked out from it again below.
					if (!variant.isNull("original_price"))
						comparePrice = variant.getString("original_price");

					float compare_at_price = 0;
					if (!TextUtils.isEmpty(comparePrice)) {
						try {
							compare_at_price = Float.parseFloat(comparePrice);
							if (covertInCents)
								compare_at_price = compare_at_price / 100;
						} catch (Exception e) {
							e.printStackTrace();
							ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
							compare_at_price = 0;
						}
					}

					String created_at = "";
					if (!variant.isNull("created_at"))
						created_at = variant.optString("created_at");

					String id = "";
					if (!variant.isNull("variants_Id"))
						id = variant.optString("variants_Id");


					int position = 0;
					if (!variant.isNull("position"))
						position = variant.optInt("position");

					String price_string = "";

					if (!variant.isNull("price"))
						price_string = variant.getString("price");

					float price = 0;
					float weight = 0;
					String weight_unit = "";

					try {
						if (!variant.isNull("weight"))
							weight = Float.parseFloat(variant.optString("weight"));
						if (!variant.isNull("weight_unit"))
							weight_unit = variant.optString("weight_unit");

						if (!TextUtils.isEmpty(price_string)) {
							price = Float.parseFloat(price_string);
							if (covertInCents)
								price = price / 100;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
						price = 0;
					}
					String product_id = "";
					if (!variant.isNull("product_id"))
						product_id = variant.optString("product_id");

					boolean requires_shipping = false;
					if (!variant.isNull("requires_shipping"))
						requires_shipping = variant.getBoolean("requires_shipping");

					String sku = "";
					if (!variant.isNull("sku"))
						sku = variant.optString("sku");

					if (!variant.isNull("taxable")) {
						boolean taxable = variant.getBoolean("taxable");
						if (taxable) {
							variant_obj.setTaxable(taxable);
							variant_obj.setProductTax(0);
							//default tax

						}
					}

					String title = "";
					if (!variant.isNull("title"))
						title = variant.optString("title");

					String updatedAt = "";
					if (!variant.isNull("updated_at"))
						updatedAt = variant.optString("updated_at");

					int qunatity = 0;
					// The quantity comes from the stored "quantity" key, not from
					// inventory_quantity.
					if (!variant.isNull("quantity"))
						qunatity = variant.getInt("quantity");

					String imageId;
					if (!variant.isNull("image_id")) {
						imageId = variant.optString("image_id");
					}

					//processing options for variants
					if (!variant.isNull("optionList")) {
						JSONArray jsonArray = variant.getJSONArray("optionList");
						for (int j = 0; j < jsonArray.length(); j++) {
							ProductOptions productOptions = new ProductOptions();
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							if (jsonObject.has("position"))
								productOptions.setPosition(jsonObject.getInt("position"));
							else
								productOptions.setPosition(0);
							productOptions.setName(jsonObject.getString("name"));
							productOptionsArrayList.add(productOptions);
						}
					}

					ArrayList<ImageInfo> arrayList;

					// Images are rebuilt with src and imageId only; other image fields in the
					// cache are not read back.
					if (!variant.isNull("imageInfoArrayList")) {
						JSONArray jsonArray = variant.getJSONArray("imageInfoArrayList");
						arrayList = new ArrayList<>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.setSrc(jsonObject.getString("src"));
							if (!jsonObject.isNull("imageId"))
								imageInfo.setImageId(jsonObject.getString("imageId"));
							arrayList.add(imageInfo);
						}
						variant_obj.setImageInfoArrayList(arrayList);
					}

					variant_obj.setOptionList(productOptionsArrayList);
					variant_obj.setProduct_id(product_id);
					variant_obj.setPosition(position);
					variant_obj.setCreated_at(created_at);
					variant_obj.setBarcode(barcode);
					variant_obj.setSku(sku);
					variant_obj.setTitle(title);
					variant_obj.setWeight_unit(weight_unit);
					variant_obj.setWeight(weight);
					variant_obj.setVariants_Id(id);
					variant_obj.setUpdated_at(updatedAt);

					// A missing or JSON null quantityCheck counts as not tracked, so such a
					// variant is never dropped for stock.
					boolean deny = false;
					if (!variant.isNull("quantityCheck"))
						deny = variant.optBoolean("quantityCheck");
					if (!deny) {
						variant_obj.setQuantityCheck(false);
					} else {
						if (deny) {
							variant_obj.setQuantityCheck(true);
						} else {
							variant_obj.setQuantityCheck(false);
						}
					}
					variant_obj.setQuantity(qunatity);

					float diffPrice = compare_at_price - price;
					variant_obj.setOriginal_price(compare_at_price);
					variant_obj.setPrice(price);
					if (compare_at_price != 0)
						variant_obj.setTotal_discount((diffPrice * 100) / compare_at_price);
					variant_obj.setShippingRequires(requires_shipping);
					if (requires_shipping)
						variant_obj.setShippingCharges(0);


					boolean showOnlyAvailbaleProducts = true;
					{

						String newCategory = "";
						if (!TextUtils.isEmpty(category)) {
							if (category.equalsIgnoreCase(context.getString(R.string.sf_ura_label))) {
								newCategory = context.getString(R.string.sf_ura_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdc_label))) {
								newCategory = context.getString(R.string.sf_pdc_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_pdcs_label))) {
								newCategory = context.getString(R.string.sf_pdcs_sel);
							} else if (category.equalsIgnoreCase(context.getString(R.string.sf_hcon_label))) {
								newCategory = context.getString(R.string.sf_hcon_sel);
							}
						}
						if (!TextUtils.isEmpty(newCategory))
							showOnlyAvailbaleProducts = utility.showOutOfStockProducts(newCategory);
					}

					// The stock filter runs only when showAllVariants is false. It then skips
					// tracked variants with a quantity below 1 when the mapped setting answers
					// false.
					if (!showAllVariants) {
						if (!showOnlyAvailbaleProducts) {
							if (variant_obj.isQuantityCheck()) {
								if (variant_obj.getQuantity() < 1)
									continue;
							}
						}
					}

					variantArrayList.add(variant_obj);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ErrorReportTask errorReportTask = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
			}
		} else {
			variantArrayList = null;
		}
		return variantArrayList;
	}

	/**
	 * Builds a sized image URL from the shared image configuration. The base size is R.dimen.size
	 * in pixels, cut to an int; getImage_view_type must not be null, since switching on a null
	 * string throws.
	 */
	public String getImageURL(Context context, String src) {
		String imageUrl;
		int px = (int) context.getResources().getDimension(R.dimen.size);
		if (AppConfig.config.getImageConfigModel() != null) {
			ImageConfigModel imageConfigModel = AppConfig.config.getImageConfigModel();
			switch (imageConfigModel.getImage_view_type()) {
				// A square box uses half of half_width_px for both sides when it is positive, e.g.
				// 600 gives 300x300. An alignment of "fill" adds "crop_top".
				case "square": {
					if (imageConfigModel.getHalf_width_px() > 0)
						px = imageConfigModel.getHalf_width_px() / 2; // Making it Square Image
					if (imageConfigModel.getImage_alignment_type().equals("fill"))
						imageUrl = ImageUtility.getSizedImageUrl(src, px, px, "crop_top", "");
					else
						imageUrl = ImageUtility.getSizedImageUrl(src, px, px, "", "");
					break;
				}
				// Vertical images are one and a half times as tall as they are wide: a
				// half_width_px of 600 gives 300 wide by 450 high.
				case "vertical": {
					if (imageConfigModel.getHalf_width_px() > 0)
						px = imageConfigModel.getHalf_width_px() / 2;
					if (imageConfigModel.getImage_alignment_type().equals("fill"))
						imageUrl = ImageUtility.getSizedImageUrl(src, px, (int) (px * 1.5), "crop_top", "");
					else
						imageUrl = ImageUtility.getSizedImageUrl(src, px, (int) (px * 1.5), "", "");
					break;
				}
				// Any other view type, and a missing configuration, requests a square of the base
				// size with "2x" as the last argument.
				default: {
					imageUrl = ImageUtility.getSizedImageUrl(src, px, px, "", "2x");
					break;
				}
			}

		} else {
			imageUrl = ImageUtility.getSizedImageUrl(src, px, px, "", "2x");
		}
		return imageUrl;
	}


}
