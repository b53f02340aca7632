/*
 * Feeds an expandable list in which each group is a title string and its children are the
 * description strings stored under that title in the map. Group rows show an up or down icon for
 * their expanded state. While BillingManager reports no premium, no full purchase set and no
 * monthly subscription, titles that the checker flags are struck through. Item ids are plain
 * positions and are declared unstable.
 */
package com.dorrito.stockapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.billing.BillingManager;

import java.util.HashMap;
import java.util.List;

public class SubscriptionAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> children;
    private GroupStrikethroughChecker strikethroughChecker;

    public SubscriptionAdapter(Context context,
                               List<String> groups,
                               HashMap<String, List<String>> children,
                               GroupStrikethroughChecker strikethroughChecker) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.strikethroughChecker = strikethroughChecker;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are found by the group's title, not its position, so two groups with the same
        // title share one child list.
        return children.get(groups.get(groupPosition)).get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position serves as the id, which matches hasStableIds() returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        View view = convertView;
        // A recycled convertView is reused; a new view is inflated only when none is given, and it
        // is inflated without a parent.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.subscription_item, null);
        }
        TextView description = view.findViewById(R.id.description);
        description.setText(childText);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the same title lookup that getChild uses.
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = (String) getGroup(groupPosition);
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.subscription_group_item, null);
        }
        TextView name = view.findViewById(R.id.name);
        name.setText(title);
        ImageView leftIcon = view.findViewById(R.id.icon);
        if (isExpanded)
            leftIcon.setImageResource(R.drawable.ic_up);
        else
            leftIcon.setImageResource(R.drawable.ic_down);

        // setPaintFlags replaces all paint flags at once, so setting 0 also clears any other flags
        // the TextView had. When strikethrough is disabled, the flags are left untouched.
        if (isStrikethroughEnabled()) {
            // enable strikethrough feature
            if (strikethroughChecker.isGroupStrikethrough(groupPosition)) {
                // enable strike of the text
                name.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // disable the strike
                name.setPaintFlags(0);
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever groups are added or removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * All three checks must hold. For example, a monthly subscriber without premium gets false
     * here, so no titles are struck through.
     */
    private boolean isStrikethroughEnabled() {
        return BillingManager.getInstance().checkNoPremium()
                && !BillingManager.getInstance().hasAllPurchases()
                && !BillingManager.getInstance().isMonthlySubscribed();
    }

    /**
     * Called by subscription group View to determine if it should be struckthrough or not.
     */
    public interface GroupStrikethroughChecker {
        /**
         * Receives the group position and returns true when that group's title should be struck
         * through.
         */
        boolean isGroupStrikethrough(int position);
    }
}
