package com.zalneren.callsautoresponder.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Opens and closes one settings section of a screen: a click on its arrow or title shows or hides the
 * section's content and turns the arrow.
 */
public class ExpandToggle implements View.OnClickListener {
    private final ImageView arrow;
    private final View content;
    private boolean expanded;

    public ExpandToggle(ImageView arrow, View content, boolean expanded) {
        this.arrow = arrow;
        this.content = content;
        this.expanded = expanded;
        apply();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        apply();
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    private void apply() {
        content.setVisibility(expanded ? View.VISIBLE : View.GONE);
        arrow.setRotation(expanded ? 180f : 0f);
    }
}
