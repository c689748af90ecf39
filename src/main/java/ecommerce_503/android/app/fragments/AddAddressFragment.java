/*
 * Shows a bottom-sheet form for adding or editing a postal address, built from a JSON form
 * description kept in encrypted preferences. onCreateView reads the launch arguments and, when the
 * form has a country drop-down, first loads the country list; initForm then turns each JSON field
 * into a FormModel in formModelArrayList and a matching view in viewLinearLayout, and the view
 * listeners write user input back into those models. On submit, optional server-side validation
 * runs, then checkEditAddress checks required and formatted fields, and validateInputData gathers
 * the values into an AddressModel. That model is saved locally when a guest email is known and
 * remotely otherwise, and the result goes to the host activity's DismissListener before the sheet
 * closes. A place picked from the address autocomplete is fetched through the Places client and
 * spread over the country, address2, zip, state and city fields.
 */
package ecommerce_503.android.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.JsonPostClient;
import ecommerce.privaza.shopify.network.AddressLocalSaveTask;
import ecommerce.privaza.shopify.network.AddressRemoteSaveTask;
import ecommerce.privaza.shopify.network.CountryLoader;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.adapters.AddressSuggestionAdapter;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ShopHelper;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;

/**
 * Field models and field views are paired in two ways: the view carries its FormModel as its tag,
 * and several lookups such as checkEditAddress and the country spinner listener use the model's
 * index in formModelArrayList as the child index in viewLinearLayout. Those index lookups only
 * reach the right view while every model up to that position has had a view added in the same
 * order, so keep the two in step when adding field types.
 */
public class AddAddressFragment extends PlobalBaseBottomSheetDialogFragment {
    /**
     * Prefix put in front of the breadcrumb messages sent to CrashReporter, so the steps of this
     * screen can be told apart in crash logs.
     */
    private String TAG = "AdLPg-";
    /**
     * selectedAddressLocal is the address passed in for editing. Its values prefill the text
     * fields, and on save it is updated in place rather than replaced. When both references are
     * set, the prefill code reads selectedAddressLocal first.
     */
    private AddressModel selectedAddressLocal, selectedAddressBuy;
    /**
     * The host activity, cast to DismissListener. It receives the saved address, or a cancel
     * notice, together with a string key that tells it which screen state to refresh. A host that
     * does not implement the interface makes the cast in onCreateView throw.
     */
    private DismissListener dialogFragmentCommunication;

    /**
     * One FormModel per form field, in the order the fields were parsed. Each holds the current
     * value, the required flag and the type. The text watchers and spinner listeners update the
     * values, and the validators and the save step read them. initForm clears and refills the
     * list.
     */
    private ArrayList<FormModel> formModelArrayList;
    private TextView mAdd_address_title_textView;
    /**
     * countries_list is filled by CountryLoader and can be reordered by
     * populateSpinnerViewForCountry. states_list holds the provinces of the currently selected
     * country, with the state field's label inserted at index 0 as a placeholder entry. An empty
     * states_list makes the state field a free-text field.
     */
    ArrayList<CountryModel> countries_list, states_list;
    private LinearLayout viewLinearLayout;
    private TextView btn_submit;
    private DotProgressBar btn_progressBar;
    /**
     * guest_email starts as the launch value and is overwritten with the email field's value on
     * submit. original_guest_email keeps the launch value, so sendAddressRequestLocally can tell
     * whether the owner email was changed.
     */
    private String guest_email, original_guest_email, source_screen, address_type;
    private DotProgressBar view_transtarent;
    /**
     * stateRefreshed is set when the state field has just been swapped for a text view. The next
     * focus loss of an edit text then skips one remote validation call and clears the flag.
     * add_email decides whether a synthetic email field is put in front of the form.
     */
    private boolean isEditAddressScreen, stateRefreshed, add_email;
    private LayoutInflater inflater;
    private ShopHelper mainUtility;
    /**
     * The form_validation object, kept only when its enabled flag is true. It supplies the url and
     * headers used by validateThroughAPI. While it is null, no remote validation happens at all.
     */
    private JSONObject formValidation;
    private FormModel formModel_email;
    /**
     * Counts country spinner selections. The Spinner reports its initial selection as the first
     * one, so focus is moved to the next field only from the second selection onward, that is,
     * after a real user choice.
     */
    private int countNextViewFocus = 0;
    /**
     * The adapter and the client are created in getAutoCompleteTextView, and only when the Places
     * SDK is initialized. The click listener and emptyfield use them.
     */
    private AddressSuggestionAdapter addressAutoCompleteAdapter;
    private PlacesClient placesClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is kept because the field builders run later, some from asynchronous
        // callbacks such as the country load and the spinner listeners, and they inflate views
        // with it.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_add_address, container, false);
        // fragmentActivity comes from the base class. All result and cancel notifications from
        // this sheet go through this listener.
        this.dialogFragmentCommunication = (DismissListener) fragmentActivity;
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // expand the bottom sheet once it is shown
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                BottomSheetBehavior behavior = BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mainUtility = ShopHelper.getInstance();

        mAdd_address_title_textView = view.findViewById(R.id.add_address_title_textView);

        // Reads the launch arguments: the guest email, whether to add an email field, edit mode
        // with the address to edit, the calling screen, and the address type. Each key is
        // optional; a missing key leaves the field at its default (null or false).
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(getString(R.string.guest_email))) {
                guest_email = bundle.getString(getString(R.string.guest_email));
                original_guest_email = guest_email;
            }
            if (bundle.containsKey("add_email")) {
                add_email = bundle.getBoolean("add_email");
                if (add_email) {
                    formModel_email = getGuestEmail();
                }
            }
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                // Edit mode is entered only when TAG matches the edit string, compared without
                // regard to case. The address under the address_model key then prefills the fields
                // and is updated on save.
                if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.edit))) {
                    selectedAddressLocal = bundle.getParcelable(getString(R.string.address_model));
                    isEditAddressScreen = true;
                    mAdd_address_title_textView.setText(R.string.title_edit_address);
                }
            }
            if (bundle.containsKey("source_screen")) {
                source_screen = bundle.getString("source_screen");
            }
            if (bundle.containsKey("address_type")) {
                address_type = bundle.getString("address_type");
            }
            // This check comes after add_email is read, so a billing address never gets the extra
            // email field even when add_email was passed as true. formModel_email may still have
            // been built, but initForm tests add_email before using it.
            if (!TextUtils.isEmpty(address_type) && address_type.equals("billing_address")) {
                add_email = false;
            }
        }

        formModelArrayList = new ArrayList<FormModel>();
        countries_list = new ArrayList<CountryModel>();
        states_list = new ArrayList<CountryModel>();

        viewLinearLayout = view.findViewById(R.id.layout_editaddress_details);
        btn_submit = view.findViewById(R.id.editaddressactivity_submit_button);
        btn_progressBar = view.findViewById(R.id.editaddressactivity_submit_button_progressBar);
        view_transtarent = view.findViewById(R.id.add_address_progressbar);
        // The form description and its optional validation settings are stored as one JSON object
        // under the user-address key. If the stored text cannot be parsed, or has no form array,
        // the catch at the end of this block swallows the error and no fields are built.
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
        String userAddressJson = encryptedPrefs.getString(getString(R.string.tag_user_addresses), "");
        try {
            JSONObject userAddressJsonObj = new JSONObject(userAddressJson);
            // A form_validation object that lacks a boolean enabled flag throws here. Because this
            // check shares the try block with the rest of the setup, that also leaves the form
            // unbuilt.
            if (!userAddressJsonObj.isNull("form_validation")) {
                JSONObject fvalid = userAddressJsonObj.getJSONObject("form_validation");
                if (fvalid.getBoolean("enabled")) {
                    this.formValidation = fvalid;
                }
            }
            final JSONArray formFields = userAddressJsonObj.getJSONArray("form");

            // The country list is fetched only when a field with id country is a drop-down. Every
            // other form is built at once, without waiting.
            if (isCountryDropDown(formFields)) {
                // When offline, initForm still runs, but with an empty country list.
                // getSpinnerView then falls back to a plain text field for the country.
                if (mCheckNetworkStatus.isConnected()) {
                    view_transtarent.setVisibility(View.VISIBLE);
                    Bundle countryLoaderParams = new Bundle();// for countryloader
                    CountryLoader countryLoader = new CountryLoader(fragmentActivity.getApplicationContext(), countryLoaderParams);
                    // The load runs on an io thread and the results come back on the main thread,
                    // because initForm touches views. initForm is called from onNext with the
                    // result and from onError with whatever countries_list holds, so a failed load
                    // still shows the form.
                    countryLoader.fetchCountries().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Object>() {
                        @Override
                        public void onNext(Object data) {
                            // A null result keeps the empty list created above, which makes the
                            // country field a text field.
                            ArrayList<CountryModel> cl = (ArrayList<CountryModel>) data;
                            handleCountries(cl);
                        }

                        void handleCountries(ArrayList<CountryModel> clist) {
                            view_transtarent.setVisibility(View.GONE);
                            if (clist != null) {
                                countries_list = clist;
                            }
                            initForm(formFields);
                        }

                        @Override
                        public void onError(Throwable e) {
                            initForm(formFields);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } else {
                    myToast(getString(R.string.check_internet));
                    initForm(formFields);
                }

            } else {
                initForm(formFields);
            }
        } catch (Exception e) {
        }

        // With remote validation enabled, the local checks in checkEditAddress run only after the
        // server reports no message for the whole form. onTaskFailed means a message dialog has
        // already been shown, so submission stops there.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formValidation != null) {
                    validateThroughAPI(-1, null, new TaskListener() {
                        @Override
                        public void onTaskCompleted(Object data) {
                            if (formModelArrayList != null && formModelArrayList.size() > 0) {
                                checkEditAddress();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object message) {
                            //DO NOT TRIGGER  AFTER VALIDATION FAILED
                        }
                    });
                } else {
                    if (formModelArrayList != null && formModelArrayList.size() > 0) {
                        checkEditAddress();
                    }
                }
            }
        });
        // Records an analytics event for opening the address screen. It runs each time the view is
        // created.
        plobalFunctions.sendAnalyticsEvent(getString(R.string.tag_analytics_address), getActivity());
        return view;
    }

    /**
     * Cancelling tells the host to go back to its address list, except when the sheet was opened
     * from the checkout shipping page. The single space is passed as the payload in place of an
     * address.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (TextUtils.isEmpty(source_screen) || !source_screen.equals("checkout_shipping_page")) {
            dialogFragmentCommunication.onDismiss("address_shipping_page_display_addresses", " ");
        }

    }

    /**
     * Scans the fields in order and returns true at the first one whose id is country and whose
     * input_type is drop_down, both compared without case. A field missing either key throws,
     * which ends the scan early and returns false. For example, fields [first_name text, country
     * drop_down] give true, and [country text] gives false.
     */
    private boolean isCountryDropDown(JSONArray formFields) {
        try {
            for (int i = 0; i < formFields.length(); i++) {
                JSONObject field = formFields.getJSONObject(i);
                String input_type = field.getString("input_type");
                String id = field.getString("id");
                if (id.equalsIgnoreCase("country") && input_type.equalsIgnoreCase("drop_down")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rebuilds the whole form from the JSON array. It clears the models and removes the views
     * first, so calling it again does not duplicate fields. It also hides the loading overlay that
     * onCreateView may have shown.
     */
    private void initForm(JSONArray formFields) {
        CrashReporter.logMessage(TAG + "initForm");
        view_transtarent.setVisibility(View.GONE);
        formModelArrayList.clear();
        viewLinearLayout.setVisibility(View.VISIBLE);
        viewLinearLayout.removeAllViews();

        // The email field is put first by copying the fields into a new array behind it. Every
        // field's index therefore moves up by one, and the model index stays equal to the loop
        // index used below.
        if (add_email && formModel_email != null) {
            try {
                JSONArray formArray = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("label", formModel_email.getLabel());
                obj.put("input_type", formModel_email.getInput_type());
                obj.put("required", formModel_email.isRequired());
                obj.put("id", formModel_email.getId());
                // Only an edited address gets the guest email as the default value. A new address
                // starts with an empty email field.
                if (isEditAddressScreen) {
                    obj.put("default_values", guest_email);//prefill the email field with the guest email
                }
                formArray.put(obj);
                for (int i = 0; i < formFields.length(); i++) {
                    formArray.put(formFields.getJSONObject(i));
                }
                formFields = formArray;
            } catch (Exception e) {
            }
        }

        // A field missing input_type or label throws before its model is added, so the catch skips
        // it entirely. The builders below look the model up by the loop index, so they rely on
        // every earlier field having added its model.
        for (int i = 0; i < formFields.length(); i++) {
            try {
                FormModel formModel = new FormModel();
                View fieldView = null;
                JSONObject fieldDetails = formFields.getJSONObject(i);
                String input_type = fieldDetails.getString("input_type");
                String label = fieldDetails.getString("label");
                if (fieldDetails.has("required"))
                    formModel.setRequired(fieldDetails.getBoolean("required"));
                if (fieldDetails.has("id"))
                    formModel.setId(fieldDetails.getString("id"));
                if (fieldDetails.has("min")) {
                    formModel.setMinimum_range(fieldDetails.getString("min"));
                }
                if (fieldDetails.has("max")) {
                    formModel.setMaximum_range(fieldDetails.getString("max"));
                }
                if (fieldDetails.has("dependent_on")) {
                    formModel.setDependent_on(fieldDetails.getString("dependent_on"));
                }
                // isNull is true both for an absent key and for a JSON null, so a null key or null
                // default_values leaves the model unset rather than storing the text "null".
                if (!fieldDetails.isNull("key")) {
                    formModel.setKey(fieldDetails.getString("key"));
                }
                if (fieldDetails.has("editable_while_address_modification")) {
                    formModel.setEditable_while_address_modification(fieldDetails.getBoolean("editable_while_address_modification"));
                }
                if (!fieldDetails.isNull("default_values")) {
                    formModel.setDefault_values(fieldDetails.getString("default_values"));
                }
                formModel.setLabel(label);
                formModel.setInput_type(input_type);
                // The model is added before its view is built because each builder reads it back
                // from formModelArrayList by index.
                formModelArrayList.add(formModel);//add to array
                switch (input_type) {
                    // A text field whose autocomplete key holds any non-empty value becomes an
                    // address autocomplete view. An absent, null or empty autocomplete gives a
                    // plain edit text. For example, "autocomplete":"address" selects the
                    // autocomplete view, and "autocomplete":"" selects the plain one.
                    case "text": {
                        String ele = fieldDetails.optString("autocomplete");
                        if (!fieldDetails.isNull("autocomplete") && !TextUtils.isEmpty(ele)) {
                            ele = "autocomplete";
                        } else {
                            ele = "EditTextView";
                        }
                        if (ele.equals("EditTextView")) {
                            fieldView = getEditTextView(i);
                        } else if (ele.equals("autocomplete")) {
                            fieldView = getAutoCompleteTextView(i);
                        }
                    }
                    break;
                    case "midtext": {
                        fieldView = getMidTextView(i);
                    }
                    break;
                    // A drop-down without an id gets no view. getSpinnerView only handles the ids
                    // country and state and returns null for any other id.
                    case "drop_down": {
                        if (fieldDetails.has("id")) {
                            String dropDownValue = fieldDetails.getString("id");
                            fieldView = getSpinnerView(i, dropDownValue);
                        }

                    }
                    break;
                    // These types share the plain edit text. getEditTextView sets the keyboard and
                    // masking from the model's input type.
                    case "email":
                    case "password":
                    case "confirm_password":
                    case "mobile_no":
                    case "number": {
                        fieldView = getEditTextView(i);

                    }
                    break;

                }
                // The tag links the view back to its model. emptyfield and
                // invalidateGoogleAutoCompleteAddress find fields by reading the model's id from
                // this tag. An input type not handled by the switch leaves fieldView null, so its
                // model stays in the list without a view.
                if (fieldView != null) {
                    fieldView.setTag(formModel);
                    if (!input_type.equals("time")) {
                        viewLinearLayout.addView(fieldView);
                    }
                }

            } catch (Exception e) {
            }
        }
    }




    /**
     * In edit mode, a field that may not be changed while editing falls back to a prefilled plain
     * edit text. Otherwise an AutoCompleteTextView is inflated. The suggestions and the text
     * watcher that records the value are attached only when the Places SDK is initialized.
     */
    private View getAutoCompleteTextView(int elementsPosition) {
        View fieldView = null;
        boolean isFirst = true;
        final FormModel formModel = formModelArrayList.get(elementsPosition);
        if (!formModel.isEditable_while_address_modification() && isEditAddressScreen) {
            fieldView = getEditTextView(elementsPosition);
            isFirst = false;
        }
        if (isFirst) {
            fieldView = inflater.inflate(R.layout.ui_autocomplete, null);
            AutoCompleteTextView autoCompleteTextView = fieldView.findViewById(R.id.ui_autocomplete);
            autoCompleteTextView.setHint(formModel.getLabel());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            fieldView.setLayoutParams(params);
            if (!Places.isInitialized() && !TextUtils.isEmpty("")) {
                Places.initialize(getContext(), "");
            }
            // A threshold of 1 starts asking for suggestions after the first typed character. The
            // adapter receives the country list, and the click listener resolves the chosen
            // suggestion into a place.
            if (Places.isInitialized()) {
                // Create a new Places client instance.
                placesClient = Places.createClient(fragmentActivity);
                autoCompleteTextView.setThreshold(1);
                autoCompleteTextView.setOnItemClickListener(autocompleteClickListener);
                addressAutoCompleteAdapter = new AddressSuggestionAdapter(fragmentActivity, placesClient, countries_list);
                autoCompleteTextView.setAdapter(addressAutoCompleteAdapter);
                autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence text, int i, int i2, int i3) {
                        //setValue
                        formModel.setValue(text.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
        return fieldView;
    }


    /**
     * Builds the country or state field. It uses a spinner when there is a non-empty list to
     * choose from, and a text field when the list is empty or when edit mode forbids changing the
     * field. Any other drop-down id returns null.
     */
    private View getSpinnerView(final int elementsPosition, String dropdownType) {
        View fieldView = null;
        boolean isFirst = true;
        try {
            if (dropdownType.equalsIgnoreCase("country")) {
                if (isEditAddressScreen && !formModelArrayList.get(elementsPosition).isEditable_while_address_modification()) {
                    fieldView = getEditTextView(elementsPosition);
                    isFirst = false;
                }
                if (isFirst) {
                    // countries_list is empty when the load failed or the device was offline, so
                    // the user then types the country.
                    if (countries_list != null && countries_list.size() > 0) {
                        fieldView = populateSpinnerViewForCountry(elementsPosition, countries_list);
                    } else {
                        fieldView = getEditTextView(elementsPosition);
                    }
                }
            } else if (dropdownType.equalsIgnoreCase("state")) {
                // A locked state field in edit mode is made optional, so checkEditAddress does not
                // demand a value the user cannot change.
                if (isEditAddressScreen && !formModelArrayList.get(elementsPosition).isEditable_while_address_modification()) {
                    formModelArrayList.get(elementsPosition).setRequired(false);
                    fieldView = getEditTextView(elementsPosition);
                    isFirst = false;
                }
                if (isFirst) {
                    // states_list is usually filled by the country builder. If the country field
                    // comes before the state field, the state starts as a spinner. If the state
                    // comes first, it starts as text, and the country listener later swaps it for
                    // a spinner.
                    if (states_list != null && states_list.size() > 0) {
                        fieldView = populateSpinnerViewForStates(elementsPosition, states_list);
                    } else {
                        fieldView = getEditTextView(elementsPosition);
                    }
                }
            }
            return fieldView;
        } catch (Exception e) {
            // On any error, the view built so far is returned, which may be null. initForm then
            // adds nothing for this field.
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return fieldView;
    }

    /**
     * Checks the fields in form order and stops at the first problem. The material types show an
     * inline error on their TextInputLayout and set fieldValidation to false, so no dialog
     * follows. The other types put a message in errorMsg, which is shown as a dialog. When no
     * field fails, validateInputData builds and saves the address.
     */
    private void checkEditAddress() {
        try {
            CrashReporter.logMessage(TAG + "checkEditAddress");
            String errorMsg = "";
            boolean doPostProcess = true;
            boolean fieldValidation = true;
            for (int i = 0; i < formModelArrayList.size(); i++) {
                String fieldValue = formModelArrayList.get(i).getValue();
                // The trimmed value is written back into the model, so the emptiness tests below
                // and the later save step all see it without surrounding spaces.
                if (fieldValue != null) {
                    formModelArrayList.get(i).setValue(fieldValue.trim());
                }

                // errorMsg is reset to the please-enter prompt for each field, so the dialog only
                // describes the field that stopped the loop.
                errorMsg = getString(R.string.please_enter);
                // set when checking has to stop at this field
                boolean stopValidation = false;
                if (formModelArrayList.get(i).isRequired() && TextUtils.isEmpty(formModelArrayList.get(i).getValue())) {
                    if (formModelArrayList.get(i).getInput_type().equals("material_name")) {
                        TextInputLayout f_name_edittext = viewLinearLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        f_name_edittext.setError(getString(R.string.please_enter_firstname));
                        f_name_edittext.setErrorEnabled(true);
                        doPostProcess = false;
                        fieldValidation = false;
                        break;
                    } else if (formModelArrayList.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout l_name_edittext = viewLinearLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        l_name_edittext.setError(getString(R.string.please_enter_lastname));
                        l_name_edittext.setErrorEnabled(true);
                        doPostProcess = false;
                        fieldValidation = false;
                        break;
                    } else if (formModelArrayList.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout email_editText = viewLinearLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        email_editText.setError(getString(R.string.please_enter_email));
                        email_editText.setErrorEnabled(true);
                        doPostProcess = false;
                        fieldValidation = false;
                        break;
                    } else {
                        doPostProcess = false;
                        // The label is shown without its asterisk and in lower case. For example,
                        // a required empty field labelled "City*" gives the prompt string followed
                        // by " city".
                        errorMsg = errorMsg + " " + formModelArrayList.get(i).getLabel().replace("*", "").toLowerCase();
                        break;
                    }
                } else if (formModelArrayList.get(i).isRequired() && !TextUtils.isEmpty(formModelArrayList.get(i).getValue())) {
                    switch (formModelArrayList.get(i).getInput_type()) {
                        case "material_name":
                            TextInputLayout f_name_edittext = viewLinearLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            String name = formModelArrayList.get(i).getValue();
                            if (TextUtils.isEmpty(name)) {
                                f_name_edittext.setError(getString(R.string.please_enter_valid_name));
                                f_name_edittext.setErrorEnabled(true);
                                doPostProcess = false;
                                fieldValidation = false;
                                stopValidation = true;
                            } else {
                                f_name_edittext.setErrorEnabled(false);
                            }
                            break;
                        case "material_last_name":
                            TextInputLayout l_name_edittext = viewLinearLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            String lname = formModelArrayList.get(i).getValue();
                            if (TextUtils.isEmpty(lname)) {
                                l_name_edittext.setError(getString(R.string.please_enter_valid_lastname));
                                l_name_edittext.setErrorEnabled(true);
                                doPostProcess = false;
                                fieldValidation = false;
                                stopValidation = true;
                            } else {
                                l_name_edittext.setErrorEnabled(false);
                            }
                            break;
                        case "mobile_no":
                            String phone = formModelArrayList.get(i).getValue();
                            if (TextUtils.isEmpty(phone)) {
                            } else if (!plobalFunctions.isValidMobileNumber(phone)) {
                                errorMsg = getString(R.string.please_enter_valid_mobile_no);
                                doPostProcess = false;
                                stopValidation = true;
                            }
                            break;
                        case "material_email":
                            TextInputLayout email_editText = viewLinearLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            String email = formModelArrayList.get(i).getValue();
                            if (!TextUtils.isEmpty(email) && !android.util.Patterns.EMAIL_ADDRESS.matcher(email)
                                    .matches()) {
                                email_editText.setError(getString(R.string.please_enter_valid_email));
                                email_editText.setErrorEnabled(true);
                                doPostProcess = false;
                                fieldValidation = false;
                                stopValidation = true;
                            } else {
                                email_editText.setErrorEnabled(false);
                            }
                            break;
                        case "email":
                            String value = formModelArrayList.get(i).getValue();
                            if (TextUtils.isEmpty(value)) {
                            } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(formModelArrayList.get(i).getValue()).matches()) {
                                errorMsg = getString(R.string.please_enter_valid_email);
                                doPostProcess = false;
                                stopValidation = true;
                            }
                            break;
                    }
                    // A format failure ends the loop here, leaving errorMsg set to that field's
                    // message for the dialog below.
                    if (stopValidation) {
                        break;
                    }
                } else {
                    // optional fields are validated only when a value has been entered
                    String value = null;
                    // For optional fields, only the phone and email formats are checked, and only
                    // when something was entered. An empty optional field passes.
                    switch (formModelArrayList.get(i).getInput_type()) {
                        case "mobile_no":
                            value = formModelArrayList.get(i).getValue();
                            if (!TextUtils.isEmpty(value) && formModelArrayList.get(i).getValue().length() > 0 && !plobalFunctions.isValidMobileNumber(value)) {
                                errorMsg = getString(R.string.please_enter_valid_mobile_no);
                                doPostProcess = false;
                                stopValidation = true;
                            }
                            break;
                        case "email":
                            value = formModelArrayList.get(i).getValue();
                            if (!TextUtils.isEmpty(value) && !android.util.Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                                errorMsg = getString(R.string.please_enter_valid_email);
                                doPostProcess = false;
                                stopValidation = true;
                            }
                            break;
                    }
                    if (stopValidation) {
                        break;
                    }
                }

            }
            // When every field passes, the save begins. Otherwise the dialog is shown only when
            // the failure did not already show an inline error.
            if (doPostProcess) {
                validateInputData();
            } else {
                if (fieldValidation) {
                    myToast(errorMsg);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds the country spinner. First it moves the countries named in default_values to the
     * front, in the order they are listed. For example, "Canada,India" with [Australia, Canada,
     * India, Japan] removes Canada and then India and inserts them at the front, giving [Canada,
     * India, Australia, Japan]. Names are compared without case but are not trimmed, so "Canada,
     * India" does not match India. The passed list is countries_list itself, so the new order
     * lasts.
     */
    private View populateSpinnerViewForCountry(final int elementsPosition, final ArrayList<CountryModel> countriesList) {
        View fieldView = null;
        try {
            final FormModel formModel = formModelArrayList.get(elementsPosition);
            String def_values = formModel.getDefault_values();
            if (!TextUtils.isEmpty(def_values)) {

                String[] default_array = def_values.split(",");
                ArrayList<CountryModel> def_data = new ArrayList<>();
                for (int i = 0; i < default_array.length; i++) {
                    for (int j = 0; j < countriesList.size(); j++) {
                        CountryModel m = countriesList.get(j);
                        if (m.getName().equalsIgnoreCase(default_array[i])) {
                            def_data.add(m);
                            countriesList.remove(j);
                            break;
                        }
                    }
                }
                countriesList.addAll(0, def_data);
            }
            fieldView = inflater.inflate(R.layout.ui_spinner, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            fieldView.setLayoutParams(params);

            final Spinner spinner = fieldView.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);


            // The names are copied after the reordering, so a spinner position is also the index
            // into countriesList. The selection listener and invalidateGoogleAutoCompleteAddress
            // rely on this.
            ArrayList<String> clist = new ArrayList<>();
            for (int i = 0; i < countriesList.size(); i++) {
                clist.add(countriesList.get(i).getName());
            }
            ArrayAdapter loadersAdapter = new ArrayAdapter(fragmentActivity, R.layout.ui_spinner_textview, clist);
            spinner.setAdapter(loadersAdapter);

            // Besides user choices, this also runs for the spinner's initial selection and for
            // each setSelection call. It records the country, validates it remotely when enabled,
            // and rebuilds the state field to match the chosen country.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        countNextViewFocus++;
                        CountryModel cmodel = countriesList.get(position);
                        formModelArrayList.get(elementsPosition).setValue(cmodel.getName());
                        if (formValidation != null) {
                            validateThroughAPI(elementsPosition, formModel, null);
                        }
                        // The provinces list belongs to the chosen CountryModel, so the
                        // placeholder inserted here stays in it. The check on the first entry
                        // stops a second placeholder from being added when the same country is
                        // chosen again.
                        states_list = cmodel.getProvinces();
                        if (states_list != null && states_list.size() > 0) {
                            for (int i = 0; i < formModelArrayList.size(); i++) {
                                String id1 = formModelArrayList.get(i).getId();
                                if (id1.equalsIgnoreCase("state")) {
                                    FormModel formModelState = formModelArrayList.get(i);
                                    CountryModel addDefaultState = new CountryModel();
                                    addDefaultState.setName(formModelState.getLabel());
                                    if (!states_list.get(0).getName().equalsIgnoreCase(formModelArrayList.get(i).getLabel())) {
                                        states_list.add(0, addDefaultState);
                                    }
                                    // A country with provinces makes the state required. Position
                                    // 0 of the state spinner is the placeholder, which records an
                                    // empty value, so the user has to pick a real state.
                                    formModelState.setRequired(true);
                                    // The old state view is removed at the model's index and the
                                    // new one added at the same index. The new view gets the same
                                    // model as its tag, so the tag-based lookups still find it.
                                    viewLinearLayout.removeViewAt(i);
                                    View stateView = getSpinnerView(i, "state");
                                    stateView.setTag(formModelState);
                                    viewLinearLayout.addView(stateView, i);
                                    if (countNextViewFocus > 1) {
                                        viewLinearLayout.getChildAt(elementsPosition + 1).requestFocus();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // A country without provinces turns the state into an optional,
                            // cleared text field. stateRefreshed is set so that the focus change
                            // caused by swapping the view skips one remote validation.
                            for (int i = 0; i < formModelArrayList.size(); i++) {
                                String id1 = formModelArrayList.get(i).getId();
                                if (id1.equalsIgnoreCase("state")) {
                                    formModelArrayList.get(i).setValue("");
                                    formModelArrayList.get(i).setRequired(false);
                                    stateRefreshed = true;
                                    viewLinearLayout.removeViewAt(i);
                                    View textView = getEditTextView(i);
                                    textView.setTag((formModelArrayList.get(i)));
                                    viewLinearLayout.addView(textView, i);
                                    stateRefreshed = true;
                                    if (countNextViewFocus > 1) {
                                        viewLinearLayout.getChildAt(elementsPosition + 1).requestFocus();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Sets the first value. Without a saved country, the spinner's current item (position
            // 0) is recorded and states_list is prepared, so a state field built later in initForm
            // starts as a spinner.
            if ((countriesList != null && countriesList.size() > 0)) {
                String fValue1 = "";
                if (selectedAddressLocal != null) {
                    fValue1 = selectedAddressLocal.getCountry();
                } else if (selectedAddressBuy != null) {
                    fValue1 = selectedAddressBuy.getCountry();
                }
                if (TextUtils.isEmpty(fValue1)) {
                    CountryModel cmodel = countriesList.get(spinner.getSelectedItemPosition());
                    formModelArrayList.get(elementsPosition).setValue(cmodel.getName());
                    states_list = cmodel.getProvinces();
                    if (states_list != null && states_list.size() > 0) {
                        for (int i = 0; i < formModelArrayList.size(); i++) {
                            String id = formModelArrayList.get(i).getId();
                            if (id.equalsIgnoreCase("state")) {
                                CountryModel addDefaultState = new CountryModel();
                                addDefaultState.setName(formModelArrayList.get(i).getLabel());
                                // The placeholder is inserted here without checking the first
                                // entry. Later selections of the same country see it at index 0
                                // and do not add another.
                                states_list.add(0, addDefaultState);
                                formModelArrayList.get(i).setRequired(true);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < formModelArrayList.size(); i++) {
                            String id = formModelArrayList.get(i).getId();
                            if (id.equalsIgnoreCase("state")) {
                                formModelArrayList.get(i).setRequired(false);
                                break;
                            }
                        }
                    }
                } else {
                    // The saved country is matched by name without case. setSelection then fires
                    // the listener, which records the value and sets up the states. If no name
                    // matches, the spinner stays at position 0 and the listener's initial call
                    // records that country.
                    String defaultValue = fValue1;
                    int index = 0;
                    for (String c : clist) {
                        if (c.equalsIgnoreCase(defaultValue)) {
                            spinner.setSelection(index);
                            break;
                        }
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            // Returning null on error means initForm adds no view for the country field.
            e.printStackTrace();
            return null;
        }
        return fieldView;
    }


    /**
     * Builds the state spinner from statesList, whose index 0 is the placeholder label. Choosing
     * the placeholder clears the value, and choosing a real state records its name and validates
     * it remotely when that is enabled.
     */
    private View populateSpinnerViewForStates(final int spinnerPosition, final ArrayList<CountryModel> statesList) {
        View fieldView = null;
        try {
            fieldView = inflater.inflate(R.layout.ui_spinner, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            fieldView.setLayoutParams(params);
            final Spinner spinner = fieldView.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);
            // names of the states to show
            ArrayList<String> provinces = new ArrayList<>();
            for (int i = 0; i < statesList.size(); i++) {
                provinces.add(i, statesList.get(i).getName());
            }
            // Creating adapter for spinner
            ArrayAdapter loadersAdapter = new ArrayAdapter(fragmentActivity, R.layout.ui_spinner_textview, provinces);
            spinner.setAdapter(loadersAdapter);


            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Position 0 is the placeholder label, so it is stored as an empty value
                        // rather than as a state name.
                        if (position == 0) {
                            formModelArrayList.get(spinnerPosition).setValue("");
                        } else {
                            CountryModel cmodel = statesList.get(position);
                            formModelArrayList.get(spinnerPosition).setValue(cmodel.getName());
                            if (formValidation != null) {
                                validateThroughAPI(spinnerPosition, formModelArrayList.get(spinnerPosition), null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A saved state is preselected only in edit mode. A new address starts on the
            // placeholder.
            if (isEditAddressScreen) {
                if ((statesList != null && statesList.size() > 0)) {
                    String fValue1 = "";
                    if (selectedAddressLocal != null) {
                        fValue1 = selectedAddressLocal.getState();
                    } else if (selectedAddressBuy != null) {
                        fValue1 = selectedAddressBuy.getState();
                    }
                    if (TextUtils.isEmpty(fValue1)) {
                        CountryModel cmodel = statesList.get(spinner.getSelectedItemPosition());
                        formModelArrayList.get(spinnerPosition).setValue(cmodel.getName());
                        states_list = cmodel.getProvinces();
                        if (states_list != null && states_list.size() > 0) {
                            for (int i = 0; i < formModelArrayList.size(); i++) {
                                String id = formModelArrayList.get(i).getId();
                                if (id.equalsIgnoreCase("state")) {
                                    CountryModel addDefaultState = new CountryModel();
                                    addDefaultState.setName(formModelArrayList.get(i).getLabel());
                                    states_list.add(0, addDefaultState);
                                    formModelArrayList.get(i).setRequired(true);
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < formModelArrayList.size(); i++) {
                                String id = formModelArrayList.get(i).getId();
                                if (id.equalsIgnoreCase("state")) {
                                    formModelArrayList.get(i).setRequired(false);
                                    break;
                                }
                            }
                        }
                    } else {
                        // The saved state is found by name without case. setSelection fires the
                        // listener above, which stores the value.
                        String defaultValue = fValue1;
                        int index = 0;
                        for (String c : provinces) {
                            if (c.equalsIgnoreCase(defaultValue)) {
                                spinner.setSelection(index);
                                break;
                            }
                            index++;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fieldView;
    }


    /**
     * Builds the mid-text input. The text watcher copies every change into the model at this
     * index, so the validators see what was typed.
     */
    private View getMidTextView(final int elementsPosition) {
        View fieldView = null;
        fieldView = inflater.inflate(R.layout.ui_midtext, null);
        final EditText editText = fieldView.findViewById(R.id.ui_midText);
        editText.setHint(formModelArrayList.get(elementsPosition).getLabel());
        if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

        } else if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        } else if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i2, int i3) {
                formModelArrayList.get(elementsPosition).setValue(text.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return fieldView;
    }

    /**
     * Builds a plain edit text for a field and prefills it by field id from the address being
     * edited. The prefill calls setText and also stores the value in the model directly, because
     * the watcher that would record it is attached later. A field without an id makes the switch
     * on a null string throw, and initForm's catch then drops its view.
     */
    private View getEditTextView(final int elementsPosition) {
        View fieldView = inflater.inflate(R.layout.ui_edittext_address, null);
        final EditText editText = fieldView.findViewById(R.id.ui_editText);
        editText.setTextColor(getResources().getColor(R.color.address_text_color));
        editText.setHint(formModelArrayList.get(elementsPosition).getLabel());


        final FormModel formModel = formModelArrayList.get(elementsPosition);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        fieldView.setLayoutParams(params);
        String id = formModelArrayList.get(elementsPosition).getId();
        switch (id) {
            case "first_name":
                String name = null;
                if (selectedAddressLocal != null) {
                    name = selectedAddressLocal.getFirst_name();
                    editText.setText(name);
                    formModelArrayList.get(elementsPosition).setValue(name);
                } else if (selectedAddressBuy != null) {
                    name = selectedAddressBuy.getFirst_name();
                    editText.setText(name);
                    formModelArrayList.get(elementsPosition).setValue(name);
                }
                break;
            case "last_name":
                String lname = null;
                if (selectedAddressLocal != null) {
                    lname = selectedAddressLocal.getLast_name();
                    editText.setText(lname);
                    formModelArrayList.get(elementsPosition).setValue(lname);
                } else if (selectedAddressBuy != null) {
                    lname = selectedAddressBuy.getLast_name();
                    editText.setText(lname);
                    formModelArrayList.get(elementsPosition).setValue(lname);
                }
                break;
            // A new address starts with the zip field's default value. A passed-in address then
            // overrides it with its own pincode.
            case "zipcode":
                if (!isEditAddressScreen) {
                    if (formModelArrayList.get(elementsPosition).getDefault_values() != null && !TextUtils.isEmpty(formModelArrayList.get(elementsPosition).getDefault_values())) {
                        editText.setText(formModelArrayList.get(elementsPosition).getDefault_values());
                        formModelArrayList.get(elementsPosition).setValue(formModelArrayList.get(elementsPosition).getDefault_values());
                    }
                }

                String pincode = null;
                if (selectedAddressLocal != null) {
                    pincode = selectedAddressLocal.getPincode();
                    editText.setText(pincode);
                    formModelArrayList.get(elementsPosition).setValue(pincode);
                }
                if (selectedAddressBuy != null) {
                    pincode = selectedAddressBuy.getPincode();
                    editText.setText(pincode);
                    formModelArrayList.get(elementsPosition).setValue(pincode);
                }
                break;
            case "company":
                String company = null;
                if (selectedAddressLocal != null) {
                    company = selectedAddressLocal.getCompany();
                    editText.setText(company);
                    formModelArrayList.get(elementsPosition).setValue(company);
                } else if (selectedAddressBuy != null) {
                    company = selectedAddressBuy.getCompany();
                    editText.setText(company);
                    formModelArrayList.get(elementsPosition).setValue(company);
                }
                break;
            case "address1":
                String address1 = null;
                if (selectedAddressLocal != null) {
                    address1 = selectedAddressLocal.getAddress1();
                    editText.setText(address1);
                    formModelArrayList.get(elementsPosition).setValue(address1);
                } else if (selectedAddressBuy != null) {
                    address1 = selectedAddressBuy.getAddress1();
                    editText.setText(address1);
                    formModelArrayList.get(elementsPosition).setValue(address1);
                }
                break;
            case "address2":
                String address2 = null;
                if (selectedAddressLocal != null) {
                    address2 = selectedAddressLocal.getAddress2();
                    editText.setText(address2);
                    formModelArrayList.get(elementsPosition).setValue(address2);
                } else if (selectedAddressBuy != null) {
                    address2 = selectedAddressBuy.getAddress2();
                    editText.setText(address2);
                    formModelArrayList.get(elementsPosition).setValue(address2);
                }
                break;
            case "city":
                String city = null;
                if (selectedAddressLocal != null) {
                    city = selectedAddressLocal.getCity();
                    editText.setText(city);
                    formModelArrayList.get(elementsPosition).setValue(city);
                } else if (selectedAddressBuy != null) {
                    city = selectedAddressBuy.getCity();
                    editText.setText(city);
                    formModelArrayList.get(elementsPosition).setValue(city);
                }
                break;
            // For a passed-in address, the state and country text fields are disabled when the
            // form marks them as not editable during modification.
            case "state":
                String state = null;
                if (selectedAddressLocal != null) {
                    state = selectedAddressLocal.getState();
                    editText.setText(state);
                    if (!formModelArrayList.get(elementsPosition).isEditable_while_address_modification()) {
                        editText.setEnabled(false);
                    }
                    formModelArrayList.get(elementsPosition).setValue(state);
                } else if (selectedAddressBuy != null) {
                    state = selectedAddressBuy.getState();
                    editText.setText(state);
                    formModelArrayList.get(elementsPosition).setValue(state);
                    if (!formModelArrayList.get(elementsPosition).isEditable_while_address_modification()) {
                        editText.setEnabled(false);
                    }
                }
                break;
            case "country":
                String country = null;
                if (selectedAddressLocal != null) {
                    country = selectedAddressLocal.getCountry();
                    editText.setText(country);
                    if (!formModelArrayList.get(elementsPosition).isEditable_while_address_modification()) {
                        editText.setEnabled(false);
                    }
                    formModelArrayList.get(elementsPosition).setValue(country);
                } else if (selectedAddressBuy != null) {
                    country = selectedAddressBuy.getCountry();
                    editText.setText(country);
                    if (!formModelArrayList.get(elementsPosition).isEditable_while_address_modification()) {
                        editText.setEnabled(false);
                    }
                    formModelArrayList.get(elementsPosition).setValue(country);
                }
                break;
            case "contact_number":
                String contact_number = null;
                if (selectedAddressLocal != null) {
                    contact_number = selectedAddressLocal.getMobile();
                    editText.setText(contact_number);
                    formModelArrayList.get(elementsPosition).setValue(contact_number);
                } else if (selectedAddressBuy != null) {
                    contact_number = selectedAddressBuy.getMobile();
                    editText.setText(contact_number);
                    formModelArrayList.get(elementsPosition).setValue(contact_number);
                }
                break;
        }
        // The input type is set after the prefill. mobile_no and number get the phone keypad,
        // password types are masked, and email gets the email keyboard without suggestions.
        if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

            editText.setTextAppearance(fragmentActivity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
        } else if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("password") || formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("confirm_password")) {

            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(fragmentActivity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
        } else if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(fragmentActivity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
            // In edit mode, the email field shows the guest email, which also becomes its value.
            if (!TextUtils.isEmpty(guest_email) && isEditAddressScreen) {
                editText.setText(guest_email);
                formModelArrayList.get(elementsPosition).setValue(guest_email);
            }
        } else if (formModelArrayList.get(elementsPosition).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(fragmentActivity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));

        }
        // The watcher holds on to this field's model, so it keeps updating the right model even
        // after the state view is removed and rebuilt.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i2, int i3) {

                formModel.setValue(text.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // With remote validation enabled, leaving a field validates it on the server. Directly
        // after the state field has been swapped to text, one focus loss is skipped and the flag
        // is cleared.
        if (formValidation != null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (!stateRefreshed) {
                            validateThroughAPI(elementsPosition, formModel, null);
                        } else {
                            stateRefreshed = false;
                        }
                    }
                }
            });
        }

        return fieldView;
    }

    /**
     * Builds the synthetic required email field that initForm puts in front when add_email is set.
     * The asterisk in its label is stripped again when checkEditAddress builds its message.
     */
    public FormModel getGuestEmail() {
        FormModel formModel_email = new FormModel();
        formModel_email.setLabel(getString(R.string.email) + "*");
        formModel_email.setId("email");
        formModel_email.setInput_type("email");
        formModel_email.setRequired(true);
        return formModel_email;
    }

    /**
     * Gathers the values by field id, ignoring fields with other ids, and picks where to save.
     * With a guest email, the address is saved locally. Without one, it is sent to the account's
     * remote store. In both cases an edit with a passed-in address updates that object, and every
     * other case creates a new one. Even the local save needs a connection, because the check
     * below guards both paths.
     */
    private void validateInputData() {
        CrashReporter.logMessage(TAG + "validateInputData");
        if (mCheckNetworkStatus.isConnected()) {

            String mFirstName = "", mLastName = "", mPhoneNumber = "", add_line_1 = "", add_line_2 = "", country = "", state = "", pin_code = "", mCompanies = "", city = "";

            for (int i = 0; i < formModelArrayList.size(); i++) {
                FormModel dataModel = formModelArrayList.get(i);
                if (!TextUtils.isEmpty(dataModel.getValue())) {
                    dataModel.setValue(dataModel.getValue().trim());
                }
                String id = dataModel.getId();
                switch (id) {
                    case "first_name":
                        mFirstName = dataModel.getValue();
                        break;
                    case "last_name":
                        mLastName = dataModel.getValue();
                        break;
                    case "contact_number":
                        mPhoneNumber = dataModel.getValue();
                        break;
                    case "address1":
                        add_line_1 = dataModel.getValue();
                        break;
                    case "address2":
                        add_line_2 = dataModel.getValue();
                        break;
                    case "zipcode":
                        pin_code = dataModel.getValue();
                        break;
                    case "country":
                        country = dataModel.getValue();
                        break;
                    case "city":
                        city = dataModel.getValue();
                        break;
                    case "state":
                        state = dataModel.getValue();
                        break;
                    case "company":
                        mCompanies = dataModel.getValue();
                        break;
                    case "email":
                        // The email field overwrites guest_email, so an email changed in the form
                        // becomes the owner and email of the saved address.
                        guest_email = dataModel.getValue();
                        break;

                }
            }
            if (!TextUtils.isEmpty(guest_email)) {
                if (!isEditAddressScreen || selectedAddressLocal == null) {
                    AddressModel address = new AddressModel();
                    address.setUser_id(guest_email);
                    address.setFirst_name(mFirstName);
                    address.setLast_name(mLastName);
                    address.setEmail(guest_email);
                    address.setMobile(mPhoneNumber);
                    address.setAddress1(add_line_1);
                    address.setAddress2(add_line_2);
                    address.setCompany(mCompanies);
                    address.setCity(city);
                    address.setState(state);
                    address.setCountry(country);
                    address.setPincode(pin_code);
                    sendAddressRequestLocally(address);
                } else if (isEditAddressScreen && selectedAddressLocal != null) {
                    selectedAddressLocal.setFirst_name(mFirstName);
                    selectedAddressLocal.setLast_name(mLastName);
                    selectedAddressLocal.setMobile(mPhoneNumber);
                    selectedAddressLocal.setAddress1(add_line_1);
                    selectedAddressLocal.setAddress2(add_line_2);
                    selectedAddressLocal.setCompany(mCompanies);
                    selectedAddressLocal.setCity(city);
                    selectedAddressLocal.setState(state);
                    selectedAddressLocal.setCountry(country);
                    selectedAddressLocal.setPincode(pin_code);
                    selectedAddressLocal.setEmail(guest_email);
                    // When the email field was added and its value differs from the stored owner,
                    // the owner id follows the new email. sendAddressRequestLocally then compares
                    // that id with original_guest_email to choose add or update.
                    if (add_email && !selectedAddressLocal.getUser_id().equalsIgnoreCase(guest_email)) {
                        selectedAddressLocal.setUser_id(guest_email);
                    }
                    sendAddressRequestLocally(selectedAddressLocal);
                }
            } else {
                // Without a guest email the address goes to the remote store. On this path the
                // email is not put into the address.
                if (!isEditAddressScreen || selectedAddressLocal == null) {
                    AddressModel address = new AddressModel();
                    address.setFirst_name(mFirstName);
                    address.setLast_name(mLastName);
                    address.setMobile(mPhoneNumber);
                    address.setAddress1(add_line_1);
                    address.setAddress2(add_line_2);
                    address.setCompany(mCompanies);
                    address.setCity(city);
                    address.setState(state);
                    address.setCountry(country);
                    address.setPincode(pin_code);
                    sendAddressRequest(address);
                } else if (isEditAddressScreen && selectedAddressLocal != null) {
                    selectedAddressLocal.setFirst_name(mFirstName);
                    selectedAddressLocal.setLast_name(mLastName);
                    selectedAddressLocal.setMobile(mPhoneNumber);
                    selectedAddressLocal.setAddress1(add_line_1);
                    selectedAddressLocal.setAddress2(add_line_2);
                    selectedAddressLocal.setCompany(mCompanies);
                    selectedAddressLocal.setCity(city);
                    selectedAddressLocal.setState(state);
                    selectedAddressLocal.setCountry(country);
                    selectedAddressLocal.setPincode(pin_code);
                    sendAddressRequest(selectedAddressLocal);
                }
            }
        } else {
            myToast(getString(R.string.check_internet));
        }
    }

    /**
     * Saves the address in local storage through AddressLocalSaveTask. The action is update only
     * in edit mode, and only when the owner id still equals original_guest_email or no email field
     * was added. For example, an edit whose email field changed the owner away from
     * original_guest_email is saved with the add action, as a new address.
     */
    private void sendAddressRequestLocally(final AddressModel address) {
        String mAction = getString(R.string.add);
        // an address whose guest email was changed is saved as a new one
        if (!(add_email && !address.getUser_id().equalsIgnoreCase(original_guest_email)) && isEditAddressScreen) {
            mAction = getString(R.string.tag_update);
        }
        AddressLocalSaveTask addressListLocalSaveTask = new AddressLocalSaveTask(-1, null, fragmentActivity.getApplicationContext(), address, mAction, new TaskListener() {
            @Override
            public void onTaskCompleted(Object data) {
                // A long result is taken as the new row id and stored on the address. Any other
                // result type is ignored.
                if (data != null) {
                    try {
                        long id = (long) data;
                        address.setId(String.valueOf(id));
                    } catch (Exception e) {
                        //we are trying to set Id here
                    }
                }
                myToast(getResources().getString(R.string.address_add_message));
                // The payload goes to the host under a key chosen by the calling screen: the
                // credit-card billing key, the single-page address_type passed at launch, or the
                // shipping-page key by default. The sheet then dismisses itself.
                if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_credit_card_page")) {

                    dialogFragmentCommunication.onDismiss("credit_card_page_update_billing_address", address);

                } else if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_single_page")) {

                    dialogFragmentCommunication.onDismiss(address_type, address);
                } else {
                    dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", address);


                }
                dismiss();
            }

            @Override
            public void onTaskFailed(Object errorMsg) {
                if (errorMsg != null && !TextUtils.isEmpty(errorMsg.toString())) {
                    String message = errorMsg.toString();
                    // A failure message containing the access-denied text is treated as an expired
                    // session. A logout broadcast is sent, and a dialog that cannot be cancelled
                    // closes the sheet when confirmed. Other non-empty messages are shown in a
                    // dialog, and an empty or null message shows nothing.
                    if (message.contains(getString(R.string.tag_access_denied))) {
                        Intent intent = new Intent("logout_broadcast");
                        fragmentActivity.sendBroadcast(intent);
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(fragmentActivity);
                        builder.setMessage(getString(R.string.session_expire));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CrashReporter.logMessage("Base-logout-setOnClickListener");
                                dismiss();
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        myToast(message);
                    }
                }
            }
        });
        addressListLocalSaveTask.start();
    }

    /**
     * Sends the address to the remote store through AddressRemoteSaveTask, using add or update
     * according to edit mode. The submit button is swapped for a progress bar while the request
     * runs, and both callbacks swap them back. On success the host receives the data returned by
     * the task when there is any, and the local model otherwise, under a key chosen by
     * source_screen.
     */
    private void sendAddressRequest(final AddressModel address) {
        try {
            btn_submit.setVisibility(View.INVISIBLE);
            btn_progressBar.setVisibility(View.VISIBLE);
            String mAction = getString(R.string.add);
            if (isEditAddressScreen) {
                mAction = getString(R.string.tag_update);
            }
            AddressRemoteSaveTask addressListRemoteSaveTask = new AddressRemoteSaveTask(-1, null, fragmentActivity.getApplicationContext(), address, mAction, new TaskListener() {
                @Override
                public void onTaskCompleted(Object data) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_progressBar.setVisibility(View.INVISIBLE);
                    myToast(getResources().getString(R.string.address_add_message));
                    if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_credit_card_page")) {
                        if (data != null) {
                            dialogFragmentCommunication.onDismiss("credit_card_page_update_billing_address", data);

                        } else {
                            dialogFragmentCommunication.onDismiss("credit_card_page_update_billing_address", address);

                        }
                    } else if (!TextUtils.isEmpty(source_screen) && (source_screen.equals("user_profile_page") || source_screen.equals("user_profile_page_update_address"))) {
                        if (data != null) {
                            dialogFragmentCommunication.onDismiss(source_screen, data);

                        } else {
                            dialogFragmentCommunication.onDismiss(source_screen, address);

                        }

                    } else if (!TextUtils.isEmpty(source_screen) && source_screen.equals("user_profile_page_35")) {
                        if (data != null) {
                            dialogFragmentCommunication.onDismiss(source_screen, data);

                        } else {
                            dialogFragmentCommunication.onDismiss(source_screen, address);

                        }

                    } else if (!TextUtils.isEmpty(source_screen) && source_screen.equals("user_profile_page_update_address_35")) {
                        if (data != null) {
                            dialogFragmentCommunication.onDismiss(source_screen, data);

                        } else {
                            dialogFragmentCommunication.onDismiss(source_screen, address);

                        }

                    } else if (!TextUtils.isEmpty(source_screen) && source_screen.equals("checkout_single_page")) {
                        if (data != null) {
                            dialogFragmentCommunication.onDismiss(address_type, data);

                        } else {
                            dialogFragmentCommunication.onDismiss(address_type, address);

                        }

                    } else {
                        if (data != null) {
                            dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", data);

                        } else {
                            dialogFragmentCommunication.onDismiss("address_shipping_page_update_address", address);

                        }

                    }
                    dismiss();
                }

                @Override
                public void onTaskFailed(Object errorMsg) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_progressBar.setVisibility(View.INVISIBLE);
                    if (errorMsg != null && !TextUtils.isEmpty(errorMsg.toString())) {
                        String message = errorMsg.toString();
                        if (message.contains(getString(R.string.tag_access_denied))) {
                            Intent intent = new Intent("logout_broadcast");
                            fragmentActivity.sendBroadcast(intent);
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(fragmentActivity);
                            builder.setMessage(getString(R.string.session_expire));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CrashReporter.logMessage("Base-logout-setOnClickListener");
                                    dismiss();
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            myToast(message);
                        }
                    }
                }
            });
            addressListRemoteSaveTask.start();
        } catch (Exception e) {
        }
    }

    /**
     * Shows messages in a modal dialog rather than a toast, with the text read as HTML. The user
     * has to press OK, because the dialog cannot be cancelled.
     */
    @Override
    protected void myToast(String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(fragmentActivity);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts every field's label, type, required flag and trimmed value to the configured url for
     * server-side checks. A key of -1 checks the whole form through the first entry of the
     * response; any other key looks only at the entry named by field's id. The listener gets
     * onTaskFailed only when a message dialog was shown. A network error, an unreadable response
     * or the absence of messages all call onTaskCompleted. Offline, or if building the request
     * throws, the listener is never called.
     */
    private void validateThroughAPI(int key, FormModel field, final TaskListener listener) {
        CrashReporter.logMessage(TAG + "validateThroughAPI");
        if (mCheckNetworkStatus.isConnected()) {
            try {
                JSONArray formValues = new JSONArray();
                for (int j = 0; j < formModelArrayList.size(); j++) {
                    FormModel curField = formModelArrayList.get(j);
                    if (!TextUtils.isEmpty(curField.getValue())) {
                        curField.setValue(curField.getValue().trim());
                    }
                    JSONObject jObj = new JSONObject();
                    jObj.put("label", curField.getLabel());
                    jObj.put("required", curField.isRequired());
                    jObj.put("id", curField.getId());
                    jObj.put("input_type", curField.getInput_type());
                    jObj.put("value", curField.getValue());
                    formValues.put(jObj);
                }
                final JSONObject postJson = new JSONObject();
                postJson.put("form", formValues);
                // The request also carries the current currency and, when available, the language
                // settings from ShopHelper.
                postJson.put("currency", mainUtility.buildCurrencyJson());
                JSONObject languageObj = mainUtility.buildLanguageJson();
                if (languageObj != null) {
                    postJson.put("languages", languageObj);
                }
                final JsonPostClient client = new JsonPostClient(fragmentActivity.getApplicationContext());
                // The url and headers come from the stored form_validation object. If either is
                // missing, the exception is swallowed by the outer catch and the listener is not
                // called.
                String mUrl = this.formValidation.getString("url");
                client.postJson(mUrl, postJson, this.formValidation.getJSONObject("headers")).toObservable()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String response) {
                        handleResponse(response);
                    }

                    void handleResponse(String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            boolean displayPopup = false;
                            if (key == -1) {//check all fields
                                // Only the first key of the response is examined. An empty
                                // response object makes next() throw, and that is then
                                // treated like an unreachable validation service.
                                JSONObject mErrorObj = responseJson.getJSONObject((String) responseJson.keys().next());
                                if (mErrorObj.has("message")) {
                                    String mErrormsg = mErrorObj.getString("message");
                                    myToast(mErrormsg);
                                    displayPopup = true;
                                }
                            } else {
                                // For a single field, only the response entry named by that
                                // field's id counts. For example, a response with a zipcode entry
                                // holding a message shows that message when the zipcode field was
                                // checked, and responses about other fields are ignored.
                                if (responseJson.has(field.getId())) {
                                    JSONObject jobj = responseJson.getJSONObject(field.getId());
                                    if (jobj.has("message")) {
                                        String message = jobj.getString("message");
                                        myToast(message);
                                        displayPopup = true;
                                    }
                                }
                            }
                            if (displayPopup) {
                                if (listener != null)
                                    listener.onTaskFailed(null);
                            } else {
                                if (listener != null)
                                    listener.onTaskCompleted(null);
                            }
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onTaskCompleted(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onTaskCompleted(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } catch (Exception e) {
            }

        } else {
            myToast(getString(R.string.check_internet));
        }

    }


    /**
     * Handles the result for request code 202 from the Places autocomplete activity. A picked
     * place fills the address fields, while an error or a cancel clears them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 202) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    invalidateGoogleAutoCompleteAddress(place);
                    Logger.log(TAG, "Place: " + place.getName() + ", " + place.getId());
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Logger.log(TAG, status.getStatusMessage());
                    emptyfield();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The user canceled the operation.
                    emptyfield();
                }

            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

    }

    /**
     * Clears the suggestions and the fields that a picked place fills: address1, zipcode,
     * address2, city, and the state when it is a text field. A state spinner is left alone because
     * it has no edit text to clear. The fields are found through the models stored as view tags.
     */
    private void emptyfield() {
        addressAutoCompleteAdapter.clear();
        if (formModelArrayList != null && formModelArrayList.size() > 0 && viewLinearLayout != null) {
            for (int j = 0; j < viewLinearLayout.getChildCount(); j++) {
                View view = viewLinearLayout.getChildAt(j);
                FormModel formModel = (FormModel) view.getTag();
                if (formModel != null) {
                    switch (formModel.getId()) {
                        case "address1": {//set address1
                            AutoCompleteTextView ui_autocomplete_TextInputLayout = view.findViewById(R.id.ui_autocomplete);
                            ui_autocomplete_TextInputLayout.setText("");
                            formModel.setValue("");
                        }
                        break;
                        case "zipcode": {//set pin code
                            EditText mEditText = view.findViewById(R.id.ui_editText);
                            mEditText.setText("");
                            formModel.setValue("");
                        }
                        break;
                        case "address2": {//set address2
                            EditText mEditText = view.findViewById(R.id.ui_editText);
                            mEditText.setText("");
                            formModel.setValue("");
                        }
                        break;
                        case "city": {//set city
                            EditText mEditText = view.findViewById(R.id.ui_editText);
                            mEditText.setText("");
                            formModel.setValue("");
                        }
                        break;
                        case "state": {//set state, only when it is a text field
                            if (states_list == null || states_list.size() == 0) {
                                EditText mEditText = view.findViewById(R.id.ui_editText);
                                mEditText.setText("");
                                formModel.setValue("");
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * When a suggestion is tapped, the full place is fetched by its id. The fields asked for are
     * id, name, address, address components and location. Success fills the form, and failure
     * clears the fields that would have been filled.
     */
    private AdapterView.OnItemClickListener autocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
            try {
                AddressSuggestionAdapter.AddressSuggestionItem item = addressAutoCompleteAdapter.getSuggestion(i);
                if (item != null) {
                    String placeId = item.placeId.toString();
                    // Specify the fields to return.
                    final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);
                    FetchPlaceRequest request = null;
                    if (placeId != null) {
                        request = FetchPlaceRequest.builder(placeId, placeFields).build();
                    }
                    // Add a listener to handle the response.
                    if (request != null) {
                        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                handlePlace(((FetchPlaceResponse) o));
                            }

                            void handlePlace(FetchPlaceResponse response) {
                                Place place = response.getPlace();
                                place.getAddressComponents().asList();
                                invalidateGoogleAutoCompleteAddress(place);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                emptyfield();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Spreads a place's address components over the form. Each component is stored in a map keyed
     * by its first type. The place is rejected when no country component matches a loaded country
     * by exact name; a place with no country component is rejected as well. When no countries were
     * loaded, any country component is accepted. The address1 field keeps the text the user chose
     * in the autocomplete.
     */
    private void invalidateGoogleAutoCompleteAddress(final Place place) {
        if (place.getAddressComponents() != null) {
            if (formModelArrayList != null && formModelArrayList.size() > 0 && viewLinearLayout != null) {
                List<AddressComponent> addressComponents = place.getAddressComponents().asList();
                HashMap<String, FormModel> formModelHashMap = new HashMap<>();
                boolean countrySupported = false;
                for (int i = 0; i < addressComponents.size(); i++) {
                    AddressComponent component = addressComponents.get(i);
                    List<String> typeArray = component.getTypes();

                    if (typeArray.size() > 0) {
                        FormModel item = new FormModel();
                        String Value = component.getName();
                        String Type = "";
                        // Only the first type of each component is read. A later component whose
                        // first type is the same replaces the earlier one in the map.
                        for (int j = 0; j < 1; j++) {
                            Type = typeArray.get(j);
                            if (Type.equals("country")) {
                                if (countries_list != null && countries_list.size() > 0) {
                                    for (int j1 = 0; j1 < countries_list.size(); j1++) {
                                        if (countries_list.get(j1).getName().equals(Value)) {
                                            countrySupported = true;
                                            break;
                                        }
                                    }
                                } else {
                                    countrySupported = true;
                                }
                            }
                            item.setInput_type(Type);
                            item.setValue(Value);
                            // The id of this temporary model holds the component's short name. The
                            // switch below reads only the input type and the value.
                            item.setId(component.getShortName());
                        }
                        formModelHashMap.put(Type, item);
                    }
                }
                if (!countrySupported) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(fragmentActivity);
                    builder1.setMessage(getString(R.string.country_not_supported)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            emptyfield();
                        }
                    });
                    final AlertDialog alert11 = builder1.create();
                    alert11.show();
                    return;
                }


                // The country spinner is moved to the matching name, or the country text field is
                // filled when there is no list. The zip, address2, city and a text state are then
                // cleared, so that values from an earlier pick are not mixed with the new country.
                if (formModelHashMap.containsKey("country")) {
                    FormModel countryModel = formModelHashMap.get("country");
                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                        View view = viewLinearLayout.getChildAt(k);
                        FormModel formModel = (FormModel) view.getTag();
                        if (formModel != null) {
                            switch (formModel.getId()) {
                                case "country":
                                    if (countries_list != null && countries_list.size() > 0) {
                                        Spinner ui_spinner = view.findViewById(R.id.ui_spinner);
                                        for (int j1 = 0; j1 < countries_list.size(); j1++) {
                                            if (countries_list.get(j1).getName().equals(countryModel.getValue())) {
                                                ui_spinner.setSelection(j1);
                                                break;
                                            }
                                        }
                                    } else {
                                        EditText mEditText = view.findViewById(R.id.ui_editText);
                                        mEditText.setText(countryModel.getValue());
                                    }
                                    break;
                            }
                        }
                    }
                    // Removing the country entry keeps it out of the delayed pass below, which
                    // handles only the remaining types.
                    formModelHashMap.remove("country");
                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                        View view = viewLinearLayout.getChildAt(k);
                        FormModel formModel = (FormModel) view.getTag();
                        if (formModel != null) {
                            switch (formModel.getId()) {
                                case "zipcode": {//set pin code
                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                    mEditText.setText("");
                                    formModel.setValue("");
                                }
                                break;
                                case "address2": {//set address2
                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                    mEditText.setText("");
                                    formModel.setValue("");
                                }
                                break;
                                case "city": {//set city
                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                    mEditText.setText("");
                                    formModel.setValue("");
                                }
                                break;
                                case "state": {//set state, only when it is a text field
                                    if (states_list == null || states_list.size() == 0) {
                                        EditText mEditText = view.findViewById(R.id.ui_editText);
                                        mEditText.setText("");
                                        formModel.setValue("");
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                String addressValue = "";
                // address2 is built from route, then sublocality_level_2, then
                // sublocality_level_1, joined with ", " and skipping the parts that are missing.
                // For example, route "Main St" and sublocality_level_1 "Downtown" give "Main St,
                // Downtown". Only the first address2 view is filled.
                if (formModelHashMap.containsKey("route") || formModelHashMap.containsKey("sublocality_level_1") || formModelHashMap.containsKey("sublocality_level_2")) {

                    if (formModelHashMap.containsKey("route")) {
                        FormModel addressModel = formModelHashMap.get("route");
                        addressValue = addressModel.getValue();
                        formModelHashMap.remove("route");
                    }
                    if (formModelHashMap.containsKey("sublocality_level_2")) {
                        FormModel addressModel = formModelHashMap.get("sublocality_level_2");
                        if (!TextUtils.isEmpty(addressValue)) {
                            addressValue = addressValue + ", " + addressModel.getValue();
                        } else {
                            addressValue = addressModel.getValue();
                        }
                        formModelHashMap.remove("sublocality_level_2");
                    }
                    if (formModelHashMap.containsKey("sublocality_level_1")) {
                        FormModel addressModel = formModelHashMap.get("sublocality_level_1");
                        if (!TextUtils.isEmpty(addressValue)) {
                            addressValue = addressValue + ", " + addressModel.getValue();
                        } else {
                            addressValue = addressModel.getValue();
                        }
                        formModelHashMap.remove("sublocality_level_1");
                    }
                    boolean isAddress2Set = false;
                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                        View view = viewLinearLayout.getChildAt(k);
                        FormModel formModel = (FormModel) view.getTag();
                        if (formModel != null) {
                            switch (formModel.getId()) {
                                case "address2": {//set address2
                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                    mEditText.setText(addressValue);
                                    formModel.setValue(addressValue);
                                    isAddress2Set = true;
                                }
                                break;

                            }
                        }
                        if (isAddress2Set) {
                            break;
                        }
                    }

                }
                // The rest runs 300 ms later on the main thread. Spinner reports a setSelection to
                // its listener later rather than inside the call, so by then the country listener
                // has swapped the state field to suit the new country, and the state lookup below
                // finds the current view.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        boolean isZipSet = false;
                        // postal_code fills the zip field, administrative_area_level_1 picks or
                        // types the state, and locality fills the city. Other component types are
                        // ignored.
                        Iterator iterator = formModelHashMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry mentry = (Map.Entry) iterator.next();
                            FormModel geoModel = (FormModel) mentry.getValue();
                            String geoModelKey = geoModel.getInput_type();
                            String geoModelValue = geoModel.getValue();
                            switch (geoModelKey) {
                                case "postal_code": {
                                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                                        View view = viewLinearLayout.getChildAt(k);
                                        FormModel formModel = (FormModel) view.getTag();
                                        if (formModel != null) {
                                            switch (formModel.getId()) {
                                                case "zipcode":
                                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                                    mEditText.setText(geoModelValue);
                                                    isZipSet = true;
                                                    formModel.setValue(geoModelValue);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                                case "administrative_area_level_1": {
                                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                                        View view = viewLinearLayout.getChildAt(k);
                                        FormModel formModel = (FormModel) view.getTag();
                                        if (formModel != null) {
                                            switch (formModel.getId()) {
                                                case "state":
                                                    // The state name is matched exactly against
                                                    // states_list. Index 0 of that list is the
                                                    // placeholder, so the list index equals the spinner
                                                    // position. With no list, the name is typed into the
                                                    // state text field.
                                                    if (states_list != null && states_list.size() > 0) {
                                                        Spinner ui_spinner = view.findViewById(R.id.ui_spinner);
                                                        for (int j1 = 0; j1 < states_list.size(); j1++) {
                                                            if (states_list.get(j1).getName().equals(geoModel.getValue())) {
                                                                ui_spinner.setSelection(j1);
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        EditText mEditText = view.findViewById(R.id.ui_editText);
                                                        mEditText.setText(geoModelValue);
                                                        formModel.setValue(geoModelValue);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                                case "locality": {
                                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                                        View view = viewLinearLayout.getChildAt(k);
                                        FormModel formModel = (FormModel) view.getTag();
                                        if (formModel != null) {
                                            switch (formModel.getId()) {
                                                case "city":
                                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                                    mEditText.setText(geoModelValue);
                                                    formModel.setValue(geoModelValue);
                                                    // Giving the city field focus and then hiding the
                                                    // keyboard leaves the form ready to review without
                                                    // the keyboard covering it.
                                                    mEditText.requestFocus();
                                                    InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;

                            }

                        }

                        // When the place had no postal code, the zip comes from a reverse geocode
                        // of the place's coordinates, using the first result. If that result has
                        // no postal code, the zip field gets its default value. A missing location
                        // or an empty result throws, and the catch leaves the zip field as it was.
                        if (!isZipSet) {
                            try {
                                Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
                                List<Address> addresses = gcd.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                                if (addresses.get(0).getPostalCode() != null) {
                                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                                        View view = viewLinearLayout.getChildAt(k);
                                        FormModel formModel = (FormModel) view.getTag();
                                        if (formModel != null) {
                                            switch (formModel.getId()) {
                                                case "zipcode":
                                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                                    String optionalZip = addresses.get(0).getPostalCode();
                                                    mEditText.setText(optionalZip);
                                                    formModel.setValue(optionalZip);
                                                    InputMethodManager imm1 = (InputMethodManager) fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                    imm1.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    for (int k = 0; k < viewLinearLayout.getChildCount(); k++) {
                                        View view = viewLinearLayout.getChildAt(k);
                                        FormModel formModel = (FormModel) view.getTag();
                                        if (formModel != null) {
                                            switch (formModel.getId()) {
                                                case "zipcode":
                                                    EditText mEditText = view.findViewById(R.id.ui_editText);
                                                    String optionalZip = formModel.getDefault_values();
                                                    mEditText.setText(optionalZip);
                                                    formModel.setValue(optionalZip);
                                                    InputMethodManager imm1 = (InputMethodManager) fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                    imm1.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                }, 300);

            }
        }
    }


}
