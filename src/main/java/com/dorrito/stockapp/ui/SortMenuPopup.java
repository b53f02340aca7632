/*
 * Shows a focusable dropdown over an anchor view holding a list of sort criteria and an on/off
 * switch. Every change a user makes is gated by the billing check: without the monthly or premium
 * entitlement a list selection is ignored and the switch shows a toast instead. Accepted changes
 * are saved through SortCriteria and passed to the SortListener given at construction, so callers
 * re-sort from that callback. Turning the switch off saves and reports Disabled, and the list is
 * dimmed to half opacity while sorting is off.
 */
package com.dorrito.stockapp.ui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.adapter.SortMenuAdapter;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.sorting.SortCriteria;

public class SortMenuPopup {
    private SortListener listener;

    public SortMenuPopup(SortListener listener) {
        this.listener = listener;
    }

    public void showSortMenu(View anchor) {
        final Context context = anchor.getContext();
        View popupView = LayoutInflater.from(context).inflate(R.layout.sort_menu_layout, null);

        final RecyclerView recyclerView = popupView.findViewById(R.id.sort_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final SortMenuAdapter adapter = new SortMenuAdapter(SortCriteria.getSelectableCriteria());
        adapter.setSortListener(new SortMenuAdapter.SortSelectionListener() {
            @Override
            public void onSortChanged(SortCriteria selectedCriteria) {
                // Non-entitled users get no refresh, no saved criteria and no callback.
                if(!BillingManager.getInstance().hasMonthlyOrPremium1())
                    return;
                adapter.notifyDataSetChanged();
                SortCriteria.saveToPrefs(selectedCriteria);
                listener.onSortSelected(selectedCriteria);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        final SwitchCompat sortSwitch = popupView.findViewById(R.id.sort_switch);
        sortSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (!BillingManager.getInstance().hasMonthlyOrPremium1()) {
                    Toast sortToast = Toast.makeText(context, R.string.premium_sort_error_msg, Toast.LENGTH_SHORT);
                    sortToast.setGravity(Gravity.CENTER, 0, 0);
                    sortToast.show();
                    // Sorting is premium only, so turn the switch back off.
                    Log.d("tarun_check","isCheck = "+isCheck);
                    if (isCheck)
                        sortSwitch.setChecked(false);
                } else if (isCheck) {
                    // When the switch is turned on, a previously saved Disabled becomes ascending
                    // ByName, which is saved, selected and reported; any other saved criteria is
                    // left as it is without a callback.
                    recyclerView.setAlpha(1.0f);
                    SortCriteria criteria = SortCriteria.loadFromPrefs();
                    if(criteria.equals(SortCriteria.Disabled)){
                        criteria = SortCriteria.ByName;
                        criteria.setAscending(true);
                        SortCriteria.saveToPrefs(criteria);
                        adapter.setSelectedOption(criteria);
                        adapter.notifyDataSetChanged();
                        listener.onSortSelected(criteria);
                    }
                } else {
                    recyclerView.setAlpha(0.5f);
                    SortCriteria.saveToPrefs(SortCriteria.Disabled);
                    adapter.setSelectedOption(SortCriteria.Disabled);
                    adapter.notifyDataSetChanged();
                    listener.onSortSelected(SortCriteria.Disabled);
                }
            }
        });
        // The switch listener is attached first, so setting the initial state runs it whenever
        // that state differs from the layout's default.
        sortSwitch.setChecked(SortCriteria.isSortEnabled());
        recyclerView.setAlpha(SortCriteria.isSortEnabled() ? 1.0f : 0.5f);

        // Show it.
        PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        int specWidthMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specHeightMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with unspecified specs gives the popup's natural width before it is shown,
        // which the x offset needs.
        popupView.measure(specWidthMode, specHeightMode);
        // Shifts the popup left by its width less the offset dimension and up by the anchor's
        // height, so it opens over the anchor rather than below it.
        popupWindow.showAsDropDown(anchor, -(popupView.getMeasuredWidth() - (int) context.getResources().getDimension(R.dimen.popupwindow_x_offet)), -anchor.getHeight());
    }

    public interface SortListener {
        void onSortSelected(SortCriteria criteria);
    }
}
