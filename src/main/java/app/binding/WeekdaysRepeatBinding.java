package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * Binding for the weekly repeat check box and the weekday views.
 *
 */
public final class WeekdaysRepeatBinding {
  /** The root view. */
  private final LinearLayout root;

  /** The {@code repeat_weekly} view of type {@link CheckBox}. */
  public final CheckBox repeatWeekly;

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
   * The weekday parameters run from Sunday to Saturday, matching w0 to w6. All are TextViews, so a
   * swapped pair still compiles.
   */
  private WeekdaysRepeatBinding(LinearLayout root, CheckBox repeatWeekly, TextView sunday,
      TextView monday, TextView tuesday, TextView wednesday, TextView thursday, TextView friday,
      TextView saturday) {
    this.root = root;
    this.repeatWeekly = repeatWeekly;
    this.sunday = sunday;
    this.monday = monday;
    this.tuesday = tuesday;
    this.wednesday = wednesday;
    this.thursday = thursday;
    this.friday = friday;
    this.saturday = saturday;
  }

  /**
   * The check box and the seven weekday views are all required. Each step sets id before its
   * lookup, so leaving the block reports the first view that is missing.
   */
  public static WeekdaysRepeatBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.repeat_weekly;
      CheckBox repeatWeekly = ViewBindings.findChildViewById(rootView, id);
      if (repeatWeekly == null) {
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

      // The cast throws ClassCastException if the root is not a LinearLayout. It runs only after
      // every child was found, so a missing view is reported first.
      return new WeekdaysRepeatBinding((LinearLayout) rootView, repeatWeekly, sunday, monday,
          tuesday, wednesday, thursday, friday, saturday);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by this exception, never by returning null. Callers get either a
    // complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
