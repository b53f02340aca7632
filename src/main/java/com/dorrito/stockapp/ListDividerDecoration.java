/*
 * RecyclerView decoration that draws the theme's list divider after each visible child.
 * getItemOffsets reserves the divider's intrinsic size below each item (vertical lists) or to its
 * right (horizontal lists), and onDraw paints the divider into that gap. The orientation must be a
 * LinearLayoutManager constant; setOrientation enforces this.
 */
package com.dorrito.stockapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Theme attribute resolved once in the constructor to get the platform divider drawable.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
	private Drawable divider;
	private int orientation;

	public ListDividerDecoration(Context context, int orientation) {
		TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
		setOrientation(orientation);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// Extra space goes only at the bottom (or right) of each item, equal to the divider's
			// intrinsic height (or width).
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVerticalDivider(canvas, parent);
		} else {
			drawHorizontalDivider(canvas, parent);
		}
	}

	/**
	 * Used for horizontal lists: draws a vertical bar spanning the padded height, just right of
	 * each child's right margin.
	 */
	public void drawHorizontalDivider(Canvas canvas, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	public void drawVerticalDivider(Canvas canvas, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider sits just below the child's bottom margin; for example, a bottom of 200,
			// a margin of 8 and a divider height of 2 give bounds 208 to 210.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	public void setOrientation(int orientation) {
		// Accepts only HORIZONTAL or VERTICAL; any other value throws.
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}
}
