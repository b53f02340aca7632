/*
 * Shows a small dialog for viewing and editing the note of one alert. The save button writes the
 * trimmed text onto the passed Alert object and stores that alert through WatchlistManager under
 * its own watchlist id. The cancel and close buttons only dismiss.
 */
package com.dorrito.stockapp.alertpopup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.watchlist.WatchlistManager;

public class AlertNotePopup {
    public static void showNoteDialog(Context context, final Alert alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.add_alert_note_popup,null);
        builder.setView(view);
        builder.setCancelable(true);

        final EditText note = view.findViewById(R.id.notes_edittext);
        TextView title = view.findViewById(R.id.title);
        // The title includes the alert's formatted ticker.
        title.setText(context.getString(R.string.notes_title, AppUtils.formatTicker(alert.getTicker())));
        // A null or empty note leaves the field blank.
        if (alert.getNote() != null && !alert.getNote().isEmpty()) {
            note.setText(alert.getNote());
        }
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.negativeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.postiveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noteText = note.getText().toString().trim();
                String oldText = alert.getNote();
                // A null old note counts as empty, so entering only spaces when no note exists
                // saves nothing and shows no toast. Clearing an existing note stores "" rather
                // than null.
                if (!noteText.equals(oldText == null ? "" : oldText)) {
                    alert.setNote(noteText);
                    WatchlistManager.getInstance().addAlert(alert.getWatchlistId(),alert);
                    AppUtils.showShortToast(R.string.notes_saved_msg, Gravity.CENTER);
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
