/*
 * Adapts a list of CategoryModel to an ExpandableListView, using one row layout for both levels.
 * children supplies each group's subcategories and replaces a null list with an empty one, so
 * counts, child lookups and the arrow check behave the same for every group. Group rows show the
 * arrow only when the group has children and turn it 90 degrees while expanded; child rows always
 * hide it.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ecommerce_503.android.app.R;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The category page as an expandable list: the categories are the groups, in list order, and
 * their subcategories the children. The arrow of a group shows only when it has subcategories.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * The caller's list itself is kept; a null list gives zero groups.
     */
    private final ArrayList<CategoryModel> categories;

    public CategoryExpandableAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * A group whose getSubCategories returns null counts as having zero children, so its arrow is
     * hidden.
     */
    private ArrayList<CategoryModel> children(int groupPosition) {
        ArrayList<CategoryModel> sub = categories.get(groupPosition).getSubCategories();
        return sub != null ? sub : new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so they change whenever the list changes, which is why hasStableIds
     * returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates list_item_category
        // without attaching it, leaving that to the list view.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        CategoryModel category = categories.get(groupPosition);
        ((TextView) view.findViewById(R.id.txtListItem)).setText(PlobalFunctions.fromHtml(category.getCategory_name()));
        View arrow = view.findViewById(R.id.ic_arrow);
        if (arrow != null) {
            arrow.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.GONE);
            // Rotation is set in both states because a recycled row keeps whatever rotation it had
            // before.
            arrow.setRotation(isExpanded ? 90f : 0f);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        CategoryModel child = children(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.txtListItem)).setText(PlobalFunctions.fromHtml(child.getCategory_name()));
        // The arrow is hidden on children even though they share the group layout, since
        // subcategories have no further level.
        View arrow = view.findViewById(R.id.ic_arrow);
        if (arrow != null)
            arrow.setVisibility(View.GONE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so taps on subcategories reach the list's child click
        // listener.
        return true;
    }
}
