/*
 * Supplies spinner rows for a list of subscription plans and reuses row views through an
 * ItemHolder kept in each view's tag. The label depends on subscriptionType: for "native" in any
 * letter case it joins optionName and planValue with a space, and otherwise it is planValue alone.
 * getItem returns planName rather than the shown label.
 */
package ecommerce_503.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ecommerce_503.android.app.R
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel

class SubscriptionSpinnerAdapter(
    private val context: Context,
    private var dataSource: List<SubscriptionPlanModel>,
    private val subscriptionType: String
) : BaseAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position].planName
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ItemHolder
        var v = convertView
        // A new row is inflated and its holder is stored in the tag, so a recycled row reuses the
        // holder without looking up the view again.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_spinner, parent, false)
            holder = ItemHolder(v)
            v.tag = holder
        } else {
            holder = v.tag as ItemHolder
        }

        // For example, type "native" with option X and value Y shows "X Y", while "recharge" or
        // any other type shows "Y".
        val title:String = when{
            subscriptionType.equals("recharge", ignoreCase = true) -> dataSource[position].planValue
            subscriptionType.equals("native", ignoreCase = true) -> dataSource[position].optionName + " " + dataSource[position].planValue
            else -> dataSource[position].planValue
        }

        holder.titleView.setText(title)
        return v
    }

    private class ItemHolder(row: View?) {
        val titleView: TextView

        init {
            titleView = row?.findViewById(R.id.tvSpinnerTitle) as TextView
        }

    }

}
