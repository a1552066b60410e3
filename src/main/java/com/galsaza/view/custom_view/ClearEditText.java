/*
 * Shows a clear icon while the field holds text and treats a release on its right edge as a
 * request to empty it.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galsaza.AllStream.R;

/** An input field with a clear icon at its end while it holds text; tapping the icon empties it. */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the right drawable is set; it goes away when the text is emptied, by the
                // clear tap as well.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, s.length() > 0 ? R.drawable.icon_search_clear : 0, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCompoundDrawables()[2] is the right drawable; the hit area is the icon plus the right
        // padding, measured from the view's right edge.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            // Returning true consumes the release, so super never handles it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
