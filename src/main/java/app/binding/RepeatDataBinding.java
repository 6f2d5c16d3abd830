package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * Binding for the repeat data views: the weekly repeat image and the weekday views.
 *
 */
public final class RepeatDataBinding {
  /** The root view. */
  private final LinearLayout root;

  /** The {@code repeat_data} view of type {@link LinearLayout}. */
  public final LinearLayout repeatData;

  /** The {@code repeat_weekly_img} view of type {@link ImageView}. */
  public final ImageView repeatWeeklyImg;

  /** The {@code w0_sunday} view of type {@link TextView}. */
  public final TextView sunday;

  /** The {@code w1_monday} view of type {@link TextView}. */
  public final TextView monday;

  /** The {@code w2_tuesday} view of type {@link TextView}. */
  public final TextView tuesday;

  /** The {@code w3_wednesday} view of type {@link TextView}. */
  public final TextView wednesday;

  /** The {@code w4_thursday} view of type {@link TextView}. */
  public final TextView thursday;

  /** The {@code w5_friday} view of type {@link TextView}. */
  public final TextView friday;

  /** The {@code w6_saturday} view of type {@link TextView}. */
  public final TextView saturday;

  /**
   * The weekday parameters run from Sunday to Saturday, matching w0 to w6. All are TextViews, so
   * reordering them still compiles.
   */
  private RepeatDataBinding(LinearLayout root, LinearLayout repeatData, ImageView repeatWeeklyImg,
      TextView sunday, TextView monday, TextView tuesday, TextView wednesday, TextView thursday,
      TextView friday, TextView saturday) {
    this.root = root;
    this.repeatData = repeatData;
    this.repeatWeeklyImg = repeatWeeklyImg;
    this.sunday = sunday;
    this.monday = monday;
    this.tuesday = tuesday;
    this.wednesday = wednesday;
    this.thursday = thursday;
    this.friday = friday;
    this.saturday = saturday;
  }

  /**
   * Requires repeat_data, repeat_weekly_img and the seven weekday views, checked in that order.
   * The id held when the block is left names the first one that is missing.
   */
  public static RepeatDataBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.repeat_data;
      LinearLayout repeatData = ViewBindings.findChildViewById(rootView, id);
      if (repeatData == null) {
        break missingId;
      }

      id = R.id.repeat_weekly_img;
      ImageView repeatWeeklyImg = ViewBindings.findChildViewById(rootView, id);
      if (repeatWeeklyImg == null) {
        break missingId;
      }

      id = R.id.w0_sunday;
      TextView sunday = ViewBindings.findChildViewById(rootView, id);
      if (sunday == null) {
        break missingId;
      }

      id = R.id.w1_monday;
      TextView monday = ViewBindings.findChildViewById(rootView, id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.w2_tuesday;
      TextView tuesday = ViewBindings.findChildViewById(rootView, id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.w3_wednesday;
      TextView wednesday = ViewBindings.findChildViewById(rootView, id);
      if (wednesday == null) {
        break missingId;
      }

      id = R.id.w4_thursday;
      TextView thursday = ViewBindings.findChildViewById(rootView, id);
      if (thursday == null) {
        break missingId;
      }

      id = R.id.w5_friday;
      TextView friday = ViewBindings.findChildViewById(rootView, id);
      if (friday == null) {
        break missingId;
      }

      id = R.id.w6_saturday;
      TextView saturday = ViewBindings.findChildViewById(rootView, id);
      if (saturday == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException. It runs only after
      // all lookups succeed, so a missing view is reported before a wrong root type.
      return new RepeatDataBinding((LinearLayout) rootView, repeatData, repeatWeeklyImg, sunday,
          monday, tuesday, wednesday, thursday, friday, saturday);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a null binding returned, so callers never see a
    // partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /** Returns the root view of this layout. */
  public LinearLayout getRoot() {
    return root;
  }
}
