/*
 * Builds the dialog's content in onCreate: the product title, then a label and a spinner for each
 * product option in list order, and a quantity stepper that starts at 1. Each spinner's entries
 * come from optionValues, which drops values no in-stock variant carries unless out-of-stock
 * products are shown. The add button runs addSelectedVariant, which reads the spinners at click
 * time and matches their selections against each variant's option entries. If no variant matches,
 * or the matched one is out of stock, it shows the no_quantity toast and stays open. Otherwise it
 * logs a breadcrumb, builds the cart item, calls the listener and dismisses.
 */
package ecommerce_503.android.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;

import java.util.ArrayList;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Lets the user pick a product's options and a quantity, then hands the chosen line to the
 * listener as a ShoppingCartItem; adding it to the cart is left to the listener.
 */
public class AddToCartDialog extends Dialog {

    /**
     * Prefix of the CrashReporter breadcrumb; with sourcePage "home", position 2 and
     * productPosition 5 the logged text is "AddToCartDlg-home-position-2-5".
     */
    private static final String TAG = "AddToCartDlg-";
    private final String sourcePage;
    /**
     * True lists every option value; false keeps only values that an in-stock variant has at that
     * option's place.
     */
    private final boolean showOutOfStockProducts;
    private final ProductModel product;
    /**
     * This and productPosition are used only in the breadcrumb text.
     */
    private final int position;
    private final int productPosition;
    private final TaskListener listener;
    /**
     * Filled in onCreate in option order, so spinner j is compared with entry j of each variant's
     * option list.
     */
    private final ArrayList<Spinner> optionSpinners = new ArrayList<>();
    /**
     * Never goes below 1 through the minus button; the plus button sets no upper bound.
     */
    private int quantity = 1;

    public AddToCartDialog(Context context, String sourcePage, boolean showOutOfStockProducts, ProductModel product,
                           int position, int productPosition, TaskListener listener) {
        super(context);
        this.sourcePage = sourcePage;
        this.showOutOfStockProducts = showOutOfStockProducts;
        this.product = product;
        this.position = position;
        this.productPosition = productPosition;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_to_cart);

        ((TextView) findViewById(R.id.add_to_cart_dialog_title)).setText(product.getTitle());
        LinearLayout optionsLayout = findViewById(R.id.add_to_cart_dialog_options);
        ArrayList<ProductOptions> options = product.getOptionList();
        // With no option list no spinners exist, so the first variant whose option list is
        // non-null matches in addSelectedVariant.
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                TextView label = new TextView(getContext());
                label.setText(options.get(i).getName());
                optionsLayout.addView(label);
                Spinner spinner = new Spinner(getContext());
                // The option's index is passed so optionValues can look at the same place in each
                // variant's option list.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, optionValues(i, options.get(i)));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                optionsLayout.addView(spinner);
                optionSpinners.add(spinner);
            }
        }

        final TextView quantityText = findViewById(R.id.add_to_cart_dialog_quantity);
        quantityText.setText(String.valueOf(quantity));
        findViewById(R.id.add_to_cart_dialog_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 1) {
                    quantity--;
                    quantityText.setText(String.valueOf(quantity));
                }
            }
        });
        findViewById(R.id.add_to_cart_dialog_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                quantityText.setText(String.valueOf(quantity));
            }
        });
        findViewById(R.id.add_to_cart_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedVariant();
            }
        });
    }

    /**
     * With out-of-stock products hidden, a value is offered only when some in-stock variant has it
     * at this option's place.
     */
    private ArrayList<String> optionValues(int optionIndex, ProductOptions option) {
        ArrayList<String> values = new ArrayList<>();
        // A null value list gives an empty spinner; its selected item is then null, so no variant
        // can match and adding shows the no_quantity toast.
        if (option.getValues() == null) {
            return values;
        }
        for (String value : option.getValues()) {
            if (showOutOfStockProducts) {
                values.add(value);
                continue;
            }
            // For option index 1 with values S and M, where the only variant with S is
            // quantity-checked with quantity 0 and a variant with M is in stock, only M is listed;
            // matching ignores case.
            for (Variant variant : product.getVariantList()) {
                ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                if (isInStock(variant) && variantOptions != null && variantOptions.size() > optionIndex
                        && value.equalsIgnoreCase(variantOptions.get(optionIndex).getName())) {
                    values.add(value);
                    // Stops at the first in-stock variant that has the value, so a value is added
                    // once for each time it appears in the option's list.
                    break;
                }
            }
        }
        return values;
    }

    private boolean isInStock(Variant variant) {
        // A variant without quantity checking counts as in stock at any quantity; with checking
        // on, its quantity must be above 0.
        return !variant.isQuantityCheck() || variant.getQuantity() > 0;
    }

    /**
     * A variant's option entries hold the chosen value in getName(), so the selected values are
     * compared with those, place by place.
     */
    private void addSelectedVariant() {
        ArrayList<Variant> variants = product.getVariantList();
        // Stays -1 when no variant matches the selections.
        int variantIndex = -1;
        for (int i = 0; variants != null && i < variants.size(); i++) {
            ArrayList<ProductOptions> variantOptions = variants.get(i).getOptionList();
            // A variant with fewer option entries than there are spinners cannot match; entries
            // beyond the spinners are not compared.
            boolean match = variantOptions != null && variantOptions.size() >= optionSpinners.size();
            for (int j = 0; match && j < optionSpinners.size(); j++) {
                Object selected = optionSpinners.get(j).getSelectedItem();
                match = selected != null && selected.toString().equalsIgnoreCase(variantOptions.get(j).getName());
            }
            // The first matching variant wins; later variants with the same options are never
            // looked at.
            if (match) {
                variantIndex = i;
                break;
            }
        }
        // The -1 test comes first, so variants.get is reached only after a match has been found in
        // a non-null list.
        if (variantIndex == -1 || !isInStock(variants.get(variantIndex))) {
            Toast.makeText(getContext(), getContext().getString(R.string.no_quantity), Toast.LENGTH_SHORT).show();
            return;
        }
        CrashReporter.logMessage(TAG + sourcePage + "-position-" + position + "-" + productPosition);
        ShoppingCartItem cartItem = new ShoppingCartItem();
        cartItem.setProduct(product);
        cartItem.setQuantity(quantity);
        cartItem.setAvailQuantity(-1);
        // The index and the id both come from the same matched variant.
        cartItem.setVariantIndex(variantIndex);
        cartItem.setVariant_id(variants.get(variantIndex).getVariants_Id());
        cartItem.setSelling_plan_id("");
        cartItem.setAvailableForSale(true);
        // The listener runs while the dialog is still showing; dismiss follows it.
        listener.onTaskCompleted(cartItem);
        dismiss();
    }
}
