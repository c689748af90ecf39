package ecommerce_503.android.app.activities;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.filter.FilterExpandableFragment;
import ecommerce_503.android.app.helper.AppHelper;
import privaza.android.baselib.listener.ActivityListener;
import privaza.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterCallback, ActivityListener
{
    private TextView textView;
    private ImageConfigModel imageConfig;
    private int imageSize,customImageSize;

    TextView headerView2 = null;
    SortClickListener sortClickListener = null;
    private String displayMode = "1";

    public AppHelper appHelper;

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final Context context;
        LayoutSpec firstViewHolder,secondViewHolder;

        /**
         * Picks grid cell size and layout from the image view type and display mode. Each call
         * overwrites firstViewHolder, so it only reflects the most recent grid spec.
         */
        private LayoutSpec createGridLayout(ViewGroup parent,int position){
            int id = R.layout.product_grid_item;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            if(imageConfig!=null){
                    // A switch on a String throws NullPointerException if getImage_view_type()
                    // returns null, so a non-null config must carry a type.
                    switch (imageConfig.getImage_view_type()){
                    case "vertical":
                        // Position 3 uses customImageSize instead of imageSize, with no margin
                        // deduction.
                        if(position==3){
                            width = customImageSize;
                            height = (int)(customImageSize*1.5);
                        }
                        else {
                            width = imageSize;
                            // Vertical cells are 1.5 times as tall as wide, minus 2.5 item
                            // margins, each part truncated separately. For example, imageSize 300
                            // with an 8px margin gives 450 - 20 = 430.
                            height = (int)(imageSize * 1.5)-(int)((getResources().getDimension(R.dimen.item_margin) * 2.5));
                        }
                        if ( displayMode.equals("2") )
                            id = R.layout.product_grid_item_2;
                        else id = R.layout.product_grid_item_1;
                        break;
                    case "square":
                        if(position==3){
                            width = customImageSize;
                            height = customImageSize;
                        }
                        else {
                            width = imageSize;
                            // Square cells lose 2.5 margins of height. For example, 300 wide with
                            // an 8px margin gives 280 high.
                            height = width-(int)((getResources().getDimension(R.dimen.item_margin) * 2.5));
                        }
                        if ( displayMode.equals("2") )
                            id = R.layout.product_grid_item_2;
                        else id = R.layout.product_grid_item_1;
                        break;
                    // Unknown types behave like a missing config. Only display mode "2" changes
                    // the size and layout. Otherwise MATCH_PARENT and product_grid_item are kept.
                    default:
                        if ( displayMode.equals("2") ) {
                            width = imageSize;
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            id = R.layout.product_grid_item_2;
                        }
                        break;

                }
            }
            else {
                if ( displayMode.equals("2") ) {
                    width = imageSize;
                    height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    id = R.layout.product_grid_item_2;
                }
            }

            firstViewHolder = new LayoutSpec(width,height,id);
            return firstViewHolder;
        }

        /**
         * The list layout ignores position and displayMode. Unknown or missing types keep
         * product_list_item at MATCH_PARENT. Each call overwrites secondViewHolder.
         */
        private LayoutSpec createListLayout(ViewGroup parent,int position){
            int id = R.layout.product_list_item;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            if(imageConfig!=null){
                switch (imageConfig.getImage_view_type()){
                    case "vertical":
                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                        // Vertical list images are 1.5 times as tall as the fixed list width.
                        height = (int)(width*1.5);
                        id = R.layout.product_list_item_1;
                        break;
                    case "square":
                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                        height = width;
                        id = R.layout.product_list_item_1;
                        break;
                    default:break;

                }
            }

            secondViewHolder = new LayoutSpec(width,height,id);
            return secondViewHolder;
        }

        public class SpacerViewHolder extends RecyclerView.ViewHolder{
            public SpacerViewHolder(View view) {
                super(view);

                RelativeLayout left = (RelativeLayout)view.findViewById(R.id.home_dummy_layout);
                // Replaces the spacer's layout params with a full-width block of top_margin_60
                // height. The view must contain home_dummy_layout as a RelativeLayout, or this
                // throws.
                left.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        /**
         * Callers pass the width as the first constructor argument, so primaryViewId holds a width
         * (pixels or MATCH_PARENT) rather than a view id.
         */
        private class LayoutSpec {
            int primaryViewId,height,layoutId;

            LayoutSpec(int id,int height,int layoutId){
                this.primaryViewId = id;
                this.height = height;
                this.layoutId = layoutId;
            }
        }
    }
}
