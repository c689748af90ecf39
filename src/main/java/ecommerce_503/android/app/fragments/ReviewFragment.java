/*
 * Bottom sheet that lists a product's reviews page by page and lets the user write a new one.
 * onCreateView binds the views and reads the product id, review type and product from the
 * arguments, then requests the first page. A scroll listener requests further pages near the end
 * of the list. Two flags stop overlapping requests and stop paging once the list has ended.
 * getReviews runs ReviewsFetcher on a new thread, handles results on the main thread, grows one
 * shared list and creates the adapter only once. WriteReview opens a dialog that validates input
 * and submits through ReviewSubmitter. On success it resets paging and reloads the list from page
 * 1.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.reviews.ReviewSubmitter;
import ecommerce.privaza.shopify.reviews.ReviewsFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.adapters.ReviewAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.callback.CompletionCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.model.integrations.ReviewWriteModel;
import privaza.android.baselib.model.integrations.ReviewlistModel;
import privaza.android.baselib.prefs.AppFunctions;

/**
 * ReviewFragment  => This class is used for showing reviews for the products
 */
public class ReviewFragment extends PlobalBaseBottomSheetDialogFragment {


    private TextView product_review_textView_reviewcount;
    private RatingBar product_review_rt_review;

    private RecyclerView vertical_scroll_review_recyclerView;
    private DotProgressBar review_progressBar;

    /**
     * Page sent with the next fetch. It starts at 1, is replaced by the page number each response
     * reports, and is reset to 1 after a review is written.
     */
    private int pageNumber = 1;

    private Button error_screen_retry_btn;
    private RelativeLayout error_screen_view;
    private TextView error_screen_description_tv, error_screen_title_tv;

    private ConstraintLayout review_inner_layout;

    /**
     * is_called_api_called is true from the start of a fetch until its result or error arrives.
     * reviews_list_end comes from the last response. The scroll listener fetches only when both
     * are false.
     */
    private boolean is_called_api_called = false, reviews_list_end = false;
    LayoutInflater minflater;
    private TextView popular_products_end_TextView;
    private View no_more_product_divider;
    /**
     * Footer inflated in onCreateView and handed to the adapter; it holds the paging progress dots
     * and the end-of-list text.
     */
    private View view_recyclerview_footer;
    private ReviewAdapter reviewListAdapter;
    private DotProgressBar pb_reviews_footer_recyclerview;
    private PALinearLayoutManager linearLayoutManager;
    /**
     * Backing list shared with the adapter. The first page replaces it, later pages append to it,
     * and a written review swaps in a new empty list.
     */
    private List<ReviewlistModel> reviewlistModelArrayList = new ArrayList<>();
    private String product_id, type;
    private FragmentActivity fragmentActivity;
    private View view_dialog;
    /**
     * Product from the arguments; its fields are copied into a new review when one is submitted.
     */
    private ProductModel mProduct;
    protected AppFunctions plobalFunctions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        this.minflater = inflater;
        view_dialog = inflater.inflate(R.layout.fragment_review, container, false);
        fragmentActivity = getActivity();
        plobalFunctions = AppFunctions.getInstance(fragmentActivity);

        // Each time the dialog shows, the show listener below opens the sheet half expanded rather
        // than at its default height.
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        });


        this.product_review_rt_review = view_dialog.findViewById(R.id.product_review_rt_review);
        TextView product_review_tv_write_review = (TextView) view_dialog.findViewById(R.id.product_review_tv_write_review);
        this.product_review_textView_reviewcount = (TextView) view_dialog.findViewById(R.id.product_review_textView_reviewcount);
        this.vertical_scroll_review_recyclerView = (RecyclerView) view_dialog.findViewById(R.id.vertical_scroll_review_recyclerView);
        this.review_progressBar = view_dialog.findViewById(R.id.review_progressBar);
        this.review_inner_layout = view_dialog.findViewById(R.id.review_inner_layout);

        // The write dialog opens only while connected; otherwise a toast asks the user to check
        // the connection.
        product_review_tv_write_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckNetworkStatus.isConnected()) {
                    WriteReview(type);
                } else {
                    myToast(fragmentActivity.getResources().getString(R.string.check_internet));
                }
            }
        });

        this.vertical_scroll_review_recyclerView = (RecyclerView) view_dialog
                .findViewById(R.id.vertical_scroll_review_recyclerView);
        review_progressBar = (DotProgressBar) view_dialog.findViewById(R.id.review_progressBar);
        error_screen_view = (RelativeLayout) view_dialog.findViewById(R.id.error_screen_view);
        error_screen_view = (RelativeLayout) view_dialog.findViewById(R.id.error_screen_view);
        error_screen_title_tv = (TextView) view_dialog.findViewById(R.id.error_screen_title);
        error_screen_description_tv = (TextView) view_dialog.findViewById(R.id.error_screen_description);
        error_screen_retry_btn = (Button) view_dialog.findViewById(R.id.error_screen_retry_btn);

        vertical_scroll_review_recyclerView.setHasFixedSize(true);
        linearLayoutManager = new PALinearLayoutManager(fragmentActivity);

        vertical_scroll_review_recyclerView.setLayoutManager(linearLayoutManager);


        // Inflated with the RecyclerView as parent only for layout params; false keeps it detached
        // so the adapter can place it.
        view_recyclerview_footer = minflater.inflate(R.layout.home_page_footer, vertical_scroll_review_recyclerView,
                false);
        pb_reviews_footer_recyclerview = (DotProgressBar) view_recyclerview_footer
                .findViewById(R.id.home_screen_collections_popular_product_progress);

        popular_products_end_TextView = (TextView) view_recyclerview_footer
                .findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        no_more_product_divider = view_recyclerview_footer.findViewById(R.id.no_more_product_divider);

        no_more_product_divider.setVisibility(View.GONE);


        // The ids and product come only from the arguments. The retry button is wired only when
        // arguments exist.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Product_id")) {
                product_id = bundle.getString("Product_id");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }

            if (bundle.containsKey("product")) {
                mProduct = bundle.getParcelable("product");
            }

            // Retry hides the error screen and fetches again. When still offline it shows the
            // error screen again right away.
            error_screen_retry_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    error_screen_view.setVisibility(View.GONE);
                    if (mCheckNetworkStatus.isConnected()) {
                        getReviews(type);
                    } else {
                        error_screen_view.setVisibility(View.VISIBLE);
                    }
                    v.startAnimation(buttonClick);
                }
            });
        }

        vertical_scroll_review_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page when the list is close to its end
                if (linearLayoutManager.findLastVisibleItemPosition() + 3 >= reviewlistModelArrayList.size()) {

                    if (mCheckNetworkStatus.isConnected()) {
                        if (!is_called_api_called && !reviews_list_end)
                            getReviews(type);
                    } else {
                        myToast(getString(R.string.check_internet));
                    }

                }
            }
        });

        // The first page is requested as soon as the view is built, using the type from the
        // arguments.
        getReviews(type);


        plobalFunctions.trackScreen(getString(R.string.reviews), getActivity());

        return view_dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    public void getReviews(final String typeRe) {

        // The flag is set before the request, so scroll events that arrive while it runs do not
        // start a second fetch.
        pb_reviews_footer_recyclerview.setVisibility(View.VISIBLE);
        is_called_api_called = true;

        // Requests up to 10 reviews for the current page number.
        ReviewsFetcher fetcher = new ReviewsFetcher(product_id, pageNumber, 10, fragmentActivity, typeRe);

        // Callbacks are observed on the main thread because they touch views. The raw Observer
        // receives Object, so onNext casts each item to DataPassingModel.
        fetcher.fetchReviews().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onReviewPageLoaded((DataPassingModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // The response can arrive after the fragment is detached. In that case
                        // nothing is touched, and the in-flight flag is left set.
                        if (isAdded()) {
                            // Clearing the flag lets scrolling or retry fetch again. The error
                            // screen replaces the list only when the device is offline.
                            is_called_api_called = false;
                            review_progressBar.setVisibility(View.GONE);

                            if (!mCheckNetworkStatus.isConnected()) {
                                vertical_scroll_review_recyclerView.setVisibility(View.GONE);
                                error_screen_view.setVisibility(View.VISIBLE);
                                error_screen_description_tv.setText(getString(R.string.check_internet));
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onReviewPageLoaded(DataPassingModel models) {

                        try {
                            if (isAdded()) {
                                is_called_api_called = false;
                                pb_reviews_footer_recyclerview.setVisibility(View.GONE);
                                vertical_scroll_review_recyclerView.setVisibility(View.VISIBLE);
                                review_progressBar.setVisibility(View.GONE);
                                // The next page number comes from the response rather than being
                                // counted up here.
                                pageNumber = models.getPagebumber();
                                reviews_list_end = models.is_end();
                                // Only a response not marked as the end adds rows. A response
                                // marked as the end shows the "no more reviews" text in the
                                // footer.
                                if (!reviews_list_end) {
                                    // On the first page the list field takes the response's list
                                    // object itself, so the adapter built next shares that object.
                                    // Later pages are appended to it and only need a notify.
                                    if (reviewlistModelArrayList != null &&
                                            reviewlistModelArrayList.size() > 0) {
                                        reviewlistModelArrayList.addAll(models.getReviewlistModels());
                                    } else {
                                        reviewlistModelArrayList = models.getReviewlistModels();
                                    }

                                    // The adapter is built once per list. After a review is
                                    // written it is set to null, so the next page builds a new
                                    // adapter on the new list.
                                    if (reviewListAdapter == null) {

                                        reviewListAdapter = new ReviewAdapter(view_recyclerview_footer,
                                                fragmentActivity,
                                                reviewlistModelArrayList,
                                                1, false);
                                        vertical_scroll_review_recyclerView.setAdapter(reviewListAdapter);

                                    } else {
                                        reviewListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    popular_products_end_TextView.setVisibility(View.VISIBLE);
                                    popular_products_end_TextView.setText(getString(R.string.no_more_review));
                                }
                                // The rating header is refreshed from every successful response,
                                // whether or not it ended the list.
                                setStar(models);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Shows the average rating and the review count only when the response carries at least one
     * review. The average goes through its string form into a float. A total of 1 reads "1 review"
     * and 5 reads "5 reviews". Any exception is swallowed and the previous header stays.
     */
    private void setStar(DataPassingModel models) {
        try {
            if (models.getReviewlistModels().size() > 0) {
                List<ReviewlistModel> list = new ArrayList<>();
                this.product_review_rt_review.setVisibility(View.VISIBLE);
                list.addAll(models.getReviewlistModels());
                this.product_review_rt_review.setRating(Float.parseFloat(String.valueOf(models.getAvgreview())));
                if (models.getTotalreview() == 1) {
                    this.product_review_textView_reviewcount.setText("" + models.getTotalreview() + " review");
                } else {
                    this.product_review_textView_reviewcount.setText("" + models.getTotalreview() + " reviews");
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Opens a plain dialog for a new review. A logged-in customer's email and name come from the
     * customer profile; anyone else must type them. The review is sent with the given type.
     */
    private void WriteReview(String typeRe) {


        final Dialog dialog = new Dialog(fragmentActivity);
        final Utility utility = Utility.getInstance(fragmentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setTitle(getString(R.string.writeareview));
        dialog.setCancelable(true);


        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.dialog_ratingbar);
        final EditText editText_title = (EditText) dialog.findViewById(R.id.editText_title);
        final EditText editText_email = (EditText) dialog.findViewById(R.id.product_editText_email);
        final EditText editText_display_name = (EditText) dialog.findViewById(R.id.editText_display_name);

        final DotProgressBar review_progressBar = (DotProgressBar) dialog.findViewById(R.id.review_progressBar);
        final EditText editText_review = (EditText) dialog.findViewById(R.id.editText_review);
        final TextInputLayout inputLayout_email = (TextInputLayout) dialog.findViewById(R.id.inputLayout_email);
        final TextInputLayout inputLayout_display_name = (TextInputLayout) dialog.findViewById(R.id.inputLayout_display_name);
        // The rating starts at 0, so validation fails until the user picks a star.
        ratingBar.setRating(0);

        TextView rating_dialog_button = (TextView) dialog.findViewById(R.id.rating_dialog_button);
        // The identity fields are hidden under the same condition the click handler uses to take
        // identity from the customer profile.
        if (utility.IsUserLoggedIn()) {
            if (SDKUtility.getCustomer() != null) {
                inputLayout_email.setVisibility(View.GONE);
                inputLayout_display_name.setVisibility(View.GONE);
            }
        }
        rating_dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewWriteModel writeModel = new ReviewWriteModel();
                boolean isAllValid = true;
                String error_msg = "";

                // The display name joins first and last name with one space.
                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    writeModel.setEmail(SDKUtility.getCustomer().email);
                    writeModel.setDisplay_name(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                } else {
                    String email = editText_email.getText().toString();
                    String display_name = editText_display_name.getText().toString();
                    // Only the first problem is reported. The email is checked only once a name is
                    // present, so a missing name hides a bad email.
                    if (TextUtils.isEmpty(display_name)) {
                        error_msg = getString(R.string.please_enter_valid_name);
                        isAllValid = false;
                    } else if (!TextUtils.isEmpty(display_name)) {
                        if (!plobalFunctions.isValidEmail(email)) {
                            error_msg = getString(R.string.please_enter_valid_email);
                            isAllValid = false;
                        }
                    }
                    writeModel.setEmail(editText_email.getText().toString());
                    writeModel.setDisplay_name(editText_display_name.getText().toString());
                }

                // Rating, title and review text are checked in that order, and only if the name
                // and email passed. For example, a valid name and email with rating 0 shows the
                // rate_product message.
                if (isAllValid) {

                    if (!(ratingBar.getProgress() > 0)) {
                        error_msg = getString(R.string.rate_product);
                        isAllValid = false;
                    } else if (TextUtils.isEmpty(editText_title.getText().toString())) {
                        error_msg = getString(R.string.enter_title);
                        isAllValid = false;
                    } else if (TextUtils.isEmpty(editText_review.getText().toString())) {
                        error_msg = getString(R.string.enter_review);
                        isAllValid = false;
                    }

                }

                if (isAllValid) {

                    // Disabled so a second tap cannot send a duplicate submission while the
                    // request runs; it is re-enabled only on error, when the dialog stays open
                    // so the typed review can be sent again.
                    rating_dialog_button.setEnabled(false);
                    // This review_progressBar is the dialog's local bar, not the sheet's field of
                    // the same name.
                    review_progressBar.setVisibility(View.VISIBLE);
                    writeModel.setAppkey("");
                    writeModel.setDomain("");
                    // The product id is sent as the sku.
                    writeModel.setSku(mProduct.getProduct_id());
                    writeModel.setProduct_title(mProduct.getTitle());
                    writeModel.setProduct_description(mProduct.getDescription());
                    writeModel.setProduct_url(mProduct.getProductURL());
                    // When the product has images, the first image's original source becomes the
                    // product image URL.
                    if (mProduct.getImageInfoList() != null && mProduct.getImageInfoList().size() > 0) {
                        writeModel.setProduct_image_url(((ImageInfo) mProduct.getImageInfoList().get(0)).getOriginalSrc());
                    }
                    writeModel.setReview_content(editText_review.getText().toString());
                    writeModel.setReview_title(editText_title.getText().toString());
                    // The score is the rating bar's progress value.
                    writeModel.setReview_score(ratingBar.getProgress());
                    ReviewSubmitter submitter = new ReviewSubmitter(writeModel, fragmentActivity, typeRe);
                    submitter.submitReview().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    // The submitter emits a Boolean that reports whether the
                                    // review was written.
                                    onReviewWritten((Boolean) o);
                                }

                                @Override
                                public void onError(Throwable e) {

                                    if (isAdded()) {
                                        review_progressBar.setVisibility(View.GONE);
                                        rating_dialog_button.setEnabled(true);
                                        // While still connected the message is generic; while
                                        // offline it asks the user to check the connection.
                                        myToast(mCheckNetworkStatus.isConnected()
                                                ? getString(R.string.something_went_wrong)
                                                : getString(R.string.check_internet));
                                    }
                                }

                                @Override
                                public void onComplete() {

                                    // If the stream completes, the dialog closes even when the
                                    // emitted result was false.
                                    if (isAdded()) {
                                        dialog.dismiss();
                                        review_progressBar.setVisibility(View.GONE);
                                    }
                                }

                                public void onReviewWritten(Boolean is_review_written) {
                                    // On success, the list is rebuilt from page 1 before the
                                    // confirmation appears, so the new review can be listed.
                                    if (is_review_written) {
                                        // Reloads the list from its first page, where the new
                                        // review is listed, into a new list and adapter.
                                        pageNumber = 1;
                                        reviews_list_end = false;
                                        reviewlistModelArrayList = new ArrayList<>();
                                        reviewListAdapter = null;
                                        getReviews(typeRe);
                                        // Confirmation with only an OK button and no callback.
                                        logoutPopup(getString(R.string.review_success_message), false, null);
                                        review_progressBar.setVisibility(View.GONE);
                                        dialog.dismiss();

                                        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                                        map.put("Type", typeRe);
                                        map.put("Product Id", mProduct.getProduct_id());
                                        map.put("Product Title", mProduct.getTitle());
                                        map.put("Rating", writeModel.getReview_score());

                                    }
                                }
                            });


                } else {
                    myToast(error_msg);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Shows message, parsed as HTML, in an alert. OK runs the optional callback and then closes
     * the alert. The alert cannot be dismissed by back or an outside tap unless isCancel is true;
     * then it also gets a Cancel button that only closes it.
     */
    protected void logoutPopup(String message, boolean isCancel, CompletionCallback callbak) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbak!=null){
                    callbak.onFinished();
                }
                dialog.dismiss();
            }
        });
        if (isCancel) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
