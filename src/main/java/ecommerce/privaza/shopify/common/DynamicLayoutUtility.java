/*
 * Turns JSON layout arrangements into trees of LayoutModel, CategoryModel, BannerModel and theme
 * or config models for the home screen and the drawer menu. getArrangementList walks a top-level
 * array and passes each shown entry to getHomeLayoutModel. That method switches on the entry's
 * "type" and fills in banner lists through getBannerList, nested shelves through the recursive
 * getShelfList, or product lists read from the local key-value cache. getCategoryElementsList and
 * getCategoryType call each other for "group" categories to build a menu tree, and
 * getDrawerArrangementList runs that work lazily inside an Observable on the io scheduler. Each
 * method catches its own parse errors, so bad input gives partly filled or shortened results
 * instead of an exception. The only state kept is the lazily created singleton instance.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.data.Utils;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;

public class DynamicLayoutUtility {
    /**
     * Created on the first getInstance call; the class has no other fields, so the instance only
     * serves as a shared entry point to the parsing methods.
     */
    private static DynamicLayoutUtility instance;

    private DynamicLayoutUtility() {
    }

    public static DynamicLayoutUtility getInstance() {
        if (instance == null)
            instance = new DynamicLayoutUtility();
        return instance;
    }

    //For preparing category list for home
    public ArrayList<LayoutModel> getCategoryElementsList(Context activity, JSONArray arrangementArray, String parentId) {
        // positionForCategory goes up for every array entry, shown or hidden (see the increment
        // after the show block), so a category's position is its index in arrangementArray, not
        // among visible items. For example, entries [hidden, category] give the category position
        // 1.
        int positionForCategory = 0;
        ArrayList<LayoutModel> categoryModels = new ArrayList<>();
        try {
            // Only the promo branch uses these two helpers, through getBannerList.
            Utility utility = Utility.getInstance(activity);
            Utils utils = new Utils(activity);
            for (int a = 0; a < arrangementArray.length(); a++) {
                LayoutModel layoutModelForCategory = new LayoutModel();
                JSONObject obj = arrangementArray.getJSONObject(a);
                // Defaults for absent keys: a missing type stays "" and ends in the default
                // branch, a missing limit is 0, and a missing show is false, which drops the entry
                // completely.
                String type = "";
                int limit = 0;
                String layout_id = "";
                boolean show = false;
                if (!obj.isNull("type")) {
                    type = obj.getString("type");
                    layoutModelForCategory.setType(type);
                }
                if (!obj.isNull("limit")) {
                    limit = obj.getInt("limit");
                }
                // The limit is stored even for hidden entries, but only entries that pass the show
                // check are added to the result.
                layoutModelForCategory.setLimit(limit);
                if (!obj.isNull("layout_id")) {
                    layout_id = obj.getString("layout_id");
                }
                layoutModelForCategory.setLayout_id(layout_id);
                if (!obj.isNull("show")) {
                    show = obj.getBoolean("show");
                }
                if (show) {
                    // Maps the type string to a branch index. Any other string, including "" from
                    // a missing type, gives -1 and falls through to the default branch.
                    int typeOfView = type.equals("promo") ? 0 : type.equals("category") ? 1 : type.equals("app_feature") ? 2 : type.equals("multi_store") ? 3 : -1;
                    switch (typeOfView) {
                        case 0:
                            layoutModelForCategory.setList(getBannerList(activity, utility, utils, obj));
                            // The limit is clamped to the number of banners kept. A limit of 5
                            // with 3 shown, unexpired banners becomes 3, and a limit of 2 with 3
                            // banners stays 2.
                            if (layoutModelForCategory.getList() == null) {
                                layoutModelForCategory.setLimit(0);
                            } else {
                                int count = layoutModelForCategory.getList().size();
                                if (layoutModelForCategory.getLimit() > count)
                                    layoutModelForCategory.setLimit(count);
                            }
                            categoryModels.add(layoutModelForCategory);
                            break;

                        case 1:
                            // getCategoryType converts the entry. For a "group" link type it calls
                            // back into this method with the group's id as the new parentId, so
                            // nested menus are built depth first.
                            layoutModelForCategory.setCategoryModel(getCategoryType(activity, positionForCategory, obj, parentId));
                            categoryModels.add(layoutModelForCategory);

                            break;

                        case 2: {
                            layoutModelForCategory.setCategoryModel(getCategoryType(activity, positionForCategory, obj, parentId));
                            categoryModels.add(layoutModelForCategory);

                            break;
                        }
                        case 3: {
                            // Marks the entry in extra_details; apart from that marker it is
                            // handled the same way as a category entry.
                            layoutModelForCategory.setExtra_details("multi_store");
                            layoutModelForCategory.setCategoryModel(getCategoryType(activity, positionForCategory, obj, parentId));
                            categoryModels.add(layoutModelForCategory);

                            break;
                        }
                        default:
                            // unknown types are kept without extra data
                            categoryModels.add(layoutModelForCategory);
                            break;

                    }


                }
                positionForCategory++;

            }
        } catch (Exception e) {
        }

        // If any entry fails to parse, for example when an element is not an object or "limit" is
        // not an int, the loop stops and the entries added before it are returned.
        return categoryModels;
    }

    //For converting a json to category model
    public CategoryModel getCategoryType(Context activity, int position,
                                          JSONObject obj, String parentId) {
        // The position is set before the try block, so even a model whose JSON fails to parse
        // keeps its position.
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.setPosition(position);
        try {
            String type = "";
            String category_id = "";
            String category_name = "";
            // Both "url" and "page" link types are normalized to the web category type string from
            // resources. Other values are kept as they are, and a missing link_type leaves the
            // type "".
            if (!obj.isNull("link_type")) {
                type = obj.getString("link_type");
                if (type.equals("url") || type.equals("page")) {
                    type = activity.getString(StringIds.category_type_web);
                }
            }

            categoryModel.setCategoryType(type);
            if (!obj.isNull("id")) {
                category_id = obj.getString("id");
            }

            // For web-type categories the id is also copied into tags. Every later comparison of
            // the category type sees the normalized value.
            if(categoryModel.getCategoryType().equals(activity.getString(StringIds.category_type_web))) {
                categoryModel.setTags(category_id);
            }
            // The configuration object is read as background, text and icon colors by
            // getDrawerThemeConfig, which returns null only for a null object or when a field read
            // throws.
            if (obj.has("configuration")) {
                JSONObject themeModelObj = obj.getJSONObject("configuration");
                ThemeModel themeModel = getDrawerThemeConfig(themeModelObj);
                if (themeModel != null)
                    categoryModel.setThemeModel(themeModel);
            }
            if (obj.has("icon")) {
                JSONObject iconObj = obj.getJSONObject("icon");
                categoryModel.setIconJsonObject(iconObj);
            }

            categoryModel.setCategory_id(category_id);

            if (!obj.isNull("title")) {
                category_name = obj.getString("title");
            }
            categoryModel.setCategory_name(category_name);


            // sub title
            if (!obj.isNull("subtitle")) {
                String sub_title = obj.getString("subtitle");
                categoryModel.setSub_title(sub_title);
            }
            // configuration
            if (!obj.isNull("configuration")) {
                // The same configuration value is also stored as text. Android's org.json
                // getString converts a nested object to its JSON string.
                String configurationTitle = obj.getString("configuration");
                categoryModel.setConfigurationJsonObject(configurationTitle);
            }
            // A non-empty title_color creates a separate ThemeModel holding only the text color,
            // stored with setTheme_model, not with the setThemeModel used above.
            if (!obj.isNull("title_color")) {
                String textColor = obj.getString("title_color");
                if (!TextUtils.isEmpty(textColor)) {
                    ThemeModel theme = new ThemeModel();
                    theme.setText_color(textColor);
                    categoryModel.setTheme_model(theme);
                }
            }

            if (!obj.isNull("tags")) {
                String tags = obj.getString("tags");
                if (!TextUtils.isEmpty(tags)) {
                    // Tags are lowercased and split on commas before being passed to
                    // getTrimedArrayList. For example, "Sale, New" splits into "sale" and " new".
                    String[] array = tags.toLowerCase().split(",");
                    Utils utils = new Utils(activity);
                    categoryModel.setTagsForCategory(utils.getTrimedArrayList(array));
                }
            }

            if (!obj.isNull("thumbnail_url")) {
                String thumbnail_url = obj.getString("thumbnail_url");
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(thumbnail_url);
                categoryModel.setImageInfo(imageInfo);
            }

            String sortOrder = "";
            if (!obj.isNull("sort_type")) {
                sortOrder = obj.getString("sort_type");
            }

            categoryModel.setSortOrder(sortOrder);
            // Only "group" categories get children and keep the passed parentId; every other type
            // gets the parent id "-1".
            if (categoryModel.getCategoryType().equals("group")) {
                JSONArray array;
                if (obj.has("items"))
                    array = obj.getJSONArray("items");
                else
                    array = new JSONArray();
                // A missing or empty items array leaves the sub-layouts unset instead of setting
                // an empty list.
                if (array.length() > 0)
                    categoryModel.setSubCategorieLayoutModels(getCategoryElementsList(activity, array, categoryModel.getCategory_id()));

                categoryModel.setParent_id(parentId);
            } else {
                categoryModel.setParent_id("-1");
            }

        } catch (Exception e) {
        }

        return categoryModel;
    }

    /**
     * Returns null for a null object, and also when a field read throws, so callers never get a
     * half-filled theme. Absent keys leave their setters uncalled.
     */
    public ThemeModel getDrawerThemeConfig(JSONObject obj) {
        ThemeModel themeModel = null;
        if (obj != null) {
            try {
                themeModel = new ThemeModel();
                if (!obj.isNull("bg_color")) {
                    String value = obj.getString("bg_color");
                    themeModel.setBg_color(value);
                }
                if (!obj.isNull("text_color")) {
                    String value = obj.getString("text_color");
                    themeModel.setText_color(value);
                }
                if (!obj.isNull("icon_color")) {
                    String value = obj.getString("icon_color");
                    themeModel.setIcon_color(value);
                }


            } catch (Exception e) {
                themeModel = null;
            }

        }


        return themeModel;
    }

    /**
     * Each value comes from obj when the key is present and non-null. Otherwise it is copied from
     * config as a fallback, and with a null config it keeps the model's default. The keys map onto
     * theme fields as follows: title_color to text color, subtitle_color to secondary text color,
     * nav_icon_color to icon color, and layout to layout type.
     */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject obj, CategoryConfigModel config) {
        CategoryConfigModel configModel = null;
        if (obj != null) {
            try {
                configModel = new CategoryConfigModel();
                ThemeModel themeModel = new ThemeModel();
                if (!obj.isNull("bg_color")) {
                    String value = obj.getString("bg_color");
                    themeModel.setBg_color(value);
                } else if (config != null) {
                    themeModel.setBg_color(config.getTheme_model().getBg_color());
                }

                if (!obj.isNull("title_color")) {
                    String value = obj.getString("title_color");
                    themeModel.setText_color(value);
                }else if (config != null) {
                    themeModel.setText_color(config.getTheme_model().getText_color());
                }

                if (!obj.isNull("subtitle_color")) {
                    String value = obj.getString("subtitle_color");
                    themeModel.setSecondary_text_color(value);
                } else if (config != null) {
                    themeModel.setSecondary_text_color(config.getTheme_model().getSecondary_text_color());
                }

                if (!obj.isNull("nav_icon_color")) {
                    String value = obj.getString("nav_icon_color");
                    themeModel.setIcon_color(value);
                } else if (config != null) {
                    themeModel.setIcon_color(config.getTheme_model().getIcon_color());
                }
                if (!obj.isNull("layout")) {
                    String value = obj.getString("layout");
                    themeModel.setLayout_type(value);
                } else if (config != null) {
                    themeModel.setLayout_type(config.getTheme_model().getLayout_type());
                }

                if (!obj.isNull("show_thumbnail_on_root")) {
                    boolean show_thumbnail_on_root = obj.getBoolean("show_thumbnail_on_root");
                    configModel.setShow_thumbnail_on_root(show_thumbnail_on_root);
                } else if (config != null) {
                    configModel.setShow_thumbnail_on_root(config.isShow_thumbnail_on_root());
                }

                if (!obj.isNull("show_thumbnail_on_children")) {
                    boolean show_thumbnail_on_children = obj.getBoolean("show_thumbnail_on_children");
                    configModel.setShow_thumbnail_on_children(show_thumbnail_on_children);
                } else if (config != null) {
                    configModel.setShow_thumbnail_on_children(config.isShow_thumbnail_on_children());

                }

                if (!obj.isNull("thumbnail_type")) {
                    String thumbnail_type = obj.getString("thumbnail_type");
                    configModel.setThumbnail_type(thumbnail_type);
                } else if (config != null) {
                    configModel.setThumbnail_type(config.getThumbnail_type());
                }

                if (!obj.isNull("thumbnail_view_type")) {
                    String thumbnail_view_type = obj.getString("thumbnail_view_type");
                    configModel.setThumbnail_view_type(thumbnail_view_type);
                } else if (config != null) {
                    configModel.setThumbnail_view_type(config.getThumbnail_view_type());
                }

                if (!obj.isNull("title_max_line_count")) {
                    int title_max_line_count = obj.getInt("title_max_line_count");
                    configModel.setTitle_max_line_count(title_max_line_count);
                } else if (config != null) {
                    configModel.setTitle_max_line_count(config.getTitle_max_line_count());
                }

                // Both show flags default to true when neither obj nor config supplies them. The
                // subcategory flag below defaults to false.
                boolean showSubTitle = true;
                if (!obj.isNull("show_sub_title")) {
                    showSubTitle = obj.getBoolean("show_sub_title");
                } else if (config != null) {
                    showSubTitle = config.isShow_sub_title();
                }
                configModel.setShow_sub_title(showSubTitle);

                boolean showTitle = true;
                if (!obj.isNull("show_title")) {
                    showTitle = obj.getBoolean("show_title");
                } else if (config != null) {
                    showTitle = config.isShow_title();
                }
                configModel.setShow_title(showTitle);

                boolean showHomeSubCategories = false;

                // subcategories_on_plp is an object whose "show" boolean is read. If the object is
                // present but has no "show" key, the flag is false, and the config fallback is not
                // used.
                if (!obj.isNull("subcategories_on_plp")) {
                    JSONObject subCategoriesOnPLP = obj.getJSONObject("subcategories_on_plp");
                    if (subCategoriesOnPLP.has("show")) {
                        showHomeSubCategories = subCategoriesOnPLP.getBoolean("show");
                    }
                } else if (config != null) {
                    showHomeSubCategories = config.isIs_Subcategories_on_plp();
                }

                configModel.setIs_Subcategories_on_plp(showHomeSubCategories);


                configModel.setTheme_model(themeModel);

            } catch (Exception e) {
                // Any read error discards the whole result and returns null, not a partial model.
                configModel = null;
            }

        }
        return configModel;
    }

    public ArrayList<BannerModel> getBannerList(Context activity, Utility utility,
                                                 Utils utils, JSONObject obj) {
        // position counts only banners that are added, while the category position set later uses
        // the raw index b. For data [hidden, shown, expired, shown], the added banners get
        // positions 0 and 1, and their categories get positions 1 and 3.
        int position = 0;
        ArrayList<BannerModel> bannerList = new ArrayList<>();
        try {
            // The "data" array is required. If it is missing, the exception is caught below and an
            // empty list is returned.
            JSONArray dataArray = obj.getJSONArray("data");
            for (int b = 0; b < dataArray.length(); b++) {
                JSONObject object = dataArray.getJSONObject(b);

                boolean show = false;
                BannerModel bannerModel = new BannerModel();
                if (!object.isNull("show")) {
                    show = object.getBoolean("show");
                }
                if (show) {
                    String title = object.isNull("title") ? "" : object.getString("title");
                    bannerModel.setBanner_name(title);

                    // banner_id takes precedence over id, and "" is used when both are missing.
                    String id = object.isNull("banner_id") ? (object.isNull("id") ? "" : object.getString("id")) : object.getString("banner_id");
                    bannerModel.setBanner_id(id);
                    String imageUrl = object.isNull("image_url") ? "" : object.getString("image_url");
                    // Banners without an image_url are skipped completely, even when shown.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        bannerModel.setBanner_url(imageUrl);

                        String queryParam = object.isNull("url") ? "" : object.getString("url");


                        String url = object.isNull("web_url") ? "" : object.getString("web_url");
                        bannerModel.setWeb_url(url);

                        String sortOrder = object.isNull("sort_order") ? "" : object.getString("sort_order");

                        String link_type = object.isNull("link_type") ? "" : object.getString("link_type");
                        bannerModel.setType_of_banner(link_type);
                        bannerModel.setView_type(object.isNull("view_type") ? "" : object.getString("view_type"));
                        if (!object.isNull("image_type"))
                            bannerModel.setImage_type(object.getString("image_type"));

                        // The entry is kept unless end_time parses and lies before the current
                        // time.
                        boolean continueWithEntry = true;
                        if (!object.isNull("handle")) {
                            object.getString("handle");
                        }

                        if (!object.isNull("tags")) {
                            object.getString("tags");
                        }
                        if (!object.isNull("start_time")) {
                            String start_time = object.getString("start_time");
                            bannerModel.setStart_time(start_time);
                        }
                        if (!object.isNull("end_time")) {
                            String end_time = object.getString("end_time");
                            bannerModel.setEnd_time(end_time);
                            if (!TextUtils.isEmpty(end_time)) {
                                try {
                                    // end_time is read as epoch milliseconds in a string. It is
                                    // formatted to second precision in GMT and parsed back, which
                                    // drops the milliseconds; 1500 ms, for example, becomes 1000
                                    // ms before the comparison. A non-numeric end_time throws
                                    // inside this inner try, so the banner is kept.
                                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
                                    df.setTimeZone(gmtTime);
                                    String formatedDate = df.format(Long.parseLong(end_time));
                                    Date date = df.parse(formatedDate);
                                    Calendar c = Calendar.getInstance(gmtTime);
                                    Date currentGMTTime = c.getTime();
                                    // A banner whose end equals the current instant is still kept;
                                    // only a current time strictly after the end removes it.
                                    continueWithEntry = !currentGMTTime.after(date);
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (continueWithEntry) {
                            bannerModel.setPosition(position);
                            position++;
                            // Collection and category link types, compared without case against
                            // resource strings, get a CategoryModel built from the banner's id,
                            // title and sort order. Other link types keep the raw image URL set
                            // earlier.
                            if (link_type.equalsIgnoreCase(activity.getString(StringIds.banner_link_collection)) || link_type.equalsIgnoreCase(activity.getString(StringIds.banner_link_category))) {
                                CategoryModel categoryModel = new CategoryModel();

                                categoryModel.setCategory_id(id);

                                categoryModel.setCategory_name(title);


                                categoryModel.setIsAvailable(true);

                                categoryModel.setPosition(b);

                                categoryModel.setSortOrder(sortOrder);
                                // Absolute http or https URLs are kept, and anything else is
                                // prefixed with the shop URL from Utility. For example,
                                // "/img/a.png" becomes the shop URL followed by "/img/a.png".
                                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                                    bannerModel.setBanner_url(imageUrl);
                                } else {

                                    bannerModel.setBanner_url(utility.getShop_url() + imageUrl);
                                }
                                // The banner's "url" value is handed to addTagsFromUrlToCategory
                                // together with the new category.
                                utils.addTagsFromUrlToCategory(categoryModel, queryParam);
                                bannerModel.setCategoryModel(categoryModel);
                            }
                            // show is true at this point, because hidden banners never reach this
                            // block.
                            bannerModel.setIsAvailable(show);
                            bannerList.add(bannerModel);
                        }


                    }
                }

            }
        } catch (Exception e) {

        }

        // If a banner fails to parse, the loop stops and the banners collected so far are
        // returned.
        return bannerList;

    }


    public ArrayList<LayoutModel> getArrangementList(Context activity, JSONArray arrangementArray) {
        ArrayList<LayoutModel> layoutModels = new ArrayList<>();
        try {

            // The database helper is fetched once and shared by every getHomeLayoutModel call,
            // which reads cached product lists from it.
            ShopifyDatabaseHelper sqLiteHelper = ShopifyDatabaseHelper.getInstance(activity);

            int offset = 0;
            // A search-bar placeholder is put at position 0 when the menu theme asks for search on
            // top or the menu type is "7". offset then moves every later position up by one.
            if ((AppConfig.current.getMenuThemeModel() != null && AppConfig.current.getMenuThemeModel().isShow_search_on_top())
                    || (!TextUtils.isEmpty(AppConfig.current.getMenu_type()) && AppConfig.current.getMenu_type().equalsIgnoreCase("7"))) {
                LayoutModel dummySearchLayout = new LayoutModel();
                dummySearchLayout.setType("HOME_DUMMY_SEARCH_BAR");
                dummySearchLayout.setPosition(0);
                layoutModels.add(dummySearchLayout);
                offset = 1;
            }
            for (int a = 0; a < arrangementArray.length(); a++) {
                JSONObject obj = arrangementArray.getJSONObject(a);

                boolean show = false;
                // Unlike category and banner entries, a missing "show" here means shown.
                if (!obj.isNull("show")) {
                    show = obj.getBoolean("show");
                } else {
                    show = true;
                }
                if (show) {
                    LayoutModel layoutModel = new LayoutModel();
                    // Positions use the raw index plus offset, so hidden entries leave gaps. With
                    // the search bar present, entries [shown, hidden, shown] get positions 1 and
                    // 3.
                    layoutModel.setPosition(a + offset);

                    // getHomeLayoutModel usually returns the same model, but for shelf types
                    // getShelfList can replace it with null when the shelf is hidden or has no
                    // image, and null results are skipped here.
                    layoutModel = getHomeLayoutModel(activity, layoutModel, obj, sqLiteHelper);
                    if (layoutModel != null)
                        layoutModels.add(layoutModel);

                }
            }
        } catch (Exception e) {
        }

        return layoutModels;
    }

    public LayoutModel getHomeLayoutModel(Context activity, LayoutModel model, JSONObject obj,
                                           ShopifyDatabaseHelper sqLiteHelper) {
        // Common fields are read first and then type-specific ones. Any exception stops parsing,
        // and the partly filled model is still returned, never null from this catch.
        try {
            Utility utility = Utility.getInstance(activity);
            Utils utils = Utils.getInstance(activity);
            int limit = 0;
            if (!obj.isNull("limit")) {
                limit = obj.getInt("limit");
            }
            model.setLimit(limit);
            // originalLimit keeps the configured limit, because the type-specific branches below
            // may lower the limit to the number of items actually available.
            model.setOriginalLimit(limit);
            String type = "";
            if (!obj.isNull("type")) {
                type = obj.getString("type");
            }
            model.setType(type);
            String id = "";
            if (!obj.isNull("id")) {
                id = obj.getString("id");
            }
            model.setId(id);
            String layoutId = "";
            if (!obj.isNull("layout_id"))
                layoutId = obj.getString("layout_id");
            model.setLayout_id(layoutId);

            String name = "";
            if (!obj.isNull("name")) {
                name = obj.getString("name");
            }
            model.setName(name);

            String url = "";
            if (!obj.isNull("url")) {
                url = obj.getString("url");
            }
            model.setUrl(url);


            boolean hasCacheDisabled = false;
            if (!obj.isNull("cache_disabled")) {
                hasCacheDisabled = obj.getBoolean("cache_disabled");
            }
            model.setCache_disabled(hasCacheDisabled);

            // selected_position is used only by the productcollection and products branches.
            int selectedPosition = 0;
            if (!obj.isNull("selected_position")) {
                selectedPosition = obj.getInt("selected_position");
            }

            if (obj.has("view_more"))
                model.setExtra_details_object(obj.getJSONObject("view_more"));
            int rowCount = 0;
            if (!obj.isNull("row_count")) {
                rowCount = obj.getInt("row_count");
            }
            model.setRowCount(rowCount);
            String bg_color = "";
            if (!obj.isNull("bg_color")) {
                bg_color = obj.getString("bg_color");
            }
            model.setBg_color(bg_color);

            // The configuration object is stored as a raw JSONObject; this method does not parse
            // it further.
            if (!obj.isNull("configuration")) {
                JSONObject configurationBanner = obj.getJSONObject("configuration");
                model.setConfigurationBanner(configurationBanner);
            }


            switch (type) {
                // Both promo types share the same handling: banners are parsed, and the limit is
                // clamped to the number of banners kept.
                case "promo":
                case "animated_promo":
                    model.setList(getBannerList(activity, utility, utils, obj));

                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int count = model.getList().size();
                        if (model.getLimit() > count)
                            model.setLimit(count);
                    }


                    break;


                case "banner":
                    // The indicator position is wrapped into a small JSON object string with the
                    // single key indicator_position and stored in extra_details.
                    if (!obj.isNull("indicator_position")) {
                        String indicatorPosition = obj.getString("indicator_position");
                        JSONObject obj2 = new JSONObject();
                        obj2.put("indicator_position", indicatorPosition);
                        model.setExtra_details(obj2.toString());
                    }

                    model.setList(getBannerList(activity, utility, utils, obj));

                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int count = model.getList().size();
                        if (model.getLimit() > count)
                            model.setLimit(count);
                    }

                    if (!obj.isNull("slide_time")) {
                        String slideTime = obj.getString("slide_time");
                        model.setTimer(slideTime);
                    }


                    break;

                // If "data" holds elements, each one becomes a child shelf through getShelfList,
                // with its own limit used as both limit and multiplier. Otherwise the object
                // itself is treated as a single shelf.
                case "banner_dynamic_shelf":
                    if (!obj.isNull("indicator_position")) {
                        String indicatorPosition = obj.getString("indicator_position");
                        JSONObject obj2 = new JSONObject();
                        obj2.put("indicator_position", indicatorPosition);
                        model.setExtra_details(obj2.toString());
                    }
                    if (!obj.isNull("slide_time")) {
                        String slideTime = obj.getString("slide_time");
                        model.setTimer(slideTime);
                    }
                    int shelfLimit = 0;
                    if (!obj.isNull("shelf_multiplier")) {
                        shelfLimit = obj.getInt("shelf_multiplier");
                    }
                    // The top-level shelf_multiplier belongs to the parent; children get their own
                    // value from their limit a few lines below.
                    model.setShelf_multiplier(shelfLimit);

                    //if data is not there then it is direct key set

                    if (!obj.isNull("data") && obj.getJSONArray("data").length() > 0) {
                        JSONArray data = obj.getJSONArray("data");
                        int totalShelfs = data.length();
                        ArrayList<LayoutModel> themeModels = new ArrayList<>();
                        for (int k = 0; k < totalShelfs; k++) {

                            JSONObject shelf = data.getJSONObject(k);
                            LayoutModel sModel = new LayoutModel();
                            shelfLimit = 0;
                            if (!shelf.isNull("limit")) {
                                shelfLimit = shelf.getInt("limit");
                            }
                            sModel.setLimit(shelfLimit);
                            sModel.setShelf_multiplier(shelfLimit);
                            // getShelfList can return null for a hidden shelf, and that null is
                            // skipped here.
                            sModel = getShelfList(activity, utility, utils, shelf, sModel);
                            if (sModel != null)
                                themeModels.add(sModel);
                        }
                        model.setLayoutModels(themeModels);
                    } else {
                        // In the single-shelf form, the model may become null (hidden or no
                        // image_url), and getArrangementList then drops the whole entry.
                        model = getShelfList(activity, utility, utils, obj, model);
                    }
                    break;
                case "staggered":
                    // The "data" array is required here. If it is missing, the switch exits
                    // through the catch and the model keeps only the common fields.
                    JSONArray data = obj.getJSONArray("data");
                    int totalShelfs = data.length();
                    ArrayList<LayoutModel> themeModels = new ArrayList<>();
                    for (int k = 0; k < totalShelfs; k++) {

                        JSONObject shelf = data.getJSONObject(k);
                        LayoutModel sModel = new LayoutModel();
                        // a shelf without its own limit keeps the last limit read
                        if (!shelf.isNull("limit")) {
                            limit = shelf.getInt("limit");
                        }
                        // With shelf limits [4, missing, 2] and a top-level limit of 6, the
                        // shelves get 4, 4 and 2. A missing limit on the first shelf uses the
                        // top-level 6.
                        sModel.setLimit(limit);


                        sModel.setList(getBannerList(activity, utility, utils, shelf));

                        if (sModel.getList() == null) {
                            sModel.setLimit(0);
                        } else {
                            int count = sModel.getList().size();
                            if (sModel.getLimit() > count)
                                sModel.setLimit(count);
                        }
                        themeModels.add(sModel);
                    }
                    model.setLayoutModels(themeModels);
                    break;

                case "announcement_promo":

                    // extra_details is set only when the alignment is exactly "fit"; every other
                    // alignment leaves it untouched.
                    if (!obj.isNull("alignment_type")) {
                        String alignmentType = obj.getString("alignment_type");
                        if (!TextUtils.isEmpty(alignmentType)) {
                            if (alignmentType.equals("fit")) {
                                JSONObject extra_details = new JSONObject();
                                extra_details.put("layout_alignment_type", alignmentType);
                                model.setExtra_details(extra_details.toString());
                            }

                        }
                    }

                    model.setList(getBannerList(activity, utility, utils, obj));

                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int count = model.getList().size();
                        if (model.getLimit() > count)
                            model.setLimit(count);
                    }
                    break;
                case "productcollection": {
                    // The category for the product list uses the layout's id, with empty tags and
                    // an optional sort order.
                    CategoryModel categoryModel = new CategoryModel();

                    categoryModel.setCategory_id(id);

                    categoryModel.setTags("");
                    if (!obj.isNull("sort_type")) {
                        String sortType = obj.getString("sort_type");
                        categoryModel.setSortOrder(sortType);
                    }

                    // A title_theme that is not an object is caught locally, so the rest of this
                    // branch still runs. An absent title_theme is explicitly set to null.
                    if (obj.has("title_theme")) {
                        try {
                            model.setTitle_theme(obj.getJSONObject("title_theme"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        model.setTitle_theme(null);

                    model.setSelected_postion(selectedPosition);
                    model.setCategoryModel(categoryModel);

                    // Cached products are looked up with the layout id as key. The limit is
                    // lowered only when the cache holds at least one product: a limit of 10 with 6
                    // cached products becomes 6, but with 0 cached products it stays 10.
                    String productListStr = sqLiteHelper.getKeyValue(id);

                    ArrayList<ProductModel> productModels = utils.getProductsFromCache(productListStr, activity.getString(StringIds.products_cache_type));
                    model.setProductModel(productModels);

                    if (productModels != null) {
                        int count = productModels.size();
                        if (model.getLimit() > count && count > 0)
                            model.setLimit(count);
                    }
                    break;
                }


                case "products": {
                    // Uses the same cache key as productcollection, then reorders the products
                    // with sortProductsByIds for this id. If the cache yields null, no product
                    // list is set.
                    String productListStr = sqLiteHelper.getKeyValue(id);
                    ArrayList<ProductModel> productModels = utils.getProductsFromCache(productListStr, activity.getString(StringIds.products_cache_type));
                    model.setSelected_postion(selectedPosition);

                    if (productModels != null) {
                        productModels = utility.sortProductsByIds(id, productModels);
                        model.setProductModel(productModels);
                        int count = productModels.size();
                        if (model.getLimit() > count && count > 0)
                            model.setLimit(count);
                    }
                    break;
                }

                case "dynamic_shelf":
                    model = getShelfList(activity, utility, utils, obj, model);
                    break;
                case "limespot": {
                    // For this type, end_point is stored in extra_details and also used in place
                    // of id when id is empty.
                    if (!obj.isNull("end_point")) {
                        String endPoint = obj.getString("end_point");
                        model.setExtra_details(endPoint);
                    }
                    CategoryModel categoryModel = new CategoryModel();

                    categoryModel.setCategory_id(id);

                    categoryModel.setTags("");
                    if (!obj.isNull("sort_type")) {
                        String sortType = obj.getString("sort_type");
                        categoryModel.setSortOrder(sortType);
                    }
                    model.setCategoryModel(categoryModel);
                    if (TextUtils.isEmpty(id))
                        id = model.getExtra_details();
                    if (!hasCacheDisabled) {
                        // The cache key is the type string followed by the id, and the lookup is
                        // skipped completely when cache_disabled is true. The limit clamping
                        // follows the same rule as for productcollection.
                        String productListStr = sqLiteHelper.getKeyValue(model.getType() + id);
                        ArrayList<ProductModel> productModels = utils.getProductsFromCache(productListStr, activity.getString(StringIds.products_cache_type));
                        model.setProductModel(productModels);
                        if (productModels != null) {
                            int count = productModels.size();
                            if (model.getLimit() > count && count > 0)
                                model.setLimit(count);
                        }
                    }
                    break;
                }
                case "webview":
                    // The request method defaults to "POST" when request_method is absent, and is
                    // stored as plain text in extra_details.
                    String method = "POST";
                    if (!obj.isNull("request_method")) {
                        method = obj.getString("request_method");
                    }
                    model.setExtra_details(method);
                    break;

                case "card_banner":

                    // extra_details becomes a JSON string with feature_link taken from id and
                    // indicator_position, each key present only if it exists in the source object.
                    JSONObject extra_details = new JSONObject();
                    if (obj.has("id"))
                        extra_details.put("feature_link", obj.getString("id"));

                    if (obj.has("indicator_position"))
                        extra_details.put("indicator_position", obj.getString("indicator_position"));

                    model.setExtra_details(extra_details.toString());

                    model.setList(getBannerList(activity, utility, utils, obj));

                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int count = model.getList().size();
                        if (model.getLimit() > count)
                            model.setLimit(count);
                    }
                    break;
                case "banner_grid":

                    // display_title defaults to false when missing or null.
                    model.setDisplay_title(!obj.isNull("display_title") ? obj.getBoolean("display_title") : false);


                    model.setList(getBannerList(activity, utility, utils, obj));

                    if (model.getList() == null) {
                        model.setLimit(0);
                    } else {
                        int count = model.getList().size();
                        if (model.getLimit() > count)
                            model.setLimit(count);
                    }
                    break;
                case "data_source_api":
                    if (obj.has("url")) {
                        url = obj.getString("url");
                        model.setUrl(url);
                    }
                    break;
                // Each shown tab becomes a LayoutModel with its name and banner list, and tabs
                // without "show" are skipped. As in staggered, a tab without its own limit reuses
                // the last limit read.
                case "tab_banner":


                    ArrayList<LayoutModel> layoutModels = new ArrayList<>();

                    JSONArray data2 = obj.getJSONArray("data");
                    for (int k = 0; k < data2.length(); k++) {

                        JSONObject data2Obj = data2.getJSONObject(k);
                        LayoutModel headerBannerModel = new LayoutModel();
                        boolean isBannerShow = false;

                        if (!data2Obj.isNull("show")) {
                            isBannerShow = data2Obj.getBoolean("show");

                        }
                        if (isBannerShow) {
                            if (!data2Obj.isNull("limit")) {
                                limit = data2Obj.getInt("limit");
                            }
                            headerBannerModel.setLimit(limit);

                            String header_name = "";
                            if (!data2Obj.isNull("name")) {
                                header_name = data2Obj.getString("name");
                            }
                            headerBannerModel.setName(header_name);

                            headerBannerModel.setList(getBannerList(activity, utility, utils, data2Obj));
                            if (headerBannerModel.getList() == null) {
                                headerBannerModel.setLimit(0);
                            } else {
                                int count = headerBannerModel.getList().size();
                                if (headerBannerModel.getLimit() > count)
                                    headerBannerModel.setLimit(count);
                            }


                            layoutModels.add(headerBannerModel);
                        }


                    }

                    model.setLayoutModels(layoutModels);
                    break;
                // Unknown types, and webview-like types handled only by the common fields, are
                // returned with just those common fields.
                default:

                    break;
            }

        } catch (Exception e) {
        }


        return model;
    }

    /**
     * Recursive shelf parser. An object with a non-empty "data" array is a container, and each
     * child is either a banner group, if it has its own non-empty data, or parsed again here as a
     * single banner. An object without data is a single banner leaf, which returns null when
     * hidden or without image_url. For example, data [{data:[b1,b2], limit:2}, {show:true,
     * image_url:"x"}] gives two children: a banner list and a one-banner model.
     */
    public LayoutModel getShelfList(Context activity, Utility utility, Utils utils,
                                     JSONObject obj, LayoutModel shelfModel) {

        try {

            LayoutModel model = shelfModel;
            int totalShelfs = 0;
            ArrayList<LayoutModel> themeModels = null;


            //if data is not empty then it is nested json
            if (!obj.isNull("data") && obj.getJSONArray("data").length() > 0) {
                themeModels = new ArrayList<>();
                JSONArray data = obj.getJSONArray("data");
                totalShelfs = data.length();
                for (int k = 0; k < totalShelfs; k++) {
                    JSONObject shelf = data.getJSONObject(k);
                    LayoutModel layoutModel = new LayoutModel();
                    int shelfLimit = 0;
                    int totalShefBanners = 0;
                    // A child with its own non-empty data is treated as a banner group and read
                    // through getBannerList.
                    if (!shelf.isNull("data") && shelf.getJSONArray("data").length() > 0) {
                        JSONArray shelfBannerArray = shelf.getJSONArray("data");
                        totalShefBanners = shelfBannerArray.length();

                    }
                    if (!shelf.isNull("limit")) {
                        shelfLimit = shelf.getInt("limit");
                    }

                    layoutModel.setLimit(shelfLimit);
                    layoutModel.setShelf_multiplier(shelfLimit);

                    //has banners
                    if (totalShefBanners > 0) {
                        layoutModel.setList(getBannerList(activity, utility, utils, shelf));
                        if (layoutModel.getList() == null) {
                            layoutModel.setLimit(0);
                        }


                    } else {
                        // A child without data is parsed as a leaf, and a null result (hidden or
                        // no image) is left out of themeModels.
                        layoutModel = getShelfList(activity, utility, utils, shelf, layoutModel);
                    }
                    if (layoutModel != null)
                        themeModels.add(layoutModel);
                }
                model.setLayoutModels(themeModels);


            }


            // totalShelfs stays 0 only when obj has no non-empty data array, so obj itself is
            // treated as one banner.
            if (totalShelfs == 0) {
                boolean isBannerShow = false;

                if (!obj.isNull("show")) {
                    isBannerShow = obj.getBoolean("show");


                }
                // A missing or false "show" makes the leaf hidden, and null is returned so callers
                // can drop it.
                if (!isBannerShow)
                    return null;
                BannerModel bannerModel = new BannerModel();

                String id = "";
                if (!obj.isNull("id")) {
                    id = obj.getString("id");

                }
                bannerModel.setBanner_id(id);

                String title = "";
                if (!obj.isNull("title")) {
                    title = obj.getString("title");

                }
                bannerModel.setBanner_name(title);
                String imageUrl = "";
                if (!obj.isNull("image_url")) {
                    imageUrl = obj.getString("image_url");

                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    bannerModel.setBanner_url(imageUrl);
                    String queryParam = "";
                    if (!obj.isNull("url")) {
                        queryParam = obj.getString("url");

                    }

                    String url = "";
                    if (!obj.isNull("web_url")) {
                        url = obj.getString("web_url");

                    }
                    bannerModel.setWeb_url(url);

                    String sortOrder = "";
                    if (!obj.isNull("sort_order")) {
                        sortOrder = obj.getString("sort_order");

                    }
                    String type = "";
                    if (!obj.isNull("link_type")) {
                        type = obj.getString("link_type");

                    }
                    bannerModel.setType_of_banner(type);
                    // A leaf shelf always holds exactly one banner, so both the banner and its
                    // category get position 0.
                    bannerModel.setPosition(0);

                    if (type.equalsIgnoreCase(activity.getString(StringIds.banner_link_collection)) || type.equalsIgnoreCase(activity.getString(StringIds.banner_link_category))) {
                        CategoryModel categoryModel = new CategoryModel();

                        categoryModel.setCategory_id(id);

                        categoryModel.setCategory_name(title);

                        categoryModel.setIsAvailable(true);

                        categoryModel.setPosition(0);

                        categoryModel.setSortOrder(sortOrder);
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                            bannerModel.setBanner_url(imageUrl);
                        } else {
                            bannerModel.setBanner_url(utility.getShop_url() + imageUrl);
                        }
                        utils.addTagsFromUrlToCategory(categoryModel, queryParam);
                        bannerModel.setCategoryModel(categoryModel);
                    }
                    // isBannerShow is true here, because hidden leaves have already returned null.
                    bannerModel.setIsAvailable(isBannerShow);

                    ArrayList<BannerModel> bannerModels = new ArrayList<>();
                    bannerModels.add(bannerModel);
                    model.setList(bannerModels);

                } else {
                    return null;
                }

            }
        } catch (Exception e) {
        }


        // shelfModel is the same object as model, so this returns the filled-in model. After an
        // exception it returns whatever was set before the failure, not null.
        return shelfModel;
    }

    /**
     * Nothing is parsed until subscription, and the work then runs on the io scheduler. The
     * Observable emits one ConfigModel: object1 holds the menu items only when at least one was
     * produced, object2 holds the drawer theme, and object3 holds the category config when
     * "configuration" exists.
     */
    public Observable<ConfigModel> getDrawerArrangementList(Context context, JSONObject arrangementObject) {


        return makeObservable(() -> {
            ConfigModel configModel = new ConfigModel();
            ArrayList<LayoutModel> menuItemList = new ArrayList<>();
            ThemeModel themeModel = new ThemeModel();

            if (arrangementObject.has("text_color"))
                themeModel.setText_color(arrangementObject.getString("text_color"));
            if (arrangementObject.has("bg_color"))
                themeModel.setBg_color(arrangementObject.getString("bg_color"));
            if (arrangementObject.has("submenu_levels"))
                themeModel.setSubmenu_levels(arrangementObject.getInt("submenu_levels"));
            if (arrangementObject.has("icon_color"))
                themeModel.setIcon_color(arrangementObject.getString("icon_color"));
            if (arrangementObject.has("configuration"))
                configModel.object3 = getCategoryThemeConfig(arrangementObject.getJSONObject("configuration"), null);
            try {
                JSONArray arrangementArray = arrangementObject.getJSONArray("arrangement");
                // "0" is the parent id for top-level menu items; children of a group get the
                // group's id instead.
                menuItemList = getCategoryElementsList(context, arrangementArray, "0");

            } catch (Exception ex) {
                ex.getMessage();
            }
            // When the arrangement is missing or yields no items, object1 is left unset rather
            // than set to an empty list.
            if (menuItemList.size() > 0) {
                configModel.object1 = menuItemList;
            }


            configModel.object2 = themeModel;
            return configModel;
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Every subscription calls func again and emits its single result, then completes. An
     * exception thrown by func goes to the subscriber's onError, as Observable.create does for a
     * throwing subscribe.
     */
    private <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.create(
                new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                        // emit the single result, then complete
                        emitter.onNext(func.call());
                        emitter.onComplete();
                    }
                });
    }
}
