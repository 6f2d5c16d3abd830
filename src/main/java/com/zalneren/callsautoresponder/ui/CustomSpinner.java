package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that reports a tap while it has nothing to choose from (no adapter or an empty one) to
 * its {@link OnEmptyClickListener}, instead of opening an empty drop-down; SetStatus then offers to
 * add a status.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnEmptyClickListener {
        void onEmptyClick(View parent);
    }

    private OnEmptyClickListener onEmptyClickListener;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEmptyClickListener(OnEmptyClickListener listener) {
        this.onEmptyClickListener = listener;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (onEmptyClickListener != null && (adapter == null || adapter.getCount() == 0)) {
            onEmptyClickListener.onEmptyClick(this);
            return true;
        }
        return super.performClick();
    }
}
