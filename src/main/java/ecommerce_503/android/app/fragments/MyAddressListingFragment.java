/*
 * Shows the customer's saved addresses in a bottom sheet. The user can pick one, edit or delete
 * entries, or open the add-address sheet, and the chosen address goes back to the hosting activity
 * through its DismissListener. onCreateView reads the arguments (guest email, source screen,
 * preselected address, address type, add_email), fits the title and buttons to the source screen,
 * then calls refreshAddressList. A signed-in customer's list is read from AppDataHandler, shown at
 * once if cached, and read again after CustomerAddressFetcher completes. A guest's list is loaded
 * by email through AddressLocalSaveTask. selectedAddressModel is shared by the adapter, the row
 * taps, the confirm button and the delete flow, and the row whose id matches it is drawn as
 * selected.
 */
package ecommerce_503.android.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.privaza.shopify.network.AddressLocalSaveTask;
import ecommerce.privaza.shopify.network.AddressRemoteSaveTask;
import ecommerce.privaza.shopify.network.CustomerAddressFetcher;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.prefs.AppDataHandler;

/**
 * Uses fragmentActivity, mCheckNetworkStatus, plobalFunctions and myToast without declaring them,
 * so they come from PlobalBaseBottomSheetDialogFragment.
 */
public class MyAddressListingFragment extends PlobalBaseBottomSheetDialogFragment {

    private RecyclerView addressListRecyclerView;
    private DotProgressBar progressBar;
    private AppDataHandler appDataHandler;
    /**
     * Chooses the title, which buttons and icons are visible, the source_screen passed on to
     * AddAddressFragment and the key sent to the host. The code compares it against
     * user_profile_page, user_profile_page_35, checkout_single_page and checkout_credit_card_page.
     */
    private String source_screen;
    private TextView no_address_message, btn_addNewAddress;
    private TextView confirmButton;
    /**
     * The host activity, cast in onCreateView. It receives a key and an address when the user
     * confirms, and when deleting leaves the list empty.
     */
    private DismissListener dialogFragmentCommunication;

    /**
     * When non-empty, switches listing and deleting to the local guest store keyed by this email
     * instead of the remote customer addresses.
     */
    private String guest_email;
    /**
     * The guest list as last returned by AddressLocalSaveTask with the list action.
     */
    private ArrayList<AddressModel> guestAddressModelArrayList;
    private int address_position = 0;
    /**
     * The address currently marked as selected. It comes from the arguments, defaults to the first
     * list entry when still null, is replaced by a row tap and is reset to the first remaining
     * entry after a delete.
     */
    private AddressModel selectedAddressModel;
    private boolean is_from_buy_now = false;
    /**
     * Set only from the selected_address argument. Confirm compares against it to skip the host
     * callback when the choice did not change, and deleting that address makes the sheet
     * non-cancelable.
     */
    private String defaultSelectedAddressId; //Id of the preselected address, if any
    /**
     * Read only when source_screen is checkout_single_page. It is used as the callback key and
     * forwarded to AddAddressFragment.
     */
    private String address_type;
    /**
     * Forwarded to AddAddressFragment as add_email=true, and only when true.
     */
    private boolean add_email;


    /**
     * The signed-in customer's list. It is replaced wholesale by each
     * AppDataHandler.getAddressList call, which may return null.
     */
    private List<AddressModel> addressModelList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_address_list_checkout, container, false);
        // The host activity must implement DismissListener, or this cast throws ClassCastException
        // before the view is returned.
        dialogFragmentCommunication = (DismissListener) fragmentActivity;

        // On show, forces the sheet's design_bottom_sheet container to STATE_EXPANDED so the whole
        // list opens at once instead of at the peek height.
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        getDialog().setOnShowListener(dialog -> BottomSheetBehavior.from(
                ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED));


        // Some argument keys are string resources and others are literals. Callers must use the
        // same kind of key for each value.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(getString(R.string.guest_email))) {
                guest_email = args.getString(getString(R.string.guest_email));
            }
            if (args.containsKey("source_screen")) {
                source_screen = args.getString("source_screen");
            }
            // The preselected id is kept apart from selectedAddressModel because a row tap
            // replaces the model while the id stays as the reference for confirm and delete.
            if (args.containsKey(getString(R.string.selected_address))) {
                selectedAddressModel = args.getParcelable(getString(R.string.selected_address));
                defaultSelectedAddressId = selectedAddressModel.getId();
            }
            // address_type is taken only for the single-page checkout (matched ignoring case), so
            // other sources never see a stale type.
            if (!TextUtils.isEmpty(source_screen) && source_screen.equalsIgnoreCase("checkout_single_page")) {
                if (args.containsKey("address_type")) {
                    address_type = args.getString("address_type");
                }
            }
            if (args.containsKey("add_email")) {
                add_email = args.getBoolean("add_email");
            }

        }
        appDataHandler = AppDataHandler.getInstance(fragmentActivity.getApplicationContext());
        addressListRecyclerView = (RecyclerView) view.findViewById(R.id.myaddresses_listview);
        progressBar = (DotProgressBar) view.findViewById(R.id.myaddresses_progressbar);


        PALinearLayoutManager mLayoutManager = new PALinearLayoutManager(fragmentActivity);
        addressListRecyclerView.setLayoutManager(mLayoutManager);
        addressListRecyclerView.setHasFixedSize(true);
        confirmButton = (TextView) view.findViewById(R.id.my_addresses_confirm_button);
        no_address_message = (TextView) view.findViewById(R.id.no_address_message);
        btn_addNewAddress = (TextView) view.findViewById(R.id.btn_addNewAddress);
        // Confirm stays disabled until a list load completes. Either the fetcher's success
        // callback or a non-empty guest load enables it.
        confirmButton.setEnabled(false);
        // This switch is case-sensitive. Profile sources set the My Addresses title, hide confirm
        // and apply the top_margin_50 and top_margin_24 dimensions as top and bottom margins. The
        // credit card page shows the billing title, and any other source keeps the layout
        // defaults.
        if (!TextUtils.isEmpty(source_screen)) {
            TextView myaddresses_title_textView = (TextView) view.findViewById(R.id.myaddresses_title_textView);
            switch (source_screen) {
                case "user_profile_page_35":
                case "user_profile_page":
                    myaddresses_title_textView.setText(getString(R.string.my_addresses));
                    confirmButton.setVisibility(View.GONE);
                    RelativeLayout main_view = (RelativeLayout) view.findViewById(R.id.myaddresses_view);
                    FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) main_view.getLayoutParams();
                    rlParams.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_50), 0, (int) getResources().getDimension(R.dimen.top_margin_24));
                    main_view.setLayoutParams(rlParams);
                    break;
                case "checkout_credit_card_page":
                    myaddresses_title_textView.setText(getString(R.string.choose_billing_addresses));
                    break;
                default:
                    break;
            }
        }

        // Needs a network connection. It opens AddAddressFragment through openAddaddress and then
        // dismisses this sheet; offline it only shows a toast.
        btn_addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckNetworkStatus.isConnected()) {
                    openAddaddress();
                    getDialog().dismiss();
                } else {
                    myToast(getString(R.string.check_internet));
                }
            }
        });
        // If the selection still has the preselected id, the sheet just closes. Otherwise it
        // closes and tells the host. For checkout_single_page the key is address_type, or
        // address_shipping_page_update_address when no type was given. For the credit card page
        // the key is credit_card_page_update_billing_address, and for any other source it is
        // address_shipping_page_update_address. For example, checkout_single_page with
        // address_type billing_address sends onDismiss("billing_address", selected).
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(defaultSelectedAddressId) && defaultSelectedAddressId.equals(selectedAddressModel.getId())) {
                    dismiss();
                } else {
                    dismiss();
                    if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_single_page")) {
                        if (!TextUtils.isEmpty(address_type)) {
                            if (address_type.equalsIgnoreCase("shipping_address")) {
                                dialogFragmentCommunication.onDismiss(address_type, selectedAddressModel);
                            } else {
                                dialogFragmentCommunication.onDismiss(address_type, selectedAddressModel);
                            }
                        } else {
                            dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", selectedAddressModel);
                        }

                    } else if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_credit_card_page")) {
                        dialogFragmentCommunication.onDismiss("credit_card_page_update_billing_address", selectedAddressModel);
                    } else {
                        if (!TextUtils.isEmpty(guest_email)) {
                            dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", selectedAddressModel);
                        } else {
                            dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", selectedAddressModel);
                        }
                    }
                }
            }
        });
        // Loads the list and logs the screen view under the My Addresses title once the views are
        // wired.
        refreshAddressList();
        plobalFunctions.trackScreen(getString(R.string.my_addresses), getActivity());
        return view;
    }


    /**
     * Chooses the data source by guest_email. Signed-in customers go through AppDataHandler and
     * CustomerAddressFetcher, and guests through AddressLocalSaveTask with the list action.
     */
    private void refreshAddressList() {
        if (TextUtils.isEmpty(guest_email)) {
            // Shows any cached list at once so the sheet is not blank while the fetch runs. With
            // nothing cached, only the progress dots show.
            addressModelList = appDataHandler.getAddressList();
            if (addressModelList != null && addressModelList.size() > 0) {
                setAddressAdapter();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            // After a successful fetch the list is read again from AppDataHandler rather than from
            // the response. The list is redrawn, confirm is enabled and address_broadcast is sent
            // so other listeners can refresh. An empty or null result switches to the no-address
            // view.
            CustomerAddressFetcher customerAddressFetcher = new CustomerAddressFetcher(-1, null, fragmentActivity.getApplicationContext(), getString(R.string.list), new TaskListener() {
                @Override
                public void onTaskCompleted(Object response) {
                    addressModelList = appDataHandler.getAddressList();
                    setAddressAdapter();
                    confirmButton.setEnabled(true);
                    Intent intent = new Intent("address_broadcast");
                    fragmentActivity.sendBroadcast(intent);
                    try {
                        if (addressModelList == null || addressModelList.size() == 0) {
                            refreshAddressView();
                        }

                    } catch (Exception e) {
                    }

                }

                @Override
                public void onTaskFailed(Object response) {
                    dismiss();
                    if (response != null) {
                        String error = response.toString();
                        if (!TextUtils.isEmpty(error)) {
                            myToast(error);
                        }
                    }
                }
            });
            customerAddressFetcher.fetchAddresses();
        } else {
            // The query model carries only the guest email. With the list action the task returns
            // the saved ArrayList for that email.
            AddressModel email_address_model = new AddressModel();
            email_address_model.setEmail(guest_email);
            new AddressLocalSaveTask(-1, null, fragmentActivity.getApplicationContext(), email_address_model, getString(R.string.list), new TaskListener() {
                @Override
                public void onTaskCompleted(Object saved) {
                    if (saved != null) {
                        guestAddressModelArrayList = (ArrayList<AddressModel>) saved;
                        if (guestAddressModelArrayList != null && guestAddressModelArrayList.size() > 0) {
                            // A preselected address passed in the arguments is kept, and the first
                            // guest address is chosen only when none was given.
                            if (selectedAddressModel == null) {
                                selectedAddressModel = guestAddressModelArrayList.get(0);
                            }
                            // Builds the adapter here instead of calling setAddressAdapter,
                            // because that method reads addressModelList, which the guest path
                            // leaves unused.
                            myaddressesListViewAdapter = new AddressListAdapter(guestAddressModelArrayList);
                            addressListRecyclerView.setAdapter(myaddressesListViewAdapter);
                            addressListRecyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            confirmButton.setEnabled(true);
                        } else {
                            // An empty guest list shows the no-address view. A null result changes
                            // nothing, so the progress dots stay as they were.
                            refreshAddressView();
                        }
                    }
                }

                @Override
                public void onTaskFailed(Object errorMessage) {

                }
            }).execute();
        }
    }

    /**
     * Shows the list, hides the progress dots and defaults the selection to the first entry, then
     * binds a new adapter over addressModelList on each call.
     */
    private void setAddressAdapter() {
        addressListRecyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (selectedAddressModel == null) {
            if (addressModelList != null && addressModelList.size() > 0) {
                selectedAddressModel = addressModelList.get(0);
            }
        }
         myaddressesListViewAdapter = new AddressListAdapter(addressModelList);
        addressListRecyclerView.setAdapter(myaddressesListViewAdapter);
    }


    private AddressListAdapter myaddressesListViewAdapter;


    /**
     * Rows 0 to n-1 are addresses (type 1) and row n is an add-address footer (type 2). For
     * example, 3 addresses give getItemCount 4, and position 3 gets type 2.
     */
    private class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<AddressModel> addresses;

        public AddressListAdapter(List<AddressModel> addresses) {
            this.addresses = addresses;
        }

        private final int itemViewType = 1;

        // The extra row after the last address holds the add-address button
        @Override
        public int getItemViewType(int position) {
            if (position == addresses.size()) {
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Copies the given list so later changes to the caller's list do not change the rows, then
         * redraws every row.
         */
        public void setAddressList(List<AddressModel> addresses) {
            this.addresses = new ArrayList<>(addresses);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields zero rows, so the footer is hidden too. The empty case
            // relies on refreshAddressView's separate add button.
            if (addresses != null && addresses.size() > 0) {
                return addresses.size() + 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myaddresses_onpagecheckout_item, null);
                    return new AddressViewHolder(view);
                case 2:
                    View addView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_button_address_layout, null);
                    return new AddButtonViewHolder(addView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Type 1 binds an address row with its edit, remove and select handlers. Type 2 binds
            // the footer's add handler.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    try {
                        final AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
                        AddressModel address = addresses.get(position);
                        // Shows first and last name joined by a space. The rest of the text is
                        // built in bindAddress.
                        addressViewHolder.nameText.setText(address.getFirst_name() + " " + address.getLast_name());
                        bindAddress(addressViewHolder, position);
                        // A row counts as selected when its id equals the selected model's id. It
                        // gets the selected icon tinted with the toolbar colour, and all other
                        // rows get a bordered circle tinted with the grid background colour.
                        if (selectedAddressModel != null) {
                            if (selectedAddressModel.getId() != null && selectedAddressModel.getId().equals(address.getId())) {
                                addressViewHolder.selectedIcon.setImageResource(R.drawable.icon_address_selected);
                                addressViewHolder.selectedIcon.setColorFilter(ContextCompat.getColor(fragmentActivity, R.color.toolbar_background_color));
                            } else {
                                addressViewHolder.selectedIcon.setImageResource(R.drawable.circle_with_border_drawable);
                                addressViewHolder.selectedIcon.setColorFilter(ContextCompat.getColor(fragmentActivity, R.color.grid_background_color));
                            }
                        }
                        // Profile screens hide the selection icon because nothing is confirmed
                        // there, and the credit card page hides the remove action.
                        if (!TextUtils.isEmpty(source_screen)) {
                            switch (source_screen) {
                                case "user_profile_page_35":
                                    addressViewHolder.selectedIcon.setVisibility(View.GONE);
                                    break;
                                case "user_profile_page":
                                    addressViewHolder.selectedIcon.setVisibility(View.GONE);
                                    break;
                                case "checkout_credit_card_page":
                                    addressViewHolder.removeView.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        // Needs a connection. It closes this sheet and opens AddAddressFragment in
                        // edit mode with the row's address. Profile sources become their
                        // update_address variants, checkout_single_page also passes address_type,
                        // and checkout_credit_card_page passes itself.
                        addressViewHolder.editView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCheckNetworkStatus.isConnected()) {
                                    dismiss();
                                    AddAddressFragment newFragment = new AddAddressFragment();
                                    Bundle args = new Bundle();
                                    if (!TextUtils.isEmpty(guest_email)) {
                                        args.putString(getString(R.string.guest_email), guest_email);
                                    }
                                    if (add_email) {
                                        args.putBoolean("add_email", true);
                                    }
                                    if (!TextUtils.isEmpty(source_screen)) {
                                        switch (source_screen) {
                                            case "user_profile_page_35":
                                                args.putString("source_screen", "user_profile_page_update_address_35");
                                                break;
                                            case "user_profile_page":
                                                args.putString("source_screen", "user_profile_page_update_address");
                                                break;
                                            case "checkout_single_page":
                                                args.putString("source_screen", "checkout_single_page");
                                                if (!TextUtils.isEmpty(address_type)) {
                                                    args.putString("address_type", address_type);
                                                }
                                                break;
                                            case "checkout_credit_card_page":
                                                args.putString("source_screen", "checkout_credit_card_page");
                                                break;
                                        }
                                    }
                                    args.putString("TAG", getString(R.string.edit));
                                    // Reads the address at the position captured when this row was
                                    // bound.
                                    args.putParcelable(getString(R.string.address_model), addresses.get(position));
                                    newFragment.setArguments(args);
                                    newFragment.show(fragmentActivity.getSupportFragmentManager(), newFragment.getTag());
                                } else {
                                    myToast(getString(R.string.check_internet));
                                }
                            }
                        });
                        // Needs a connection, then asks for confirmation in removeItemDialogAPI
                        // before anything is deleted.
                        addressViewHolder.removeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCheckNetworkStatus.isConnected()) {
                                    removeItemDialogAPI(addresses.get(position));
                                } else {
                                    myToast(getString(R.string.check_internet));
                                }
                            }
                        });
                        // Tapping a row only moves the selection and redraws all rows. The host
                        // hears of the change only when confirm is pressed.
                        final AddressModel finalAddress = address;
                        addressViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    selectedAddressModel = finalAddress;
                                    notifyDataSetChanged();
                                } catch (Exception e) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    break;
                case 2:
                    // The footer opens AddAddressFragment with the same guest email, add_email and
                    // source mapping as edit, but without the TAG or address model that edit
                    // passes.
                    AddButtonViewHolder addAddressViewHolder = (AddButtonViewHolder) holder;
                    addAddressViewHolder.addAddressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCheckNetworkStatus.isConnected()) {
                                dismiss();
                                AddAddressFragment newFragment = new AddAddressFragment();
                                Bundle args = new Bundle();
                                if (!TextUtils.isEmpty(guest_email)) {
                                    args.putString(getString(R.string.guest_email), guest_email);
                                }
                                if (add_email) {
                                    args.putBoolean("add_email", true);
                                }
                                if (!TextUtils.isEmpty(source_screen)) {
                                    switch (source_screen) {
                                        case "user_profile_page_35":
                                            args.putString("source_screen", "user_profile_page_update_address_35");
                                            break;
                                        case "user_profile_page":
                                            args.putString("source_screen", "user_profile_page_update_address");
                                            break;
                                        case "checkout_single_page":
                                            args.putString("source_screen", "checkout_single_page");
                                            if (!TextUtils.isEmpty(address_type)) {
                                                args.putString("address_type", address_type);
                                            }

                                            break;
                                        case "checkout_credit_card_page":
                                            args.putString("source_screen", "checkout_credit_card_page");
                                            break;
                                    }
                                }

                                newFragment.setArguments(args);
                                newFragment.show(fragmentActivity.getSupportFragmentManager(), newFragment.getTag());
                            } else {
                                myToast(getString(R.string.check_internet));
                            }
                        }
                    });
                    break;
            }
        }

        /**
         * Joins the parts into a multi-line label. With company Unit B, address1 12 Main St, no
         * address2, city Pune, state MH, pincode 411001, country India and mobile 555-0100, the
         * result is "Unit B\n12 Main St, Pune, MH - 411001, India\n555-0100". Address1, city and
         * country are appended without an emptiness check.
         */
        private void bindAddress(AddressViewHolder holder, int position) {
            AddressModel address = addresses.get(position);
            String text = "";
            if (!TextUtils.isEmpty(address.getCompany())) {
                text += address.getCompany();
            }
            // A line break is added only when a company was written, so addresses without a
            // company start directly with address1.
            if (!TextUtils.isEmpty(text)) {
                text += "\n";
            }
            text += address.getAddress1();

            if (!TextUtils.isEmpty(address.getAddress2())) {
                text += ", " + address.getAddress2();
            }
            text += ", ";
            if (!TextUtils.isEmpty(address.getState())) {
                text += address.getCity() + ", " + address.getState();
            } else {
                text += address.getCity();
            }

            if (!TextUtils.isEmpty(address.getPincode())) {
                text += " - " + address.getPincode();
            }
            text += ", " + address.getCountry();
            if (!TextUtils.isEmpty(address.getMobile())) {
                text += "\n" + address.getMobile();
            }
            holder.addressText.setText(text);
        }

        /**
         * Item ids are row positions, so an address's id changes when rows above it are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the footer row whose container opens the add-address sheet.
         */
        public class AddButtonViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout addAddressView;

            public AddButtonViewHolder(View view) {
                super(view);
                addAddressView = view.findViewById(R.id.my_addresses_add_address_view);
            }
        }

        /**
         * Holds an address row: the tap area for selection, the edit and remove areas, the
         * selection icon and the two text fields.
         */
        public class AddressViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainView, editView, removeView;
            ImageView selectedIcon;
            TextView nameText, addressText;
            LinearLayout detailView;

            public AddressViewHolder(View view) {
                super(view);
                editView = view.findViewById(R.id.myaddresses_item_row_edit_view);
                removeView = view.findViewById(R.id.myaddresses_item_row_remove_view);
                mainView = view.findViewById(R.id.myaddresses_item_row_main_relative);
                detailView = view.findViewById(R.id.myaddresses_detail_view);
                nameText = view.findViewById(R.id.myaddresses_item_row_name);
                addressText = view.findViewById(R.id.myaddresses_item_row_address);
                selectedIcon = view.findViewById(R.id.myaddresses_item_row_address_selected);
            }
        }
    }


    /**
     * Asks for confirmation, then deletes the address. Signed-in customers use
     * AddressRemoteSaveTask with the delete action, and guests use AddressLocalSaveTask with
     * delete, followed by a fresh list call for the guest email.
     */
    private void removeItemDialogAPI(final AddressModel addressdata) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragmentActivity);
        builder.setMessage(R.string.should_remove_address)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (TextUtils.isEmpty(guest_email)) {
                            AddressRemoteSaveTask deleteDB = new AddressRemoteSaveTask(-1, null, fragmentActivity.getApplicationContext(), addressdata, getString(R.string.delete), new TaskListener() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    // When the address passed in as preselected is deleted, back
                                    // and outside taps can no longer close the sheet.
                                    if (!TextUtils.isEmpty(defaultSelectedAddressId) && defaultSelectedAddressId.equals(addressdata.getId())) {
                                        setCancelable(false);
                                    }

                                    // Reads the stored list again after the delete, treating null
                                    // as an empty list so the adapter and size check below have a
                                    // list to work on.
                                    List<AddressModel> addressListefromDB = AppDataHandler.getInstance(fragmentActivity).getAddressList();
                                    if (addressListefromDB == null) {
                                        addressListefromDB = new ArrayList<>();
                                    }
                                    myaddressesListViewAdapter.setAddressList(addressListefromDB);
                                    // Deleting the last address closes the sheet and tells the
                                    // host. checkout_single_page sends address_type with an empty
                                    // AddressModel, user_profile_page_35 sends its own key with
                                    // null, and other sources send
                                    // address_shipping_page_update_address with null. For
                                    // user_profile_page the host receives two calls: first
                                    // user_profile_page, then
                                    // address_shipping_page_update_address.
                                    if (addressListefromDB.size() == 0) {
                                        dismiss();
                                        if (!TextUtils.isEmpty(source_screen) && source_screen.equals("user_profile_page")) {
                                            dialogFragmentCommunication.onDismiss("user_profile_page", null);
                                        }

                                        if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_single_page")) {
                                            dialogFragmentCommunication.onDismiss(address_type, new AddressModel());
                                        } else {
                                            if (!TextUtils.isEmpty(source_screen) && source_screen.equals("user_profile_page_35")) {
                                                dialogFragmentCommunication.onDismiss("user_profile_page_35", null);
                                            } else {
                                                dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", null);
                                            }
                                        }

                                    } else {
                                        // The selection moves to the first remaining address so
                                        // confirm never points at the deleted one.
                                        selectedAddressModel = addressListefromDB.get(0);
                                        myaddressesListViewAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                    if (response != null) {
                                        String error = response.toString();
                                        if (!TextUtils.isEmpty(error)) {
                                            myToast(error);
                                        }
                                    }
                                }
                            });
                            deleteDB.execute();
                        } else {
                            // A guest delete works only on the local store. Its success handler
                            // runs a second list task for the guest email to rebuild the rows.
                            AddressLocalSaveTask deleteDB = new AddressLocalSaveTask(-1, null, fragmentActivity.getApplicationContext(), addressdata, getString(R.string.delete), new TaskListener() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    AddressModel address = new AddressModel();
                                    address.setEmail(guest_email);
                                    AddressLocalSaveTask addressLocalSaveTask = new AddressLocalSaveTask(-1, null, fragmentActivity.getApplicationContext(), address, getString(R.string.list), new TaskListener() {
                                        @Override
                                        public void onTaskCompleted(Object saved) {
                                            if (saved != null) {
                                                guestAddressModelArrayList = (ArrayList<AddressModel>) saved;
                                                if (guestAddressModelArrayList != null && guestAddressModelArrayList.size() > 0) {
                                                    // Same rule as the signed-in path: deleting the
                                                    // preselected address makes the sheet
                                                    // non-cancelable.
                                                    if (!TextUtils.isEmpty(defaultSelectedAddressId) && defaultSelectedAddressId.equals(addressdata.getId())) {
                                                        setCancelable(false);
                                                    }
                                                    selectedAddressModel = guestAddressModelArrayList.get(0);
                                                    // Binds a new adapter over the reloaded guest list
                                                    // instead of updating the old one, with the first
                                                    // entry selected.
                                                    myaddressesListViewAdapter = new AddressListAdapter(guestAddressModelArrayList);
                                                    addressListRecyclerView.setAdapter(myaddressesListViewAdapter);

                                                    addressListRecyclerView.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                } else {
                                                    // When the guest list is empty after the delete,
                                                    // checkout_single_page with an address_type sends
                                                    // that type with an empty AddressModel.
                                                    // checkout_single_page without a type sends nothing,
                                                    // and any other source sends
                                                    // address_shipping_page_update_address with null.
                                                    // The sheet is dismissed in each case.
                                                    if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_single_page")) {
                                                        if (!TextUtils.isEmpty(address_type)) {
                                                            if (address_type.equalsIgnoreCase("shipping_address")) {
                                                                dialogFragmentCommunication.onDismiss(address_type, new AddressModel());
                                                            } else {
                                                                dialogFragmentCommunication.onDismiss(address_type, new AddressModel());
                                                            }
                                                        }
                                                    } else {
                                                        dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", null);
                                                    }
                                                    dismiss();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object errorMessage) {

                                        }
                                    });
                                    addressLocalSaveTask.execute();
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                    // Only errors whose text contains the access-denied tag are
                                    // handled here. They send logout_broadcast and show a
                                    // session-expired dialog that cannot be cancelled, and its OK
                                    // logs a breadcrumb and closes both dialogs. Other error texts
                                    // produce no message on this path.
                                    if (response != null) {
                                        String error = response.toString();
                                        if (!TextUtils.isEmpty(error)) {
                                            if (error.contains(getString(R.string.tag_access_denied))) {
                                                Intent intent = new Intent("logout_broadcast");
                                                fragmentActivity.sendBroadcast(intent);
                                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragmentActivity);
                                                builder.setMessage(getString(R.string.session_expire));
                                                builder.setCancelable(false);
                                                builder.setPositiveButton(getString(R.string.Ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                CrashReporter.logMessage("Base-logout-setOnClickListener");
                                                                dismiss();
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                android.app.AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        }


                                    }
                                }
                            });
                            deleteDB.execute();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }

    /**
     * Opens AddAddressFragment in add mode. An empty source_screen is sent as
     * user_profile_page_35, checkout_single_page passes through with any address_type, and other
     * sources send no source_screen. Unlike the row and footer handlers, this path does not
     * forward guest_email.
     */
    public void openAddaddress() {
        AddAddressFragment newFragment = new AddAddressFragment();
        Bundle args = new Bundle();
        if (add_email) {
            args.putBoolean("add_email", true);
        }
        if (TextUtils.isEmpty(source_screen)) {
            args.putString("source_screen", "user_profile_page_35");
        } else {
            if (source_screen.equalsIgnoreCase("checkout_single_page")) {
                args.putString("source_screen", "checkout_single_page");
                if (!TextUtils.isEmpty(address_type)) {
                    args.putString("address_type", address_type);
                }
            }
        }
        args.putString("TAG", getString(R.string.add));
        newFragment.setArguments(args);
        newFragment.show(fragmentActivity.getSupportFragmentManager(), newFragment.getTag());
    }

    /**
     * Empty state: hides the list and confirm, and shows the no-address message with the
     * standalone add button.
     */
    public void refreshAddressView() {
        addressListRecyclerView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        btn_addNewAddress.setVisibility(View.VISIBLE);
        no_address_message.setVisibility(View.VISIBLE);
    }
}
