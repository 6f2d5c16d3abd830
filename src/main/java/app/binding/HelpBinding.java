/*
 * Holds typed references to the views of the help layout: a continue button, a dotted progress
 * indicator and a ViewPager2. The inflate overloads build the view tree and pass its root to bind,
 * which resolves the three children in a fixed order and either returns the binding or throws for
 * the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.zalneren.callsautoresponder.ui.HorizontalDottedProgress;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class HelpBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final HorizontalDottedProgress dotsProgress;

  @NonNull
  public final ViewPager2 helpPager;

  private HelpBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnContinue,
      @NonNull HorizontalDottedProgress dotsProgress, @NonNull ViewPager2 helpPager) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.dotsProgress = dotsProgress;
    this.helpPager = helpPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation; attaching is done by hand afterwards,
   * so passing true with a null parent throws at addView.
   */
  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.dots_progress;
      HorizontalDottedProgress dotsProgress = (HorizontalDottedProgress) ViewBindings.findChildViewById(rootView, id);
      if (dotsProgress == null) {
        break missingId;
      }

      id = R.id.help_pager;
      ViewPager2 helpPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (helpPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout whose root is another type passes all three
      // lookups and then fails here with ClassCastException.
      return new HelpBinding((ConstraintLayout) rootView, btnContinue, dotsProgress, helpPager);
    }
    // Reached only by a break, so id is the child just looked up; getResourceName turns it into
    // the package:type/name form shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
