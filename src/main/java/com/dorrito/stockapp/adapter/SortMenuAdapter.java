/*
 * Shows the sort criteria as RecyclerView rows and marks only the selected one with an arrow
 * pointing up for ascending or down for descending. The selection starts from
 * SortCriteria.loadFromPrefs(). Clicking a row either flips the direction of the selected
 * criterion or selects the clicked one, then hands it to the listener. The click handler does not
 * redraw any rows, so the arrows change only when the rows are bound again.
 */
package com.dorrito.stockapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.sorting.SortCriteria;

import java.util.List;

public class SortMenuAdapter extends RecyclerView.Adapter<SortMenuAdapter.SortViewHolder> {
    private List<SortCriteria> sortOptions;
    private SortCriteria selectedOption;
    private SortSelectionListener sortListener;

    public SortMenuAdapter(List<SortCriteria> sortOptions) {
        this.sortOptions = sortOptions;
        // The starting selection comes from saved preferences rather than from the passed list, so
        // it may be an object that is only equal to a list item, not the same instance.
        selectedOption = SortCriteria.loadFromPrefs();
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public SortViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sort_textView);
            iconView = itemView.findViewById(R.id.sort_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a listener is set and sorting is enabled.
                    if (sortListener != null && SortCriteria.isSortEnabled()) {
                        SortCriteria criteria = sortOptions.get(getAdapterPosition());
                        // Clicking the selected criterion again flips its direction in place.
                        // Clicking another one selects that list object as it stands, so it keeps
                        // its own direction.
                        if (criteria.equals(selectedOption)) {
                            // change the asending type
                            selectedOption.setAscending(!selectedOption.isAscending());
                        } else {
                            selectedOption = criteria;
                        }
                        sortListener.onSortChanged(selectedOption);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {
        holder.titleView.setText(sortOptions.get(position).toString());
        // Non-selected rows get GONE so that a recycled view does not keep an arrow from its
        // earlier row.
        if (sortOptions.get(position).equals(selectedOption)) {
            holder.iconView.setVisibility(View.VISIBLE);
            if (selectedOption.isAscending()) {
                holder.iconView.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            }
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_menu_item_layout, parent, false);
        return new SortViewHolder(view);
    }

    public void setSortListener(SortSelectionListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Only replaces the reference; rows keep their old arrows until they are bound again.
     */
    public void setSelectedOption(SortCriteria selectedOption) {
        this.selectedOption = selectedOption;
    }

    @Override
    public int getItemCount() {
        return sortOptions.size();
    }

    public interface SortSelectionListener {
        void onSortChanged(SortCriteria criteria);
    }
}
