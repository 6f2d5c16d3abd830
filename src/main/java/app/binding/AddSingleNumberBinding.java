/*
 * Binds the single-number entry layout: an EditText with its TextInputLayout, add and cancel
 * Buttons, a Guideline and a divider View. bind walks the ids in a fixed order and either returns
 * a fully populated instance or throws a NullPointerException naming the first id it could not
 * find. Every public field of a returned binding is therefore non-null.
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

public final class AddSingleNumberBinding {
  private final ConstraintLayout rootView;

  public final Button addBlockNumber;

  public final EditText blockNumber;

  public final TextInputLayout blockNumberInput;

  public final Button cancelAddBtn;

  public final Guideline centerVerticalGuideline;

  public final View topDelim;

  /**
   * Private, so bind is the only way to build an instance, and bind calls this only after all six
   * lookups have succeeded.
   */
  private AddSingleNumberBinding(ConstraintLayout rootView,
      Button addBlockNumber, EditText blockNumber,
      TextInputLayout blockNumberInput, Button cancelAddBtn,
      Guideline centerVerticalGuideline, View topDelim) {
    this.rootView = rootView;
    this.addBlockNumber = addBlockNumber;
    this.blockNumber = blockNumber;
    this.blockNumberInput = blockNumberInput;
    this.cancelAddBtn = cancelAddBtn;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.topDelim = topDelim;
  }

  public static AddSingleNumberBinding bind(View rootView) {
    int id;
    // Order decides which id is reported. If block_number and top_delim are both absent, id still
    // holds block_number at the break, because the top_delim lookup never runs.
    missingId: {
      id = R.id.add_block_number;
      Button addBlockNumber = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addBlockNumber == null) {
        break missingId;
      }

      id = R.id.block_number;
      EditText blockNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (blockNumber == null) {
        break missingId;
      }

      id = R.id.block_number_input;
      TextInputLayout blockNumberInput = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (blockNumberInput == null) {
        break missingId;
      }

      id = R.id.cancel_add_btn;
      Button cancelAddBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelAddBtn == null) {
        break missingId;
      }

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.top_delim;
      View topDelim = ViewBindings.findChildViewById(rootView, id);
      if (topDelim == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout throws ClassCastException
      // even when every child was found.
      return new AddSingleNumberBinding((ConstraintLayout) rootView, addBlockNumber, blockNumber,
          blockNumberInput, cancelAddBtn, centerVerticalGuideline, topDelim);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
