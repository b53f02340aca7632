/*
 * View holder whose bind always clears its views first, so subclasses fill content after calling
 * super.bind.
 */
package com.dorrito.stockapp.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void clearContent();

    public void bind(int pos) {
        clearContent();
    }
}
