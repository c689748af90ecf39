/*
 * Shows a list of filter categories in which each row expands into either a two-thumb price slider
 * or a nested list of check boxes, and reports every user change through a single callback.
 * FilterAdapter owns the outer rows and a set of expanded positions, and each CategoryViewHolder
 * carries its own ChildFilterAdapter for the check-box values. A tap on a category name toggles
 * its position and rebinds all rows; bind then picks the slider or the list from the category
 * type. Both the slider and the check boxes write the user's choice back into the shared
 * FilterValueModel objects before calling the callback, so the caller reads selections from the
 * same models it passed in.
 */
package ecommerce_503.android.app.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import ecommerce_503.android.app.R
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.prefs.PlobalFunctions

/**
 * callback receives the category, the touched value, true in the third argument for slider changes
 * and false for check-box changes, and in the fourth whether the slider range differs from its
 * limits, which is false for every check-box change.
 */
class FilterAdapter(
    mContext: Context,
    private val integrationsModel: IntegrationsModel?,
    categories: ArrayList<FilterModel>,
    private val callback: (
        categoryModel: FilterModel?,
        childCategory: FilterValueModel?,
        isExpanded: Boolean,
        isCount: Boolean
    ) -> Unit
) : RecyclerView.Adapter<FilterAdapter.CategoryViewHolder>() {
    /**
     * Holds the caller's list reference itself, and setFilterModels replaces it wholesale.
     */
    private var categories: ArrayList<FilterModel>
    /**
     * Expansion is keyed by adapter position, not by category, and setFilterModels does not clear
     * it, so after a new list is set the same row indexes stay open.
     */
    private val expandedPositions: HashSet<Int> = HashSet()

    init {
        this.categories = categories // Initialize the categories
    }

    /**
     * Formats the prices shown beside the slider, both on bind and while dragging.
     */
    private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return createCategoryHolder(parent, viewType)
    }

    private fun createCategoryHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_filter_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        bindCategoryHolder(holder, position)
    }

    private fun bindCategoryHolder(holder: CategoryViewHolder, position: Int) {
        val category: FilterModel = categories[position]
        holder.bind(category)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    private fun isExpanded(position: Int): Boolean {
        return expandedPositions.contains(position)
    }

    /**
     * Flips the position in expandedPositions; the closing notifyDataSetChanged rebinds every row,
     * and bind reads the new state through isExpanded to show or hide the slider or child list and
     * swap the arrow icon. The category's values must be non-null here or the !! throws.
     */
    private fun toggleExpansion(position: Int) {
        if (isExpanded(position)) {
            expandedPositions.remove(position)
            notifyItemRangeRemoved(position + 1, categories[position].values!!.size)
        } else {
            expandedPositions.add(position)
            notifyItemRangeInserted(position + 1, categories[position].values!!.size)
        }
        notifyItemChanged(position)
        notifyDataSetChanged()
    }

    /**
     * Rows are rebound from the new list on the next layout pass.
     */
    fun setFilterModels(filterModelsArrayList: ArrayList<FilterModel>) {
        this.categories = filterModelsArrayList
        notifyDataSetChanged()
    }

    /**
     * Holders are reused across categories, so bind resets every view and listener it touches; the
     * click listener set in init looks the position up at tap time rather than capturing it.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryNameTextView: TextView = itemView.findViewById(R.id.text_category_name)
        private val expandIcon: ImageView = itemView.findViewById(R.id.img)
        private val imgDot: ImageView = itemView.findViewById(R.id.imgDot)
        private val childRecyclerView: RecyclerView = itemView.findViewById(R.id.recyclerViewChildItems)
        /**
         * One child adapter per holder, refilled through setChildItems on each bind of a
         * non-slider category.
         */
        private val childAdapter: ChildFilterAdapter = ChildFilterAdapter()

        private val linearLayoutSlider: LinearLayout = itemView.findViewById(R.id.linear_layout_slider)
        private val textViewRangeValue: TextView = itemView.findViewById(R.id.text_view_range_value)
        private val rangeSlider: RangeSlider = itemView.findViewById(R.id.rangeSlider_items)

        init {
            childRecyclerView.setLayoutManager(LinearLayoutManager(itemView.getContext()))
            childRecyclerView.setAdapter(childAdapter)
            childRecyclerView.setItemAnimator(DefaultItemAnimator())
            categoryNameTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The binding position can be NO_POSITION while the item is being removed;
                    // such taps are ignored.
                    val position = getBindingAdapterPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        toggleExpansion(position)
                    }
                }
            })
        }

        /**
         * Expects values to be non-null for every category, and for slider categories a first
         * value whose label holds "min,max".
         */
        fun bind(categoryModel: FilterModel) {
            categoryNameTextView.text = categoryModel.name

            val isExpanded: Boolean = isExpanded(getBindingAdapterPosition())
            // Any type other than "slider", in any letter case, is shown as a check-box list.
            val isSlider: Boolean = "slider".equals(categoryModel.type, ignoreCase = true)

            // Show/hide RangeSlider and RecyclerView based on isSlider
            linearLayoutSlider.visibility = if (isExpanded && isSlider) View.VISIBLE else View.GONE
            childRecyclerView.visibility = if (isExpanded && !isSlider) View.VISIBLE else View.GONE

            // Set expand/collapse icon
            expandIcon.setImageResource(if (isExpanded) R.drawable.ic_patharr_up else R.drawable.ic_path_arrow_dwn)

            var isChanged = false
            if (isSlider) {
                // The slider's bounds come from the first value's label, split on the first comma:
                // a label "10,500" gives limits 10 and 500. A label without a comma leaves
                // minArray with one element and the read of index 1 throws; non-numeric text
                // throws NumberFormatException.
                val filterValueModel: FilterValueModel = categoryModel.values!!.get(0)
                val minArray: Array<String> =
                    filterValueModel.label!!.split(",".toRegex(), limit = 2).toTypedArray()
                val minLimit: Float = minArray[0].toFloat()
                val maxLimit: Float = minArray[1].toFloat()

                val minRange: Float
                val maxRange: Float

                // Check if selectedValues exists and is not empty
                if (!categoryModel.selectedValues.isEmpty() && categoryModel.selectedValues.get(0)?.value != null) {
                    val rangeArray: Array<String> = categoryModel.selectedValues.get(0).value!!
                        .split(",".toRegex(), limit = 2).toTypedArray()
                    minRange = if (rangeArray.isNotEmpty()) rangeArray.get(0).toFloat() else minLimit
                    maxRange = if (rangeArray.size > 1) rangeArray.get(1).toFloat() else maxLimit
                } else {
                    // Default to minLimit/maxLimit if no value is selected
                    minRange = minLimit
                    maxRange = maxLimit
                }

                // Set text view with range value
                textViewRangeValue.text = "${plobalFunctions.formatDisplayPrice(minRange.toString())} - " +
                        plobalFunctions.formatDisplayPrice(maxRange.toString())

                // Drop listeners from an earlier bind so they don't fire for this category
                rangeSlider.clearOnChangeListeners()
                rangeSlider.clearOnSliderTouchListeners()
                // Values are set after the old listeners are removed and before the new ones are
                // added, so restoring the saved range on bind does not fire the callback.
                rangeSlider.setValues(minRange, maxRange)
                rangeSlider.valueFrom = minLimit
                rangeSlider.valueTo = maxLimit
                // isChanged is true when the shown range differs from the limits, for example
                // 50..200 inside 10..500, and turns on the dot below.
                isChanged = isRangeChanged(minLimit, maxLimit, minRange, maxRange)
                rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
                    override fun onStartTrackingTouch(slider: RangeSlider) {
                        showRangeValues(slider.getValues())
                    }

                    override fun onStopTrackingTouch(slider: RangeSlider) {
                        showRangeValues(slider.getValues())
                    }

                    private fun showRangeValues(currentValues: List<Float>) {
                        // Update text view with the current values
                        textViewRangeValue.setText(
                            (plobalFunctions.formatDisplayPrice(currentValues.get(0).toString()) +
                                    " - " + plobalFunctions.formatDisplayPrice(currentValues.get(1).toString()))
                        )
                    }
                })
                val finalMinLimit = minLimit
                val finalMaxLimit = maxLimit
                val finalIsSlider = isSlider
                // Fires for every movement of either thumb, whether from the user or from code,
                // while this bind's listener is attached.
                rangeSlider.addOnChangeListener(object : RangeSlider.OnChangeListener {
                    override fun onValueChange(slider: RangeSlider, value: Float, fromUser: Boolean) {
                        val currentValues: MutableList<Float> = slider.getValues()
                        System.out.println(rangeSlider)
                        // With limits 10..500, dragging to exactly 10..500 sends nothing unless the
                        // integration type is shopify_filters, which reports every change, or the
                        // category holds a range, which the return to the limits then replaces.
                        if (finalMinLimit != currentValues.get(0) || finalMaxLimit != currentValues.get(1)
                            || (integrationsModel != null && "shopify_filters".equals(
                                integrationsModel.type,
                                ignoreCase = true
                            )) || categoryModel.selectedValues.isNotEmpty()
                        ) {
                            // Only callback if the range differs from its limits, it's shopify_filters
                            // or a range was selected
                            filterValueModel.value =
                                currentValues.get(0).toString() + "," + currentValues.get(1).toString()
                            // Just before this call the first value's value field is overwritten
                            // with the live range as "min,max" in Float text, e.g. "50.0,500.0";
                            // for that range the fourth argument is true, since 50 differs from
                            // the lower limit 10.
                            callback(
                                categoryModel,
                                filterValueModel,
                                finalIsSlider,
                                isRangeChanged(currentValues.get(0), currentValues.get(1), finalMinLimit, finalMaxLimit)
                            )
                        }
                    }
                })
            } else {
                // Use RecyclerView for other filter types
                childAdapter.setChildItems(categoryModel.values, categoryModel)
                childRecyclerView.visibility = if (isExpanded) View.VISIBLE else View.GONE
            }

            // Handle imgDot visibility based on selected items or a changed slider range
            val hasSelectedItems: Boolean = categoryModel.values!!.any { it.checked }
            // For sliders this also checks the values' checked flags, so the dot shows if any
            // value is checked or the range sits off its limits.
            imgDot.visibility = if (hasSelectedItems || isChanged) View.VISIBLE else View.GONE
        }
    }

    /**
     * The test is symmetric in its pairs, so the change listener, which passes the current values
     * in the limit slots, gets the same answer.
     */
    private fun isRangeChanged(
        minLimit: Float,
        maxLimit: Float,
        minRange: Float,
        maxRange: Float
    ): Boolean {
        return (maxLimit != maxRange || minLimit != minRange)
    }


    /**
     * Declared inner so its check-box changes go through the outer adapter's callback.
     */
    inner class ChildFilterAdapter :
        RecyclerView.Adapter<ChildFilterAdapter.ChildViewHolder>() {
        /**
         * Holds the category's own value list, so setting checked on an item updates the caller's
         * model.
         */
        private var childCategories: List<FilterValueModel> = emptyList()
        private lateinit var filterModel: FilterModel
        /**
         * Mirrors the checked flags by index; it is rebuilt from the models on every setChildItems
         * and read on bind to set each box.
         */
        private val checkedPositions: HashSet<Int> = HashSet() // Track checked positions

        /**
         * Until this runs the list is empty, so no click can reach onChildCheckChanged while
         * filterModel is still unset.
         */
        fun setChildItems(
            values: List<FilterValueModel>,
            categoryModel: FilterModel
        ) {
            this.childCategories = values
            this.filterModel = categoryModel
            checkedPositions.clear()
            for (i in this.childCategories.indices) {
                if (this.childCategories[i].checked) {
                    checkedPositions.add(i)
                }
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
            return createChildHolder(parent, viewType)
        }

        private fun createChildHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_child, parent, false)
            return ChildViewHolder(view)
        }

        override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
            bindChildHolder(holder, position)
        }

        private fun bindChildHolder(holder: ChildViewHolder, position: Int) {
            val childCategory: FilterValueModel = childCategories.get(position)
            holder.getLabelText().setText(childCategory.label)
            // The box state is restored from checkedPositions; changes are reported only through
            // the click listener below, which setChecked never triggers.
            holder.getCheckBox().setChecked(checkedPositions.contains(position))

            // Selection is reported from clicks, not from checked-state changes
            holder.getCheckBox().setOnCheckedChangeListener(null)
            // position and childCategory are captured at bind time; a rebind replaces this
            // listener, so the captured values match the row as last bound.
            holder.getCheckBox().setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val finalChildCategory: FilterValueModel = childCategory
                    onChildCheckChanged(holder, position, finalChildCategory, v)
                }
            })
            // A tap on the name ticks the box as a tap on the box does.
            holder.getLabelText().setOnClickListener { holder.getCheckBox().performClick() }
        }

        private fun onChildCheckChanged(
            holder: ChildViewHolder,
            position: Int,
            childCategory: FilterValueModel,
            v: View
        ) {
            // A check box flips its own state before its click listener runs, so isChecked here is
            // already the new state: ticking an empty box reads true.
            val isChecked: Boolean = holder.getCheckBox().isChecked()
            if (isChecked) {
                checkedPositions.add(position)
            } else {
                checkedPositions.remove(position)
            }
            // Written into the shared model so the dot and the next setChildItems see it; the
            // category's dot only updates when the outer row is rebound.
            childCategory.checked = isChecked
            // false and false mark a check-box change that carries no range count.
            callback(this.filterModel, childCategory, false, false)
        }

        override fun getItemCount(): Int {
            return childCategories.size
        }

        /**
         * The getters read properties declared below them; Kotlin initializes those in the
         * constructor, so the getters return the found views once the holder exists.
         */
        inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun getLabelText(): TextView {
                return labelText
            }

            fun getCheckBox(): AppCompatCheckBox {
                return checkBox
            }

            private val labelText: TextView = itemView.findViewById(R.id.text_child_item)
            private val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox_child_item)
        }
    }
}
