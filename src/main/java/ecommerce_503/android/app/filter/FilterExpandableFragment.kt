/*
 * Shows a bottom-sheet dialog that loads the filters available for a category or search, lets the
 * user pick values, and reports the picks back to a FilterListener. onCreateView reads the
 * arguments (category, integrations, sort order, keyword and earlier picks) and sends request 33
 * through the host BaseActivity. ResponseHandler takes the returned list, puts the earlier picks
 * back onto it and builds the adapter. Adapter callbacks change selectedValues and
 * values_selected_count on that same list, and changeButtonEdibility restyles Apply and Clear All.
 * Close restores the earlier picks, while Apply and Clear All send the list to the listener and
 * dismiss.
 */
package ecommerce_503.android.app.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.BaseActivity
import ecommerce_503.android.app.binding.FilterExpandableBinding
import ecommerce_503.android.app.checkout.ShopHelper
import ecommerce_503.android.app.fragments.PlobalBaseBottomSheetDialogFragment
import java.io.Serializable
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.prefs.AppConfig2
import privaza.android.baselib.prefs.ErrorReportTask

class FilterExpandableFragment : PlobalBaseBottomSheetDialogFragment() {
    /**
     * The list the adapter shows and edits. It starts empty, is replaced by the fetched list, and
     * is changed in place by selection callbacks; callFilterApi skips the request while it is
     * non-empty.
     */
    private var filterModelsArrayList: ArrayList<FilterModel>? = ArrayList()
    /**
     * Picks passed in under "filters". They are put back after the fetch and on close, and are
     * cleared by close and Clear All.
     */
    private var previousFilterModelsArrayList: ArrayList<FilterModel>? = ArrayList()
    private var listener: FilterListener? = null
    private lateinit var categoryModel: CategoryModel
    private var sortOrder = ""
    private var filtersIntegrationsModel: IntegrationsModel? = null
    private var searchKeyword = ""
    private var filterAdapter: FilterAdapter? = null
    /**
     * True when any passed-in filter had a selected value, so Clear All stays enabled even when
     * nothing is selected now.
     */
    private var isPreviousFilterAvailable = false
    private var _binding: FilterExpandableBinding? = null
    /**
     * Throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

    fun setFilterBottomSheetListener(listener: FilterListener) {
        this.listener = listener
    }

    /**
     * Wraps ResponseHandler and goes with each request so replies come back to this fragment; it
     * is set in initializeViews.
     */
    private var mReceiver: Messenger? = null

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val bottomSheet =
                dialog.findViewById<View>(R.id.design_bottom_sheet)
            val behavior =
                BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundColor(
                ContextCompat.getColor(requireContext(),
                    R.color.transparent
                )
            )
            // Opens the sheet fully instead of at its peek height, over the transparent container
            // set above.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * The safe call skips the request when the fragment has no activity.
     */
    fun sendRequest(what: Int, bundle: Bundle?) {
        (activity as BaseActivity?)?.sendMessage(what, bundle, mReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FilterExpandableBinding.inflate(inflater, container, false)
        // Must run before getBundleData, because callFilterApi sends mReceiver and showPlaceholder
        // reads binding.
        initializeViews()
        getBundleData(arguments)
        return binding.root
    }

    private fun initializeViews() {
        binding.rvFilters.setLayoutManager(LinearLayoutManager(context))
        mReceiver = Messenger(ResponseHandler())
    }

    private fun getBundleData(bundle: Bundle?) {
        previousFilterModelsArrayList?.clear()
        if (bundle != null) {
            // Falls back to an empty CategoryModel when the argument is missing, so the request
            // always has a category.
            categoryModel =
                bundle.getParcelable(getString(R.string.categorymodel))
                    ?: CategoryModel()
            val serializable = bundle.getSerializable(getString(R.string.integrations))
            // Anything that is not an IntegrationsModel gives null, and the request then leaves
            // integrations out.
            filtersIntegrationsModel = serializable as? IntegrationsModel
            sortOrder = bundle.getString("sort_order", "")
            searchKeyword = bundle.getString(getString(R.string.keywords), "")

            val filterList = bundle.getParcelableArrayList< FilterModel>("filters")
            // A missing "filters" list leaves this null, which the ?. calls elsewhere treat as no
            // earlier picks.
            previousFilterModelsArrayList = filterList?.map { FilterModel(it) }?.let { ArrayList(it) }
            // For example, three filters where only one has two selected values gives true.
            isPreviousFilterAvailable =
                previousFilterModelsArrayList?.any { it.selectedValues.size > 0 } == true

        }
        // Runs even without arguments; the request is skipped if the list is already loaded.
        callFilterApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(view)
    }

    private fun initData(view: View) {
        val ivClose = view.findViewById<AppCompatImageView>(R.id.ivClose)
        // Close puts back the picks the sheet opened with and drops them, and it does not call the
        // listener.
        ivClose.setOnClickListener {
            //Reset filters
            applyPreviousFilters()
            filterModelsArrayList?.let { filterAdapter?.setFilterModels(it) }
            previousFilterModelsArrayList?.clear()
            dismiss()
        }

        val tvClearAll = view.findViewById<TextView>(R.id.tvClearAll)
        tvClearAll.setOnClickListener {
            clearSelectedFilters()
        }

        val tvApply = view.findViewById<TextView>(R.id.tvApply)
        tvApply.setOnClickListener {
            applyFilters()
            dismiss()
        }
        // Sets the first button state. The list is still empty here, so Apply is disabled and
        // Clear All depends only on isPreviousFilterAvailable.
        changeButtonEdibility()
    }

    private fun applyPreviousFilters() {
        // Matches filters by id, so earlier filters missing from the fetched list are ignored. A
        // value is checked only if an earlier value with the same label was checked: earlier "Red"
        // checked and fetched Red and Blue gives Red checked, Blue unchecked.
        previousFilterModelsArrayList?.forEach { previous ->
            val target = filterModelsArrayList?.find { it.id == previous.id }
            target?.apply {
                selectedValues.clear()
                selectedValues.addAll(previous.selectedValues)
                values_selected_count = previous.values_selected_count
                values?.forEach { filterValue ->
                    filterValue.checked =
                        previous.values.any { it.label == filterValue.label && it.checked == true }
                }
            }
        }
    }

    /**
     * Unchecks and zeroes every filter, refreshes the rows, then sends the cleared list and
     * dismisses through applyFilters(true).
     */
    private fun clearSelectedFilters() {
        filterModelsArrayList?.forEach { filter ->
            filter.selectedValues.clear()
            filter.values_selected_count = 0
            filter.values?.forEach { it.checked = false }
        }
        filterAdapter?.notifyDataSetChanged()
        previousFilterModelsArrayList?.clear()
        applyFilters(true)
    }

    private fun changeButtonEdibility() {
        // True when any filter has a positive count.
        val selectedValues = filterModelsArrayList?.any { it.values_selected_count > 0 } == true
        val btnApplyBackgroundDrawable =
            if (selectedValues) R.drawable.green_rectangle_1_border_corner_radius else R.drawable.gray_rectangle_corner_radius
        val btnApplyTxtColor = if (selectedValues) R.color.white else R.color.gray

        val btnClearBackgroundDrawable =
            if (selectedValues) R.drawable.rectangle_theme_border_corner_radius else R.drawable.gray_rectangle_corner_radius
        val btnClearTxtColor = if (selectedValues) R.color.black else R.color.gray

        binding.tvApply.apply {
            isEnabled = selectedValues
            background = ContextCompat.getDrawable(context, btnApplyBackgroundDrawable)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    btnApplyTxtColor
                )
            )
        }
        binding.tvClearAll.apply {
            // Clear All works when something is selected now or picks were passed in, so the user
            // can drop the earlier picks.
            isEnabled = selectedValues || isPreviousFilterAvailable
            background = ContextCompat.getDrawable(context, btnClearBackgroundDrawable)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    btnClearTxtColor
                )
            )
        }

        // When only earlier picks exist, Apply is disabled, so Clear All gets the highlighted
        // style.
        if (isPreviousFilterAvailable && !selectedValues) {
            binding.tvClearAll.apply {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.green_rectangle_1_border_corner_radius)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }
    }

    /**
     * A non-null list is always sent. A null list is sent only after a clear; otherwise the
     * listener gets code 0 (Activity.RESULT_CANCELED) and an empty Intent.
     */
    private fun applyFilters(cleared: Boolean = false) {
        if (filterModelsArrayList != null) {
            sendDataWithFilters()
        } else {
            if (cleared) {
                sendDataWithFilters()
            } else {
                listener?.onFilterResult(0, Intent())
            }
        }
        // Dismisses even when sendDataWithFilters only showed the offline toast.
        dismiss()
    }

    private fun sendDataWithFilters() {
        // When offline, the listener is not called and the user sees only a toast.
        if (mCheckNetworkStatus.isConnected()) {
            val intent = Intent()
            // The list goes under the R.string.list key, and sort_order is added only when
            // non-empty.
            intent.putExtra(
                getString(R.string.list),
                filterModelsArrayList as Serializable?
            )
            if (!TextUtils.isEmpty(sortOrder)) {
                intent.putExtra("sort_order", sortOrder)
            }
            listener?.onFilterResult(Activity.RESULT_OK, intent)
        } else {
            myToast(getString(R.string.check_internet))
        }
    }

    inner class ResponseHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Only code 33, the code callFilterApi sends, is handled; other messages are
                // ignored.
                33 -> processResponse(msg)
            }
        }

        private fun processResponse(msg: Message) {
            try {
                val bundle = msg.data
                // A false status shows the error layout and leaves the list unchanged.
                val requestStatus = bundle.getBoolean("REQUEST_STATUS")
                if (requestStatus) {
                    showPlaceholder(View.GONE)
                    val tag = bundle.getString("TAG")
                    // Compared ignoring case; any other tag hides the loader without updating the
                    // list.
                    if (tag.equals(
                            getString(R.string.list),
                            ignoreCase = true
                        )
                    ) {
                        // The earlier picks are put back before the adapter is built so rows show
                        // them from the start.
                        filterModelsArrayList =
                            bundle.getParcelableArrayList(getString(R.string.list))
                        /** apply previously selected filters to newly fetched filter list */
                        applyPreviousFilters()
                        setAdapter()
                    }
                } else {
                    showPlaceholder(View.GONE, true)
                }
            } catch (e: java.lang.Exception) {
                // Any failure shows the error layout and reports the exception through
                // ErrorReportTask.
                showPlaceholder(View.GONE, true)
                ErrorReportTask(
                    context,
                    e,
                    AppConfig2.appId,
                    AppConfig2.appSecret, javaClass.simpleName
                ).execute()
            }
        }
    }

    private fun callFilterApi() {
        // Already loaded, so no second request.
        if (filterModelsArrayList?.isNotEmpty() == true) return
        val bundle = Bundle()
        bundle.putString(
            "app_details", ShopHelper.getInstance()
                .buildAppInfo(context).toString()
        )
        bundle.putParcelable(
            getString(R.string.categorymodel),
            categoryModel
        )
        if (!TextUtils.isEmpty(searchKeyword)) {
            bundle.putString(getString(R.string.keywords), searchKeyword)
        }
        if (filtersIntegrationsModel != null) {
            bundle.putSerializable(
                getString(R.string.integrations), filtersIntegrationsModel
            )
        }
        sendRequest(33, bundle)
        // The loader appears once the request is sent and is hidden by processResponse.
        showPlaceholder(View.VISIBLE)
    }

    /**
     * In error mode the placeholder and error layout show, the loader follows visibility and
     * content is hidden. Otherwise the placeholder and loader follow visibility and content stays
     * visible.
     */
    private fun showPlaceholder(visibility: Int = View.GONE, error: Boolean = false) {
        if (error) {
            binding.placeholderLayout.visibility = View.VISIBLE
            binding.errorLayout.visibility = View.VISIBLE
            binding.loadingView.visibility = visibility
            binding.contentLayout.visibility = View.GONE
        } else {
            binding.placeholderLayout.visibility = visibility
            binding.loadingView.visibility = visibility
            binding.contentLayout.visibility = View.VISIBLE
        }
    }

    fun setAdapter() {
        // With a null or empty list no adapter is set and the RecyclerView stays blank.
        if (filterModelsArrayList.isNullOrEmpty()) return
        filterAdapter = FilterAdapter(
            requireContext(), filtersIntegrationsModel,
            filterModelsArrayList!!
        ) { filterModel: FilterModel?, filterValueModel: FilterValueModel?, isSlider: Boolean?, clearValues: Boolean? ->
            if (isSlider == true) {
                // A slider move replaces the filter's selection with this one value, and the
                // buttons are restyled only when clearValues is true.
                addSelectedValuesForSlider(
                    filterModel ?: FilterModel(),
                    filterValueModel ?: FilterValueModel()
                )
                if (clearValues == true) {
                    changeButtonEdibility()
                }
            } else {
                filterValueModel?.let {
                    if (it.checked == true) {
                        // A value is added only if absent and removed only if present, and the
                        // count changes only then. Checking "M" twice adds it once, so the count
                        // tracks the list size.
                        if (filterModel?.selectedValues?.contains(it) == false) {
                            filterModel.selectedValues?.add(it)
                            filterModel.values_selected_count += 1
                        }
                    } else {
                        if (filterModel?.selectedValues?.remove(it) == true) {
                            filterModel.values_selected_count -= 1
                        }
                    }
                }
                changeButtonEdibility()
            }
        }
        binding.rvFilters.setAdapter(filterAdapter)
    }

    private fun addSelectedValuesForSlider(
        filterModel: FilterModel, filterValueModel: FilterValueModel
    ) {
        // Finds the first filter with the same id, replaces its selection with the single slider
        // value and sets the count to its size, which is 1.
        filterModelsArrayList!!.let {
            for (i in it.indices) {
                val fModel = it[i]
                if (fModel?.id == filterModel.id) {
                    fModel?.selectedValues?.apply {
                        if (this.isNotEmpty()) {
                            clear()
                        }
                        add(0, filterValueModel)
                    }
                    fModel.values_selected_count = fModel?.selectedValues?.size ?: 0
                    break
                }
            }
        }
    }

    /**
     * Gets RESULT_OK with the list and optional sort order, or 0 with an empty Intent.
     */
    interface FilterListener {
        fun onFilterResult(resultCode: Int, resultData: Intent?)
    }
}
