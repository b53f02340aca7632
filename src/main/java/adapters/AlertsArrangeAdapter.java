package adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.touch.ItemStateListener;
import com.dorrito.stockapp.touch.TouchActionListener;

import java.util.ArrayList;
import java.util.List;

import models.AlertItem;

/**
 * Alerts in their order, each with an on/off switch; rows are reordered by dragging.
 */
public class AlertsArrangeAdapter extends RecyclerView.Adapter<AlertsArrangeAdapter.AlertHolder>
        implements TouchActionListener {
    private List<AlertItem> alerts;
    private boolean changed;

    public AlertsArrangeAdapter(List<AlertItem> alerts) {
        this.alerts = alerts;
    }

    public List<AlertItem> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertItem> alerts) {
        this.alerts = new ArrayList<>(alerts);
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public AlertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlertHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_arrange_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlertHolder holder, int position) {
        AlertItem alert = alerts.get(position);
        holder.name.setText(alert.getName());
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(alert.isEnabled());
        holder.enabled.setOnCheckedChangeListener((button, checked) -> {
            alert.setEnabled(checked);
            changed = true;
        });
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        alerts.add(toPosition, alerts.remove(fromPosition));
        changed = true;
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
    }

    @Override
    public void onSwiped(int position) {
    }

    static class AlertHolder extends RecyclerView.ViewHolder implements ItemStateListener {
        final TextView name;
        final SwitchCompat enabled;

        AlertHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            enabled = view.findViewById(R.id.enabled);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
