/*
 * Inflates or wraps the old_or_trial_subscription layout, a ConstraintLayout holding a background
 * view, two guidelines and three texts, and exposes them as final fields. bind looks up each id in
 * turn, takes container straight from the root, and throws naming the first id that is absent, so
 * a caller gets every reference or none.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class OldOrTrialSubscriptionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View background;

  /**
   * The field names differ from the ids: firstGuideline is read from guideline1 and
   * secondGuideline from guideline2.
   */
  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final Guideline secondGuideline;

  @NonNull
  public final TextView keywordCount;

  @NonNull
  public final TextView keywordPeriod;

  /**
   * Not a separate child but the root itself, so container and getRoot return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView trialText;

  private OldOrTrialSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View background, @NonNull Guideline firstGuideline,
      @NonNull Guideline secondGuideline, @NonNull TextView keywordCount,
      @NonNull TextView keywordPeriod, @NonNull ConstraintLayout container,
      @NonNull TextView trialText) {
    this.rootView = rootView;
    this.background = background;
    this.firstGuideline = firstGuideline;
    this.secondGuideline = secondGuideline;
    this.keywordCount = keywordCount;
    this.keywordPeriod = keywordPeriod;
    this.container = container;
    this.trialText = trialText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OldOrTrialSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OldOrTrialSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated view is bound at once, so a layout that lacks trial_text fails here rather than
    // at first use.
    View root = inflater.inflate(R.layout.old_or_trial_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OldOrTrialSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
      if (firstGuideline == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
      if (secondGuideline == null) {
        break missingId;
      }

      id = R.id.keyword_count;
      TextView keywordCount = ViewBindings.findChildViewById(rootView, id);
      if (keywordCount == null) {
        break missingId;
      }

      id = R.id.keyword_period;
      TextView keywordPeriod = ViewBindings.findChildViewById(rootView, id);
      if (keywordPeriod == null) {
        break missingId;
      }

      // Taken by cast rather than lookup, between the keyword_period and trial_text checks; it
      // cannot reach the missing-id path, only throw ClassCastException if the root is of another
      // type.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.trial_text;
      TextView trialText = ViewBindings.findChildViewById(rootView, id);
      if (trialText == null) {
        break missingId;
      }

      return new OldOrTrialSubscriptionBinding((ConstraintLayout) rootView, background,
          firstGuideline, secondGuideline, keywordCount, keywordPeriod, container, trialText);
    }
    // id names the last entry tried, which is the absent one; a missing keyword_count, for
    // example, gives a message ending in id/keyword_count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
