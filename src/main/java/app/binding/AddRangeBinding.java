/*
 * Holds typed references to the views of a number-range entry layout: two EditText fields, each
 * paired with a TextInputLayout, a confirm Button, a cancel Button, a Guideline and a plain
 * divider View. Only the static bind builds an instance. It looks up each view under a root it is
 * given and stops at the first id that is absent, reporting that id by resource name in a
 * NullPointerException. There is no inflate here, so the caller passes in a root that is already
 * inflated, as BlockListBinding does with its included view.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputLayout;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class AddRangeBinding {
  /**
   * Kept privately. bind requires the root to be a ConstraintLayout, and it casts the root only
   * after every child lookup has succeeded.
   */
  private final ConstraintLayout rootView;

  public final Button addRangeOfNumbers;

  public final Button cancelRangeOfNumbers;

  public final Guideline centerVerticalGuideline;

  public final EditText endBlockRange;

  public final TextInputLayout endBlockRangeLayout;

  public final EditText startBlockRange;

  public final TextInputLayout startBlockRangeLayout;

  public final View topDelim;

  private AddRangeBinding(ConstraintLayout rootView, Button addRangeOfNumbers,
      Button cancelRangeOfNumbers, Guideline centerVerticalGuideline,
      EditText endBlockRange, TextInputLayout endBlockRangeLayout,
      EditText startBlockRange, TextInputLayout startBlockRangeLayout,
      View topDelim) {
    this.rootView = rootView;
    this.addRangeOfNumbers = addRangeOfNumbers;
    this.cancelRangeOfNumbers = cancelRangeOfNumbers;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.endBlockRange = endBlockRange;
    this.endBlockRangeLayout = endBlockRangeLayout;
    this.startBlockRange = startBlockRange;
    this.startBlockRangeLayout = startBlockRangeLayout;
    this.topDelim = topDelim;
  }

  public static AddRangeBinding bind(View rootView) {
    int id;
    // Each step stores its id in id before the lookup, so breaking out of this block leaves id
    // naming the missing view, and no later view is looked up.
    missingId: {
      id = R.id.add_range_of_numbers;
      // findChildViewById searches below rootView, not rootView itself. A view found under this id
      // but of another type fails the cast with ClassCastException rather than producing the
      // missing-view message.
      Button addRangeOfNumbers = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addRangeOfNumbers == null) {
        break missingId;
      }

      id = R.id.cancel_range_of_numbers;
      Button cancelRangeOfNumbers = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelRangeOfNumbers == null) {
        break missingId;
      }

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.end_block_range;
      EditText endBlockRange = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (endBlockRange == null) {
        break missingId;
      }

      id = R.id.end_block_range_layout;
      TextInputLayout endBlockRangeLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (endBlockRangeLayout == null) {
        break missingId;
      }

      id = R.id.start_block_range;
      EditText startBlockRange = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (startBlockRange == null) {
        break missingId;
      }

      id = R.id.start_block_range_layout;
      TextInputLayout startBlockRangeLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (startBlockRangeLayout == null) {
        break missingId;
      }

      id = R.id.top_delim;
      // Kept as a plain View with no cast, so a view of any type with this id is accepted.
      View topDelim = ViewBindings.findChildViewById(rootView, id);
      if (topDelim == null) {
        break missingId;
      }

      return new AddRangeBinding((ConstraintLayout) rootView, addRangeOfNumbers,
          cancelRangeOfNumbers, centerVerticalGuideline, endBlockRange, endBlockRangeLayout,
          startBlockRange, startBlockRangeLayout, topDelim);
    }
    // getResourceName gives the full package:type/entry form, so if end_block_range is the first
    // id absent, the message ends in id/end_block_range.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
