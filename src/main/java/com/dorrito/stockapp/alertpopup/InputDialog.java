/*
 * Builds a custom AlertDialog that either asks for one line of text or shows a description. The
 * dialog has a heading and two text-view buttons. Builder gathers string resource ids and a mode
 * flag, resolves the description or hint text, and passes them to the private constructor. The
 * constructor inflates the layout, fills it and creates the dialog. Button clicks reach the
 * Listener: the negative button reports and then dismisses, while the positive button only
 * reports, so closing after a positive answer is left to the caller through dismiss().
 */
package com.dorrito.stockapp.alertpopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.stockapp.R;

public class InputDialog {
    /**
     * True when the dialog shows a description instead of a text field; it is fixed for the
     * dialog's life and read at each positive click.
     */
    private boolean descriptionMode;
    private TextView positiveButton;
    private TextView negativeButton;
    private EditText editText;
    private AlertDialog dialog;

    public interface Listener {
        void onPositive(String input);
        void onNegative();
    }

    /**
     * Resolves the title and button strings itself, while the description and hint arrive already
     * resolved from Builder; titleRes, positiveRes and negativeRes must be valid string ids for
     * getString to succeed.
     */
    private InputDialog(Context context, boolean descriptionMode, int titleRes,
                        String description, String hintText, int positiveRes, int negativeRes, Listener listener) {
        this.descriptionMode = descriptionMode;
        String title = context.getString(titleRes);
        String positive = context.getString(positiveRes);
        String negative = context.getString(negativeRes);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
        builder.setView(layout);

        negativeButton = layout.findViewById(R.id.negativeBtn);
        positiveButton = layout.findViewById(R.id.positive_btn);
        TextInputLayout textInputLayout = layout.findViewById(R.id.edit_text_layout);
        editText = layout.findViewById(R.id.edit_text);
        TextView headingView = layout.findViewById(R.id.heading_textView);
        TextView descriptionView = layout.findViewById(R.id.dialog_description);
        descriptionView.setVisibility(View.VISIBLE);

        headingView.setText(title);
        positiveButton.setText(positive);
        negativeButton.setText(negative);

        // Exactly one of the text field and the description ends up visible; the hint is set on
        // the TextInputLayout rather than on the EditText itself.
        if (descriptionMode) {
            textInputLayout.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            textInputLayout.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            textInputLayout.setHint(hintText);
        }

        this.dialog = builder.create();

        // Wiring runs last because the negative click handler uses the dialog field, which is
        // assigned just above.
        setListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * A null listener leaves both buttons without click handlers, so neither button reacts;
     * calling again with a listener replaces both handlers.
     */
    public void setListener(final Listener listener) {
        if (listener == null)
            return;

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In description mode there is no text field to read, so onPositive receives an
                // empty string.
                String text = descriptionMode ? "" : editText.getText().toString();
                listener.onPositive(text);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegative();
                // The listener runs before dismiss, so it is called while the dialog is still
                // open.
                dialog.dismiss();
            }
        });
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private int descriptionRes;
        private int titleRes;
        private int hintRes;

        private String description;
        private int negativeRes;
        private Listener listener;
        private int positiveRes;
        private boolean useDescription;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * In description mode a non-empty description string wins over descriptionRes; for example
         * setDescription("") with descriptionRes set shows the resource text. Outside description
         * mode hintRes is resolved, so it must be set to a valid id, because unset int fields stay
         * 0.
         */
        public InputDialog build() {
            String description;
            String hint;

            if (useDescription) {
                description = (this.description == null || this.description.isEmpty())
                        ? context.getString(descriptionRes) : this.description;
                hint = "";
            } else {
                description = "";
                hint = context.getString(hintRes);
            }

            return new InputDialog(context, useDescription, titleRes, description, hint, positiveRes, negativeRes, listener);
        }

        public Builder setUseDescription(boolean useDescription) {
            this.useDescription = useDescription;
            return this;
        }

        public Builder setDescriptionRes(int descriptionRes) {
            this.descriptionRes = descriptionRes;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setHintRes(int hintRes) {
            this.hintRes = hintRes;
            return this;
        }

        public Builder setNegativeRes(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public Builder setPositiveRes(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
    }
}
