/*
 * Extends an EditText with one icon in its left or right compound drawable slot, which becomes a
 * clear icon whenever the text is non-empty. Text changes arrive through an EditTextWatcher and
 * call setClearIconVisible. onTouch consumes touches inside the icon's area and, on release, calls
 * the icon listener or clears the text; other touches go to any listener set with
 * setOnTouchListener.
 */
package com.dorrito.stockapp.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorrito.stockapp.R;

/**
 * EditText with an icon on one side which is swapped
 * for a clear icon while the text is not empty
 */

public class ClearableEditText extends AppCompatEditText
        implements View.OnTouchListener, EditTextWatcher.EditTextChangeListener {
    /**
     * The idle icon, shown on the side iconLocation picks while the text is empty. Its width also
     * sets the size of the tap area in onTouch.
     */
    private Drawable rightIcon;
    private Drawable clearIcon;
    private IconLocation iconLocation = IconLocation.RIGHT;
    private View.OnTouchListener touchListener;
    private OnIconClickListener rightIconListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // super is used because this class's own setOnTouchListener only stores a listener;
        // registering the view itself here is what makes onTouch run.
        super.setOnTouchListener(this);
        addTextChangedListener(new EditTextWatcher(this, this));
        setupDrawables();
        setClearIconVisible(false);
    }

    private void setupDrawables() {
        if (iconLocation != null) {
            // Reuses an icon already set on that side, such as one from the layout, and falls back
            // to the default icon only when that slot is empty.
            rightIcon = getCompoundDrawables()[iconLocation.drawableIndex];
        }
        if (rightIcon == null) {
            rightIcon = getResources().getDrawable(R.drawable.ic_public_black_24dp);
        }
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_close_grey_24dp);
        }
        // Bounds are set because setCompoundDrawables draws each drawable at its existing bounds,
        // and it would draw nothing without them.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
        // Makes sure the icon fits vertically: with 8 px padding at the top and bottom and a 24 px
        // icon, the view is at least 40 px tall.
        int minHeight = getPaddingTop() + rightIcon.getIntrinsicHeight() + getPaddingBottom();
        if (getSuggestedMinimumHeight() < minHeight) {
            setMinimumHeight(minHeight);
        }

    }

    private Drawable getDisplayedDrawable() {
        return iconLocation != null ? getCompoundDrawables()[iconLocation.drawableIndex] : null;
    }

    @Override
    public void onEditTextChanged(EditText editText, String string) {
        boolean show = !TextUtils.isEmpty(string);
        setClearIconVisible(show);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touchEventConsumed = false;
        int x, y;
        if (getDisplayedDrawable() != null) {
            x = (int) event.getX();
            y = (int) event.getY();
            boolean iconTapped = false;
            int left_end, right_end;

            // The tap area covers the icon's side of the view. On the right it runs from the width
            // minus the right padding minus the icon width up to the full width, for example 500 -
            // 16 - 24 = 460 up to 500; on the left it runs from 0 to the left padding plus the
            // icon width.
            left_end = (iconLocation == IconLocation.LEFT) ? 0 : getWidth() - getPaddingRight() - rightIcon.getIntrinsicWidth();
            right_end = (iconLocation == IconLocation.LEFT) ? getPaddingLeft() + rightIcon.getIntrinsicWidth() : getWidth();
            iconTapped = x >= left_end && x <= right_end && y >= 0 && y <= (getBottom() - getTop());

            if (iconTapped) {
                // Every event inside the area is consumed, so EditText's own touch handling never
                // receives it, but the action runs only on ACTION_UP.
                touchEventConsumed = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With a listener set, a tap calls it whether the idle or the clear icon is
                    // showing. Without one, the tap clears the text, and the watcher then swaps
                    // back to the idle icon.
                    if (rightIconListener != null) {
                        rightIconListener.onIconClick();
                    } else {
                        setText("");
                    }
                }
            }
        }

        if (!touchEventConsumed) {
            if (touchListener != null) {
                touchEventConsumed = touchListener.onTouch(v, event);
            }
        }
        return touchEventConsumed;
    }

    public void setClearIcon(Drawable clearIcon) {
        this.clearIcon = clearIcon;
        if (this.clearIcon != null) {
            this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        }
        setClearIconVisible(!TextUtils.isEmpty(getText()));
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        Drawable newDrawable = visible ? clearIcon : rightIcon;
        Log.d("sam_draw", "setClearIconVisible called for " + visible);
        // Changes the drawables only when that slot actually changes, and keeps the other three
        // slots as they are. With a null iconLocation nothing changes.
        if ((iconLocation == IconLocation.LEFT && newDrawable != compoundDrawables[0])
                || (iconLocation == IconLocation.RIGHT && newDrawable != compoundDrawables[2])) {
            Log.d("sam_draw", "drawable changed = " + newDrawable + " rightIcon is " + rightIcon
                                    + " clear = " + clearIcon);
            super.setCompoundDrawables(
                    iconLocation == IconLocation.LEFT ? newDrawable : compoundDrawables[0],
                    compoundDrawables[1],
                    iconLocation == IconLocation.RIGHT ? newDrawable : compoundDrawables[2],
                    compoundDrawables[3]);
        }
    }

    public void setIconLocation(IconLocation iconLocation) {
        // Only stores the side; the icon moves at the next setClearIconVisible call, made on a
        // text change or by setClearIcon or setRightIcon.
        this.iconLocation = iconLocation;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
        if (this.rightIcon != null) {
            this.rightIcon.setBounds(0, 0, this.rightIcon.getIntrinsicWidth(), this.rightIcon.getIntrinsicHeight());
        }
        setClearIconVisible(!TextUtils.isEmpty(getText()));
    }

    public void setRightIconListener(OnIconClickListener rightIconListener) {
        this.rightIconListener = rightIconListener;
    }

    public enum IconLocation {
        LEFT(0), RIGHT(2);

        /**
         * An index into getCompoundDrawables, whose order is left, top, right, bottom.
         */
        final int drawableIndex;

        IconLocation(int index) {
            this.drawableIndex = index;
        }
    }

    public interface OnIconClickListener {
        void onIconClick();
    }

}
