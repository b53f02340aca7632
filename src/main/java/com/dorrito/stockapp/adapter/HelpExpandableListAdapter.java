/*
 * Feeds an ExpandableListView with one text row per group string and, under each group, the text
 * rows stored in children for it. Groups and children are looked up by position on every call, so
 * each group string must be a key in children. The ids are just the positions and are declared not
 * stable. Group and child views are recycled through convertView and inflated only when none is
 * supplied.
 */
package com.dorrito.stockapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrito.stockapp.R;

import java.util.HashMap;
import java.util.List;

public class HelpExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> children;

    public HelpExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the child list through the group's text, so two groups with the same text share
        // one child list.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params of the row layout are not
            // applied.
            convertView = inflater.inflate(R.layout.help_desc_item, null);
        }

        TextView childTextView = convertView.findViewById(R.id.description);
        childTextView.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupText = (String) getGroup(groupPosition);

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.help_group_item, null);
        }

        TextView groupTextView = convertView.findViewById(R.id.name);
        groupTextView.setText(groupText);
        // Hide the divider line while the group is expanded.
        if(isExpanded) {
            // Both branches set visibility because a recycled group view keeps whatever state its
            // previous group left on it.
            convertView.findViewById(R.id.divider_line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
