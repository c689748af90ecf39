/*
 * Binds a list of products into a RecyclerView grid in which each item is shown as one of three
 * layouts: a normal product card, a promotional banner or a shop-the-look tile. The layout for
 * each product is chosen from the ConfigModel that ShopHelper.getProductConfig returns. The
 * constructor copies the layout id and the show flags from AppConfig once. onCreateViewHolder uses
 * the image config and that layout id to pick the item layout and compute image sizes, and
 * ProductViewHolder then looks up and styles the child views. onBindViewHolder switches the
 * visible layout, loads images through Picasso, fills in the title, rating, prices, discount badge
 * and stickers, and sets click listeners that open product, category or web screens. The
 * discountPosition field is written while a layout 2 badge is bound and read by applyStickers, so
 * its value is shared across items rather than kept per holder.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.Parcelable;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.ProductDisplayHelper;

/**
 * Every position uses the single GRID_ITEM view type, so the choice between card, promo banner and
 * shop-the-look is made again on every bind. Each bind therefore has to reset the visibility of
 * all three layouts on a recycled holder.
 */
public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Offset added to an adapter position to get the list index, and added back to the size in
    * getItemCount. At 0, position 3 reads products.get(3).
    */
   private final int baseIndex = 0;

   private Context context;
   private ArrayList<ProductModel> products;
   private ProductDisplayHelper priceFormatter;
   private ShopHelper productConfigResolver;
   /**
    * Read once from the item_grid_original_height dimension. It is the starting value for both
    * image dimensions in onCreateViewHolder, the card width in onBindViewHolder and the square
    * resize target in loadImage.
    */
   private int gridItemHeight;
   private String listingType;
   private String sourcePage;
   private Picasso imageLoader;
   private JSONObject configJson;

   private boolean transparentBackground;
   private LayoutInflater inflater;
   /**
    * Only the exact string "2" selects product_grid_item_2, with its four corner action containers
    * and smaller text. Any other value, including the default "1", uses product_grid_card_item.
    */
   private String layoutId="1";

   /**
    * Each of these three flags stays true unless the product list config supplies a non-null
    * "show" value that getBoolean accepts.
    */
   private boolean showPrice = true;
   private boolean showOriginalPrice = true;
   private boolean showPercentage = true;

   /**
    * Stays null when the app settings carry no image config, and onCreateViewHolder then keeps
    * both image dimensions at gridItemHeight.
    */
   private ImageConfigModel imageConfig;

   /**
    * Copies the layout id and the show flags into fields at construction, so later changes to
    * those AppConfig entries do not reach an adapter that already exists. The productBasicInfo
    * styles, by contrast, are read again from AppConfig on each bind.
    */
   public ProductGridAdapter(Context ctx, ArrayList<ProductModel> products, String listingType, String sourcePage, JSONObject jsonObject, boolean transparentBg) {
      transparentBackground = false;
      this.context = ctx;
      this.products = products;
      // The formatter is obtained with the application context, while context itself is kept for
      // starting activities and resolving resources.
      this.priceFormatter = ProductDisplayHelper.getInstance(ctx.getApplicationContext());
      this.productConfigResolver = ShopHelper.getInstance();
      this.gridItemHeight = (int) context.getResources().getDimension(R.dimen.item_grid_original_height);
      this.listingType = listingType;
      this.sourcePage = sourcePage;
      productConfigResolver = ShopHelper.getInstance();
      this.imageLoader = ImageLoaderProvider.getImageLoader(ctx.getApplicationContext());
      this.configJson = jsonObject;
      this.transparentBackground = transparentBg;
      inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      //image config
      if (AppConfig.appSettings.getImageConfigModel() != null) {
         imageConfig = AppConfig.appSettings.getImageConfigModel();
      }

      if (AppConfig.productListConfig != null) {
         if (AppConfig.productListConfig.gridConfigJsonObject != null) {
            // isNull is true for both a missing key and a JSON null, so either case keeps "1". If
            // getString throws, the empty catch also keeps the default.
            if (!AppConfig.productListConfig.gridConfigJsonObject.isNull("layout_id")) {
               try {
                  layoutId = AppConfig.productListConfig.gridConfigJsonObject.getString("layout_id");
               } catch (Exception e) {
               }
            }
         }


         // The same guard applies to all three flags: a missing or null key, or a value getBoolean
         // rejects, leaves the flag true. For example, {"show":false} hides the percentage, while
         // {"show":"no"} throws inside getBoolean and keeps the percentage shown.
         if (AppConfig.productListConfig.percentageConfigJsonObject != null) {
            if (!AppConfig.productListConfig.percentageConfigJsonObject.isNull("show")) {
               try {
                  showPercentage = AppConfig.productListConfig.percentageConfigJsonObject.getBoolean("show");
               } catch (Exception e) {
               }
            }
         }

         if (AppConfig.productListConfig.originalPriceConfigJsonObject != null) {
            if (!AppConfig.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
               try {
                  showOriginalPrice = AppConfig.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
               } catch (Exception e) {
               }
            }
         }

         if (AppConfig.productListConfig.priceConfigJsonObject != null) {
            if (!AppConfig.productListConfig.priceConfigJsonObject.isNull("show")) {
               try {
                  showPrice = AppConfig.productListConfig.priceConfigJsonObject.getBoolean("show");
               } catch (Exception e) {
               }
            }
         }
      }

   }

   /**
    * getItemViewType returns this for every position, so onCreateViewHolder's other branch is
    * reached only if a different type is requested.
    */
   private final static int GRID_ITEM = 1;

   @Override
   public int getItemViewType(int position) {
      return GRID_ITEM;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder vh;
      View view = null;
      switch (viewType) {
         case GRID_ITEM:
            // Both values start at gridItemHeight with type "original". An image view type that
            // matches none of the cases keeps these defaults.
            int square_height = gridItemHeight;
            int square_width = gridItemHeight;
            String type = "original";

            if (imageConfig != null) {
               String imageViewType = imageConfig.getImage_view_type();
               switch (imageViewType) {
                  case "original":
                     break;
                  case "square":
                     type = imageConfig.getImage_view_type();
                     square_height = gridItemHeight;
                     // Square narrows the second value by two and a half item margins. With
                     // gridItemHeight 300 px and item_margin 8 px this gives 300 - (int) 20.0 =
                     // 280.
                     square_width = gridItemHeight - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);

                     break;
                  case "vertical":
                     type = imageConfig.getImage_view_type();
                     square_height = gridItemHeight;
                     // Vertical makes the second value one and a half times the height minus the
                     // same margin. With 300 px and 8 px this gives (int) 450.0 - 20 = 430.
                     square_width = (int) (square_height * 1.5) - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);

                     break;
               }
            }

            Log.v("grid_layout_idIsthe",""+layoutId);

            // The same layoutId test appears in ProductViewHolder, which looks up the corner
            // containers only for "2", so the two checks have to stay in step.
            if (layoutId.equals("2")) {
               view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
            } else {
               view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
            }

            // The first size value becomes the image width and the second its height. In the
            // vertical example the product image ends up 300 px wide and 430 px tall.
            vh = new ProductViewHolder(view, square_height, square_width, type);
            break;
         default:
            // A view type other than GRID_ITEM produces no holder.
            vh = null;
            break;
      }
      return vh;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder gridItemHolder, int position) {
      if (gridItemHolder.getItemViewType() == GRID_ITEM) {
         final ProductViewHolder holder = (ProductViewHolder) gridItemHolder;

         int itemIndex = baseIndex + position;
         // Throws IndexOutOfBoundsException if the list shrank without the adapter being told,
         // because getItemCount reads products.size() on each call.
         final ProductModel product = products.get(itemIndex);
         ConfigModel config = null;
         boolean is_normal_item = true;
         Logger.log("Product list size..", String.valueOf(products.size()));

         // The returned config decides the layout. If object1 is null the item is a normal card.
         // If object1 is set and object4 is null it is a promo banner. If object4 equals
         // "shop_the_look", ignoring case, it is a shop-the-look tile. Any other object4 value
         // also yields a normal card.
         config = productConfigResolver.getProductConfig(context, product);

         if (config.object1 != null) {
            if (config.object4 == null) {
               is_normal_item = false;

               // All three layouts share one holder, so each branch hides the other two; otherwise
               // a recycled view could show two layouts at once.
               holder.gridItemLayout.setVisibility(View.GONE);
               holder.shopTheLookLayout.setVisibility(View.GONE);
               holder.promoBannerLayout.setVisibility(View.VISIBLE);

               ImageInfo bannerImage = null;
               // object5 is used as an index into the image list only when it is in range. With
               // object5 = 2 and three images, the third image is used; with only two images the
               // code falls back to the main image below.
               if (config.object5 != null && product.getImageInfoList() != null && product.getImageInfoList().size() > (int) config.object5) {
                  bannerImage = product.getImageInfoList().get((int) config.object5);
               }

               if (bannerImage == null) {
                  bannerImage = product.getImageInfo();
               }

               // The banner takes the image's original source instead of the sized source used for
               // normal cards.
               holder.promoBannerImage.invalidate();

               if (bannerImage != null && !TextUtils.isEmpty(bannerImage.getOriginalSrc())) {
                  imageLoader.load(bannerImage.getOriginalSrc()).into(holder.promoBannerImage, new Callback() {
                     @Override
                     public void onSuccess() {
                        holder.promoBannerProgress.setVisibility(View.GONE);
                        holder.promoBannerImage.setVisibility(View.VISIBLE);
                     }

                     @Override
                     public void onError() {
                        holder.promoBannerProgress.setVisibility(View.GONE);
                        holder.promoBannerImage.setImageResource(R.drawable.icon_product_no_image);
                     }
                  });
               } else {
                  holder.promoBannerImage.setImageResource(R.drawable.icon_product_no_image);
                  holder.promoBannerProgress.setVisibility(View.GONE);
               }

               // Copied into a final local so the anonymous click listener can capture it.
               final ConfigModel finalConfig = config;
               holder.promoBannerLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     try {
                        // object2 holds the link kind and object3 the target id, handle or URL. A
                        // banner missing either one ignores clicks.
                        if (finalConfig.object2 == null || finalConfig.object3 == null) {
                           return;
                        }

                        // The kinds are tested in the order Collection, URL, Product using
                        // contains, so a kind string holding more than one of these words takes
                        // the first matching branch.
                        if (finalConfig.object2.toString().contains("Collection")) {
                           CategoryModel cat_item = new CategoryModel();
                           cat_item.setCategory_name(product.getTitle());
                           // Only the exact value "CollectionHandle" treats object3 as a handle.
                           // Any other Collection kind stores it as the category id.
                           if (!finalConfig.object2.equals("CollectionHandle")) {
                              cat_item.setCategory_id(finalConfig.object3.toString());
                           } else {
                              cat_item.setHandle(finalConfig.object3.toString());
                           }
                           Intent in = new Intent(context, ProductActivity.class);
                           // The listener starts activities from a plain Context, so the new-task
                           // flag lets startActivity work even when that context is not an
                           // Activity.
                           in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           in.putExtra("ID", cat_item.getCategory_id());
                           in.putExtra(context.getString(R.string.title), "");
                           in.putExtra(context.getString(R.string.categorymodel), (Parcelable) cat_item);
                           context.startActivity(in);
                        } else if (finalConfig.object2.toString().contains("URL")) {
                           // Builds a feature description with an empty name, container id "4" and
                           // an elements_json holding webview_url. MainActivityContainer receives
                           // it as a JSON string.
                           JSONObject featureJsonObject = new JSONObject();
                           try {
                              featureJsonObject.put("feature_name", "");
                              featureJsonObject.put("container_id", "4");
                              JSONObject o = new JSONObject();
                              o.put("webview_url", finalConfig.object3);
                              featureJsonObject.put("elements_json", o);
                              Intent intent = new Intent(context, MainActivityContainer.class);
                              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              intent.putExtra("feature_details", featureJsonObject.toString());
                              context.startActivity(intent);
                           } catch (JSONException e) {
                              e.printStackTrace();
                           }
                        } else if (finalConfig.object2.toString().contains("Product")) {

                           ProductModel item = new ProductModel();
                           // Mirrors the collection case: only the exact "ProductHandle" sets a
                           // handle, and any other Product kind sets object3 as the product id.
                           if (!finalConfig.object2.equals("ProductHandle")) {
                              item.setProduct_id(finalConfig.object3.toString());
                           } else {
                              item.setProductHandle(finalConfig.object3.toString());
                           }
                           Intent in = new Intent(context, ProductDetailsActivity.class);
                           in.putExtra("TAG", (Parcelable) item);
                           in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           in.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));
                           // The "ID" extra is the first variant id of the banner's own listing
                           // product, not of the target product, and is "0" when that product has
                           // no variants.
                           in.putExtra("ID", getFirstVariantId(product));
                           context.startActivity(in);
                        }
                     } catch (Exception e) {
                     }
                  }
               });
            } else if (config.object4.toString().equalsIgnoreCase("shop_the_look")) {
               // Like the promo branch, this hides the other special layout, so a recycled holder
               // does not keep a previously shown promo banner.
               holder.gridItemLayout.setVisibility(View.GONE);
               holder.promoBannerLayout.setVisibility(View.GONE);
               holder.shopTheLookLayout.setVisibility(View.VISIBLE);
               if (holder.shopTheLookButton != null) {
                  holder.shopTheLookButton.setVisibility(View.VISIBLE);
               }

               // Shop-the-look tiles load the main image's sized source, while promo banners use
               // the original source.
               ImageInfo bannerImage = product.getImageInfo();

               if (bannerImage != null && !TextUtils.isEmpty(bannerImage.getSrc())) {
                  imageLoader.load(bannerImage.getSrc()).into(holder.shopTheLookImage, new Callback() {
                     @Override
                     public void onSuccess() {
                        holder.shopTheLookProgress.setVisibility(View.GONE);
                        holder.shopTheLookImage.setVisibility(View.VISIBLE);
                     }

                     @Override
                     public void onError() {
                        holder.shopTheLookProgress.setVisibility(View.GONE);
                        holder.shopTheLookImage.setImageResource(R.drawable.icon_product_no_image);
                     }
                  });
               } else {
                  holder.shopTheLookImage.setImageResource(R.drawable.icon_product_no_image);
                  holder.shopTheLookProgress.setVisibility(View.GONE);
               }

               final ConfigModel finalConfig = config;
               holder.shopTheLookLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     try {

                        // Only object2 is checked here. The whole listing product, not an id from
                        // object3, is passed to the details screen.
                        if (finalConfig.object2 == null) {
                           return;
                        }
                        Intent in = new Intent(context, ProductDetailsActivity.class);
                        in.putExtra("TAG", (Parcelable) product);
                        in.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in);
                     } catch (Exception e) {
                     }
                  }
               });

               // Marks the item as handled so the normal card block below is skipped.
               is_normal_item = false;
            }
         }

         if (is_normal_item) {

            // Hides the special layouts that a recycled holder may still show from a promo or
            // shop-the-look item. Failures are ignored so the card is still bound.
            try {
               if (holder.shopTheLookButton != null) {
                  holder.shopTheLookButton.setVisibility(View.GONE);
               }
               holder.shopTheLookLayout.setVisibility(View.GONE);
               holder.promoBannerLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }

            holder.gridItemLayout.setVisibility(View.VISIBLE);
            // Sets the card width to gridItemHeight on every bind and lets its height follow the
            // content.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(gridItemHeight, FrameLayout.LayoutParams.WRAP_CONTENT);
            holder.gridItemLayout.setLayoutParams(layoutParams);

            if (holder.actionButton != null) {
               holder.actionButton.setVisibility(View.GONE);
            }

            // Both alpha and the label are set in each branch, so a recycled holder does not keep
            // the dimmed state of an earlier out-of-stock product.
            if (product.isOutOfStock()) {
               holder.productImage.setAlpha((float) 0.5);
               holder.outOfStockView.setVisibility(View.VISIBLE);
            } else {
               holder.productImage.setAlpha((float) 1);
               holder.outOfStockView.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(product.getTitle())) {
               // The title is parsed as HTML, so markup and entities in product titles render as
               // formatted text.
               holder.titleView.setText(Html.fromHtml(product.getTitle()));

               // Like the constructor, this checks AppConfig.productListConfig for null, so the
               // title style is skipped when the config is not loaded.
               if (AppConfig.productListConfig != null && AppConfig.productListConfig.productBasicInfo != null) {
                  if (AppConfig.productListConfig.productBasicInfo.has("product_title")) {

                     JSONObject productTitleJsonObject = AppConfig.productListConfig.productBasicInfo.optJSONObject("product_title");
                     priceFormatter.applyFontStyle(holder.titleView, productTitleJsonObject);
                  }
               }

            } else {
               // Clears the text so a recycled holder does not show the previous product's title.
               holder.titleView.setText("");
            }
            if (holder.wishIcon != null) {
               // Raises the wish icon above its siblings, so it stays visible on top of the
               // product image.
               holder.wishIcon.bringToFront();
            }

            // Ratings are applied only when the adapter was given a config JSON. The review view
            // is tagged with the product id, and the ConfigModel is used only as a carrier for the
            // review text and rating bar views.
            if (this.configJson != null) {
               try {
                  holder.reviewText.setTag(product.getProduct_id());
                  ConfigModel ratingCfg = new ConfigModel();
                  ratingCfg.object3 = holder.reviewText;
                  ratingCfg.object4= holder.ratingBar;
                  productConfigResolver.applyRatingMetafields(context.getApplicationContext(), product, this.configJson, ratingCfg);
               } catch (Exception e) {
               }
            }

            ImageInfo image = product.getImageInfo();
            // Called after the HTML title is set, so anything it writes to the title view is
            // applied last.
            priceFormatter.setProductTitle(product, holder.titleView);
            productConfigResolver.addPriceDiscountLabels(context, "Related_products", holder.additionalLabelLayout, null, product, layoutId, "");


            // Starts the async product image load before the price and sticker steps, so a failure
            // in those steps does not stop the image from loading.
            loadImage(holder.productImage, holder.imageProgress, image);
            // OR-ing the flag leaves it set if it is already there, so repeated binds of the same
            // holder keep a single strike-through on the compare-at price.
            holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            try{
               // The corner containers exist only in layout 2, which the null check on
               // bottomLeftActions detects. They are emptied on every bind so badges from a
               // previous product do not pile up in a recycled holder.
               if (holder.bottomLeftActions!=null) {
                  holder.bottomLeftActions.removeAllViews();

                  holder.bottomRightActions.removeAllViews();
                  holder.topRightActions.removeAllViews();
                  holder.topLeftActions.removeAllViews();
               }

            // Prices, discount and stickers all come from the first variant. A product with no
            // variants skips all of these steps.
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
               Variant variant = product.getVariantList().get(0);
               // Stickers are applied before this item's discount badge is placed, so
               // applyStickers reads the discountPosition value left by an earlier bind.
               applyStickers(holder.stickerLayout, holder.stickerImage, holder.stickerTitle, variant, product, holder.productImage, holder.stickerProgress, context);
               float price = variant.getPrice();
               float total_discount = variant.getTotal_discount();


               if(showPrice){
                  productConfigResolver.applyConditionalPriceColor(context, holder.discountedPriceView, variant, product);
                  // The price is formatted from its float string form with the "product.price"
                  // type. The sale style below is switched on when total_discount is above zero.
                  holder.discountedPriceView.setText(priceFormatter.formatPriceWithType(String.valueOf(price), "product.price"));

                  if (AppConfig.productListConfig.productBasicInfo != null) {
                     if (AppConfig.productListConfig.productBasicInfo.has("product_price")) {
                        JSONObject productPriceJsonObject = AppConfig.productListConfig.productBasicInfo.optJSONObject("product_price");
                        priceFormatter.applySaleFontStyle(holder.discountedPriceView, productPriceJsonObject, total_discount > 0.0f);
                     }
                  }
               }
               else{
                  // With prices turned off the price view is hidden, but the compare-at price and
                  // discount steps below still run.
                  holder.discountedPriceView.setVisibility(View.GONE);
               }


               // Any positive total discount shows the percentage badge (if enabled) and the
               // compare-at price (if positive). Zero or a negative value hides both.
               if (total_discount > 0.0f) {

                  //adding discount percentage for default layout(1).
                  if (showPercentage) {
                     // Layout 1 uses the fixed percentage view from the layout, which may be
                     // absent, hence the null check.
                     if (!layoutId.equals("2")) {
                        if (holder.discountPercentView != null) {
                           String percetage = priceFormatter.formatPrice(String.valueOf(total_discount));
                           holder.discountPercentView.setVisibility(View.VISIBLE);
                           holder.discountPercentView.setText(String.format(context.getString(R.string.msg_percentage_off), percetage));
                        }
                     } else if (layoutId.equals("2") && showPercentage) {
                        // Layout 2 builds a new badge view on each bind only when the grid config
                        // has a discount_percentage object with a "position". getJSONObject throws
                        // if the key holds something else, which the surrounding catch absorbs.
                        if (AppConfig.productListConfig.gridConfigJsonObject.has("discount_percentage")) {

                           JSONObject percentageObject = AppConfig.productListConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                           if(percentageObject.has("position")) {
                              View discountView = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                              TextView txtDiscount = (TextView) discountView.findViewById(R.id.txt_discount_percent);


                              if (AppConfig.productListConfig != null) {
                                 if (AppConfig.productListConfig.productBasicInfo != null) {
                                    if (AppConfig.productListConfig.productBasicInfo.has("product_discount")) {
                                       JSONObject productDiscountJsonObject = AppConfig.productListConfig.productBasicInfo.optJSONObject("product_discount");

                                       if (productDiscountJsonObject != null) {
                                          // The badge background is cast to GradientDrawable so
                                          // applyBadgeStyle can restyle it. This relies on
                                          // bg_discount_percentage being a shape drawable.
                                          GradientDrawable badgeDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_discount_percentage);
                                          priceFormatter.applyBadgeStyle(txtDiscount, badgeDrawable, productDiscountJsonObject);
                                       }
                                    }
                                 }
                              }

                              String percetage = priceFormatter.formatPrice(String.valueOf(total_discount));
                              txtDiscount.setText(String.format(context.getString(R.string.msg_percentage_off), percetage));
                              // Stored in the adapter field so applyStickers can avoid the corner
                              // the badge takes.
                              discountPosition = percentageObject.getString("position");
                              // A position outside these four strings leaves the badge built but
                              // never added, while discountPosition still records that string.
                              switch (discountPosition) {
                                 case "top-left":

                                    if (holder.topLeftActions != null) {
                                       holder.topLeftActions.addView(discountView);
                                    }

                                    break;
                                 case "top-right":

                                    if (holder.topRightActions != null) {
                                       holder.topRightActions.addView(discountView);
                                    }

                                    break;
                                 case "bottom-left":

                                    if (holder.bottomLeftActions != null) {
                                       holder.bottomLeftActions.addView(discountView);
                                    }
                                    break;
                                 case "bottom-right":

                                    if (holder.bottomRightActions != null) {
                                       holder.bottomRightActions.addView(discountView);
                                    }
                                    break;
                              }
                           }
                        }
                     }
                  }


                  float mrp = variant.getOriginal_price();
                  // The compare-at price is shown only when enabled and above zero, so a
                  // discounted variant whose original price is 0 shows just the sale price.
                  if (showOriginalPrice && mrp > 0.0f) {
                     holder.mrpView.setVisibility(View.VISIBLE);

                     holder.mrpView.setText(priceFormatter.formatPriceWithType(String.valueOf(mrp), "product.compare_at_price"));

                     if (AppConfig.productListConfig != null) {
                        if (AppConfig.productListConfig.productBasicInfo != null) {
                           if (AppConfig.productListConfig.productBasicInfo.has("original_price")) {
                              JSONObject originalPriceJsonObject = AppConfig.productListConfig.productBasicInfo.optJSONObject("original_price");
                              priceFormatter.applyDefaultFontStyle(holder.mrpView, originalPriceJsonObject);
                           }
                        }
                     }

                  } else {
                     holder.mrpView.setVisibility(View.GONE);
                  }


               } else {
                  // INVISIBLE keeps the percentage view's space in the layout, while the
                  // compare-at price is fully removed.
                  holder.mrpView.setVisibility(View.GONE);
                  holder.discountPercentView.setVisibility(View.INVISIBLE);
               }
            }
            } catch (Exception e){

            }

            // Every normal card opens the details screen with the full product. The type and
            // source page are added only when non-empty, and "ID" is always 0 here, unlike the
            // promo banner path.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                  // Records a breadcrumb with the product id before navigating, so crash reports
                  // show which card was tapped.
                  CrashReporter.logMessage("ProductListCardAdaptergridItemHolder-setOnClickListener-id-"+product.getProduct_id());
                  Intent mIntent = new Intent(context, ProductDetailsActivity.class);
                  mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  mIntent.putExtra("TAG", (Parcelable) product);

                  if (!TextUtils.isEmpty(listingType)) {
                     mIntent.putExtra("TYPE", listingType);
                  }

                  if (!TextUtils.isEmpty(sourcePage)) {
                     mIntent.putExtra("SOURCE PAGE", sourcePage);
                  }


                  mIntent.putExtra("ID", 0);
                  context.startActivity(mIntent);
               }
            });
            // Stores the list index on the holder and attaches the holder to its root view as a
            // tag, so code holding only the view can find its position.
            holder.position = itemIndex;
            holder.rootView.setTag(holder);
         }
      }
   }

   @Override
   public int getItemCount() {
      // Returns 0 for a null or empty list; otherwise the size plus baseIndex, so with baseIndex 0
      // a list of 12 gives 12.
      int size = 0;
      if (products != null && products.size() > 0) {
         size = products.size() + baseIndex;
      }
      return size;
   }

   /**
    * Loads a product image at a square gridItemHeight size, showing the no-image placeholder and
    * hiding the progress bar when the info is null or loading fails.
    */
   private void loadImage(final ImageView imageView, final DotProgressBar progressBar, ImageInfo imageInfo) {

      if (imageInfo != null) {
         // Clears the previous drawable so a recycled view does not show the last product's image
         // while the new one loads.
         imageView.setImageResource(0);
         final int ImageSize = gridItemHeight;

        // Resizes to a gridItemHeight square and scales the image to fit inside it, keeping its
        // aspect ratio, then applies ImageResizeTransform with the same size. A fresh loader is
        // fetched here instead of using the imageLoader field.
        ImageLoaderProvider.getImageLoader(context).load(imageInfo.getSrc()).resize(ImageSize, ImageSize).transform(new ImageResizeTransform(context, ImageSize, ImageSize)).centerInside().into(imageView,
                      new Callback() {
                         @Override
                         public void onSuccess() {
                            // On success only the progress bar is hidden, because the image view
                            // is never hidden on this path.
                            progressBar.setVisibility(View.GONE);
                         }

                         @Override
                         public void onError() {
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                            progressBar.setVisibility(View.GONE);
                         }
                      });
      } else {
         // With no image info, the placeholder appears at once and no request is made.
         imageView.setImageResource(R.drawable.icon_product_no_image);
         progressBar.setVisibility(View.GONE);
      }
   }

   /**
    * Caches every child view the adapter touches and applies the one-time sizing and styling when
    * the view is created, so binding only fills data and toggles visibility.
    */
   public class ProductViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView discountPercentView;
      TextView discountedPriceView;
      TextView mrpView;
      ImageView productImage;
      ImageView wishIcon;
      ImageView shareIcon;
      DotProgressBar imageProgress;
      View rootView;
      TextView outOfStockView;
      /**
       * Written on every bind with the list index, not the adapter position.
       */
      int position;
      RatingBar ratingBar;
      TextView reviewText;
      TextView shopTheLookButton;

      ImageView promoBannerImage;
      ImageView shopTheLookImage;
      DotProgressBar promoBannerProgress;
      DotProgressBar shopTheLookProgress;
      RelativeLayout promoBannerLayout;
      RelativeLayout shopTheLookLayout;

      LinearLayout gridItemLayout;
      LinearLayout ratingContainer;
      LinearLayout actionLayout;
      Button actionButton;
      LinearLayout stickerLayout;
      ImageView stickerImage;
      TextView stickerTitle;
      DotProgressBar stickerProgress;
      LinearLayout additionalLabelLayout;


      /**
       * Looked up only for layout 2, and left null for the card layout. onBindViewHolder uses the
       * null state to tell which layout it is binding.
       */
      LinearLayout topLeftActions;
      LinearLayout topRightActions;
      LinearLayout bottomLeftActions;
      LinearLayout bottomRightActions;
      LinearLayout detailsContainer;

      /**
       * square_height and square_width come from onCreateViewHolder. Child lookups that happen
       * before a size or style is applied have to stay ahead of it, because each use dereferences
       * the view found.
       */
      public ProductViewHolder(View view, int square_height, int square_width, String type) {
         super(view);
         rootView = view;
         ratingContainer = (LinearLayout) view.findViewById(R.id.product_review_ratingbar_LinearLayout);
         shopTheLookButton = (TextView) view.findViewById(R.id.btn_shopthelook);
         titleView = (TextView) view.findViewById(R.id.txt_product_title);
         productImage = (ImageView) view.findViewById(R.id.imageview_product);

         // Applied before the type check below, so for the "original" type the white background
         // set there replaces this transparent one.
         if (transparentBackground) {
            productImage.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
         }

         wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);
         discountedPriceView = (TextView) view.findViewById(R.id.txt_price_discounted);
         mrpView = (TextView) view.findViewById(R.id.txt_price_mrp);
         discountPercentView = (TextView) view.findViewById(R.id.txt_discount_percent);

         // The first value sets the width and the second the height. In the square example this
         // gives a 300 px wide, 280 px tall image.
         if (square_height != -1) {
            //setting product image width and height from the image config.
            productImage.getLayoutParams().width = square_height;
            productImage.getLayoutParams().height = square_width;
         }

         // setting product image background as white for original type,
         if (type.equals("original")) {
            productImage.setBackgroundColor(Color.WHITE);
         }

         //setting text sizes and other display configs for layout 2.
         if (layoutId.equals("2")){
            // The four corner containers receive the layout 2 discount badge according to its
            // configured position.
            topLeftActions=view.findViewById(R.id.product_action_top_left_linearLayout);
            topRightActions=view.findViewById(R.id.product_action_top_right_linearLayout);
            bottomLeftActions=view.findViewById(R.id.product_action_bottom_left_linearLayout);
            bottomRightActions=view.findViewById(R.id.product_action_bottom_right_linearLayout);
            bottomRightActions=view.findViewById(R.id.product_action_bottom_right_linearLayout);
            detailsContainer = view.findViewById(R.id.llDetailsContainer);

            // Layout 2 uses fixed sp sizes of 12 for title and price and 10 for the compare-at
            // price, in place of whatever the XML sets.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            mrpView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            discountedPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

            CardView grid_card = view.findViewById(R.id.product_grid_item_cardview);

            if (transparentBackground){
               grid_card.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
               detailsContainer.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
            }
            // Centres the rating stars under the card in layout 2.
            ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
         }

         if (ratingBar != null) {
            ratingBar.setVisibility(View.VISIBLE);
         }


         // The promo and shop-the-look views are looked up after the layout 2 block and before
         // they are sized below, which needs them to be non-null.
         promoBannerLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
         shopTheLookLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);

         promoBannerImage = (ImageView) view.findViewById(R.id.imageview_product_promo_banner);
         shopTheLookImage = (ImageView) view.findViewById(R.id.imageview_product_shop_the_look);

         promoBannerProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
         shopTheLookProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

         if (transparentBackground) {
            shopTheLookImage.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
            promoBannerImage.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
         }

         if (square_width != -1) {
            // The promo banner, its image and its progress bar all get the second size value plus
            // top_margin_40. With a 280 px value and a 40 px margin, all three are 320 px tall.
            promoBannerProgress.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_40) + square_width;
            promoBannerImage.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_40) + square_width;
            promoBannerLayout.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_40) + square_width;
            shopTheLookProgress.getLayoutParams().height = square_width;
            shopTheLookImage.getLayoutParams().height = square_width;
            // The shop-the-look image is exactly the second size value tall, and its container
            // adds top_margin_63, which leaves room under the image for the button.
            shopTheLookLayout.getLayoutParams().height = square_width + (int) context.getResources().getDimension(R.dimen.top_margin_63);
            shopTheLookLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rectangle_1_border_corner_radius));
         }

         if (square_height != -1) {
            // Both special layouts take the first size value as width, matching the product image
            // width set above.
            promoBannerLayout.getLayoutParams().width = square_height;
            shopTheLookLayout.getLayoutParams().width = square_height;
         }


         imageProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
         outOfStockView = (TextView) view.findViewById(R.id.out_of_stock);
         actionLayout = (LinearLayout) view.findViewById(R.id.product_action_linearLayout);
         gridItemLayout = (LinearLayout) view.findViewById(R.id.product_grid_item_LinearLayout);

         if (transparentBackground) {
            gridItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
         }

         shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
         discountedPriceView = (TextView) view.findViewById(R.id.txt_price_discounted);
         mrpView = (TextView) view.findViewById(R.id.txt_price_mrp);
         discountPercentView = (TextView) view.findViewById(R.id.txt_discount_percent);

         stickerLayout = (LinearLayout) view.findViewById(R.id.layout_sticker);
         stickerImage = (ImageView) view.findViewById(R.id.pdp_image_sticker);
         stickerTitle = (TextView) view.findViewById(R.id.txt_sticker_title);

         stickerProgress = (DotProgressBar) view.findViewById(R.id.progressbar_pdp_image_sticker);

         additionalLabelLayout = view.findViewById(R.id.layout_addtional_lable);
         // Called after productImage and imageProgress are found, since both are passed in.
         ProductUtils.INSTANCE.showProgressBar(context, productImage, imageProgress);

         ratingBar = (RatingBar) view.findViewById(R.id.product_review_ratingbar);
         reviewText = (TextView) view.findViewById(R.id.product_review_TextView);

         // When the formatter reports an additional label, the label row spans the full width and
         // starts at the leading edge.
         if (priceFormatter.hasAdditionalLabel()) {
            if (additionalLabelLayout != null) {
               LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
               additionalLabelLayout.setLayoutParams(labelParam);
               additionalLabelLayout.setGravity(Gravity.START);
            }
         }

         if (ratingContainer != null) {
            // Fixes the rating row at top_margin_20 height so cards with and without ratings line
            // up.
            ratingContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_20);
         }

         try {
            if (shopTheLookButton !=null) {
               // Shop-the-look button text is set to 9 sp. Any failure is ignored so holder
               // creation still completes.
               shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
            }
         } catch (Exception e){

         }
      }
   }


   /**
    * Shared by all holders: written by the layout 2 badge code in onBindViewHolder and passed by
    * applyStickers to positionSticker. It is "" until a layout 2 badge has been bound.
    */
   private String discountPosition = "";


   /**
    * Reads the sticker rules stored as a JSON array and shows the first enabled sticker whose
    * conditions match the variant and product. Any exception ends the method silently.
    */
   public void applyStickers(LinearLayout stickerLayout,ImageView stickerImage,TextView stickerTitle,Variant variant,ProductModel product,ImageView productImage,DotProgressBar stickerProgress, Context ctx){

      try {
         // Sticker rules are stored as a JSON string under "product_image_sticker" in encrypted
         // preferences named after the package. If the key is absent, the default "" skips all
         // stickers.
         EncryptedPrefs prefs = new EncryptedPrefs(ctx, ctx.getPackageName());

         String stickerStringdata = prefs.getString("product_image_sticker","");

         if(!TextUtils.isEmpty(stickerStringdata)) {

            JSONArray stickerJsonArray = new JSONArray(stickerStringdata);

            for (int index = 0; index < stickerJsonArray.length(); index++) {

               JSONObject stickerObject = stickerJsonArray.getJSONObject(index);

               // An entry counts only when "show" is present and true. An entry with a missing,
               // null or empty "conditions" array is skipped.
               if (stickerObject.has("show") && stickerObject.getBoolean("show")) {

                  if(stickerObject.isNull("conditions"))
                     continue;

                  JSONArray jsonArray = stickerObject.getJSONArray("conditions");

                  if (jsonArray.length() > 0) {

                     // A fresh ShopHelper evaluates the conditions, with the variant passed as
                     // object1 and the product as object2 of the ConfigModel.
                     ShopHelper productConfigHelper = new ShopHelper();

                     ConfigModel config = new ConfigModel();

                     config.object1 = variant;
                     config.object2 = product;

                     if (productConfigHelper.evaluateConditions(jsonArray, config)) {

                        stickerLayout.setVisibility(View.VISIBLE);

                        // The title view is hidden on a match, and only the image is filled in
                        // below.
                        stickerTitle.setVisibility(View.GONE);

                        stickerLayout.bringToFront();

                        if (stickerObject.has("type")) {

                           String type = stickerObject.getString("type");

                           if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {

                              // getString throws when "url" is missing; the outer catch then ends
                              // the whole method, so later entries are never checked.
                              String imageUrl = stickerObject.getString("url");

                              if (!TextUtils.isEmpty(imageUrl)) {

                                 stickerProgress.setVisibility(View.VISIBLE);

                                 // The sticker image becomes visible only after a successful load.
                                 // On error only the progress bar is hidden.
                                 ImageLoaderProvider.getImageLoader(context).load(imageUrl).into(stickerImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                       stickerImage.setVisibility(View.VISIBLE);
                                       stickerProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                       stickerProgress.setVisibility(View.GONE);
                                    }
                                 });

                              }
                           }
                        }

                        if(stickerObject.has("position")){

                           String position = stickerObject.getString("position");
                           // Passes the recorded discount badge corner so positionSticker can
                           // place the sticker relative to it.
                           ProductUtils.INSTANCE.positionSticker(stickerLayout,position,productImage,discountPosition);
                        }

                        // sticker size is relative to the product image width
                        try {
                           // Both this early return and the one after sizing end the loop, so the
                           // first matching sticker wins and later entries are not looked at.
                           if(!stickerObject.has("image_layout"))
                              return;

                           JSONObject imageLayoutObject = stickerObject.getJSONObject("image_layout");
                           double productImageWidth = productImage.getLayoutParams().width;

                           if(imageLayoutObject.has("width_multiplier")) {

                              // Both multipliers scale the product image layout width. With a
                              // width of 300 px, width_multiplier 0.25 gives 75 px and
                              // height_multiplier 0.2 gives 60 px.
                              int width = (int) (productImageWidth * imageLayoutObject.getDouble("width_multiplier"));
                              stickerImage.getLayoutParams().width = width;
                           }

                           if(imageLayoutObject.has("height_multiplier")) {

                              int height = (int) (productImageWidth * imageLayoutObject.getDouble("height_multiplier"));
                              stickerImage.getLayoutParams().height = height;
                           }
                           return;
                        }

                        catch (Exception e){
                           // Only here does the loop go on after a match: if image_layout is not
                           // an object or a multiplier is not numeric, the error is printed and
                           // the next entry is checked.
                           e.printStackTrace();
                        }
                     } else {
                        // A failed condition hides the sticker layout, but the loop goes on, so a
                        // later entry can still match and show it.
                        stickerLayout.setVisibility(View.GONE);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {

      }
   }

   /**
    * Returns the first variant's id, or "0" when the product has no variants or a null variant
    * list.
    */
   private String getFirstVariantId(ProductModel product) {
      if (product.getVariantList() != null && product.getVariantList().size() > 0) {
         Variant variant = product.getVariantList().get(0);
         return variant.getVariants_Id();
      }
      return "0";
   }
}
