/*
 * Wraps an inflated ConstraintLayout block holding two buttons, a guideline, an error text, a
 * title text, a plain top_delim view, and both an EditText and a TextInputLayout. It offers bind
 * alone and no getRoot, and the constructor is private, so PersonalizedListBinding, which passes
 * its add_personalized_message view, and any other caller must go through bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.zalneren.keywordmarketingautoresponder.R;

public final class PersonalizedMessageBinding {
  /**
   * Held privately with no getter, so code that uses this binding reaches the block's root only
   * through the view it passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button assignMessageNumber;

  @NonNull
  public final Button cancelAddBtn;

  @NonNull
  public final Guideline centerVerticalGuideline;

  @NonNull
  public final TextView errorMessage;

  /**
   * personalizedMessage and personalizedMessageInput are looked up separately by their own ids;
   * bind does not check that one lies inside the other.
   */
  @NonNull
  public final EditText personalizedMessage;

  @NonNull
  public final TextInputLayout personalizedMessageInput;

  @NonNull
  public final TextView personalizedMessageTitle;

  @NonNull
  public final View topDelim;

  private PersonalizedMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button assignMessageNumber, @NonNull Button cancelAddBtn,
      @NonNull Guideline centerVerticalGuideline, @NonNull TextView errorMessage,
      @NonNull EditText personalizedMessage, @NonNull TextInputLayout personalizedMessageInput,
      @NonNull TextView personalizedMessageTitle, @NonNull View topDelim) {
    this.rootView = rootView;
    this.assignMessageNumber = assignMessageNumber;
    this.cancelAddBtn = cancelAddBtn;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.errorMessage = errorMessage;
    this.personalizedMessage = personalizedMessage;
    this.personalizedMessageInput = personalizedMessageInput;
    this.personalizedMessageTitle = personalizedMessageTitle;
    this.topDelim = topDelim;
  }

  /**
   * Expects rootView to be a ConstraintLayout that contains all eight ids; checks run in the
   * listed order and the first null ends the block. Example: with cancel_add_btn and top_delim
   * both absent, the exception names cancel_add_btn.
   */
  @NonNull
  public static PersonalizedMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.assign_message_number;
      Button assignMessageNumber = ViewBindings.findChildViewById(rootView, id);
      if (assignMessageNumber == null) {
        break missingId;
      }

      id = R.id.cancel_add_btn;
      Button cancelAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddBtn == null) {
        break missingId;
      }

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.personalized_message;
      // The id must resolve to an EditText or a subclass, or the assignment throws
      // ClassCastException before the null check is reached.
      EditText personalizedMessage = ViewBindings.findChildViewById(rootView, id);
      if (personalizedMessage == null) {
        break missingId;
      }

      id = R.id.personalized_message_input;
      TextInputLayout personalizedMessageInput = ViewBindings.findChildViewById(rootView, id);
      if (personalizedMessageInput == null) {
        break missingId;
      }

      id = R.id.personalized_message_title;
      TextView personalizedMessageTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalizedMessageTitle == null) {
        break missingId;
      }

      id = R.id.top_delim;
      // Typed only as View, so a view of any class with this id passes the check.
      View topDelim = ViewBindings.findChildViewById(rootView, id);
      if (topDelim == null) {
        break missingId;
      }

      return new PersonalizedMessageBinding((ConstraintLayout) rootView, assignMessageNumber,
          cancelAddBtn, centerVerticalGuideline, errorMessage, personalizedMessage,
          personalizedMessageInput, personalizedMessageTitle, topDelim);
    }
    // When called from PersonalizedListBinding.bind, this exception escapes through that method as
    // well, still naming the inner id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
