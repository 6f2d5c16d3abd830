/*
 * Binds the set_status layout so that each of its controls is reachable as a typed field. These
 * include the status spinner, four run-mode radio buttons with their labels, date and time buttons
 * with their text views, a toolbar, and two nested layouts that are wrapped in their own bindings.
 * inflate inflates the layout, optionally adds it to a parent and then calls bind. bind resolves
 * every view by id in a fixed order and throws on the first one that is missing. Nested sections
 * are handed to SaveCancelBinding.bind and WeekdaysRepeatBinding.bind once their root is found, so
 * those bindings resolve the inner views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.zalneren.callsautoresponder.ui.CustomSpinner;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class SetStatusBinding {
  /**
   * The LinearLayout passed to bind, returned by getRoot. Unlike ContactListBinding, no field
   * exposes the root a second time.
   */
  private final LinearLayout rootView;

  public final ImageView addStatus;

  /**
   * A nested binding rather than a view. Its buttons are reached as buttons.cancelButton and
   * buttons.saveButton, and its root is the view with id buttons inside this layout.
   */
  public final SaveCancelBinding buttons;

  /**
   * A Guideline is a view, so it is resolved and null-checked like the others. It is required,
   * even though it only positions other views.
   */
  public final Guideline centerVerticalGuideline;

  public final RadioButton chooseRunByDate;

  public final RadioButton chooseRunByTime;

  public final RadioButton chooseRunByWeekdays;

  public final RadioButton chooseRunManually;

  public final ConstraintLayout constraintLayout;

  public final ImageView editStatus;

  public final Button endDate;

  public final TextView endDateText;

  public final Button fromDateTime;

  public final TextView fromTimeByDateText;

  public final Button fromTimeByTime;

  public final TextView fromTimeByTimeText;

  public final Button fromWdTime;

  public final TextView fromWdTimeText;

  /**
   * A nested binding built by WeekdaysRepeatBinding.bind from the view with id repeat_by_days.
   */
  public final WeekdaysRepeatBinding repeatByDays;

  public final TextView runByDateText;

  public final TextView runByTimeText;

  public final TextView runByWeekdaysText;

  public final TextView runManuallyText;

  public final Button startDate;

  public final TextView startTimeDescription;

  public final CustomSpinner statuses;

  public final Button toDateTime;

  public final TextView toDateTimeText;

  public final TextView toTimeByDateText;

  public final Button toTimeByTime;

  public final TextView toTimeByTimeText;

  public final Button toWdTime;

  public final TextView toWdTimeText;

  public final Toolbar toolbar;

  /**
   * Private, so bind is the only creator. By the time it runs, every view argument has been found
   * non-null and both nested bindings have been built.
   */
  private SetStatusBinding(@NonNull LinearLayout rootView, @NonNull ImageView addStatus,
      @NonNull SaveCancelBinding buttons, @NonNull Guideline centerVerticalGuideline,
      @NonNull RadioButton chooseRunByDate, @NonNull RadioButton chooseRunByTime,
      @NonNull RadioButton chooseRunByWeekdays, @NonNull RadioButton chooseRunManually,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView editStatus,
      @NonNull Button endDate, @NonNull TextView endDateText, @NonNull Button fromDateTime,
      @NonNull TextView fromTimeByDateText, @NonNull Button fromTimeByTime,
      @NonNull TextView fromTimeByTimeText, @NonNull Button fromWdTime,
      @NonNull TextView fromWdTimeText, @NonNull WeekdaysRepeatBinding repeatByDays,
      @NonNull TextView runByDateText, @NonNull TextView runByTimeText,
      @NonNull TextView runByWeekdaysText, @NonNull TextView runManuallyText,
      @NonNull Button startDate, @NonNull TextView startTimeDescription,
      @NonNull CustomSpinner statuses, @NonNull Button toDateTime, @NonNull TextView toDateTimeText,
      @NonNull TextView toTimeByDateText, @NonNull Button toTimeByTime,
      @NonNull TextView toTimeByTimeText, @NonNull Button toWdTime, @NonNull TextView toWdTimeText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addStatus = addStatus;
    this.buttons = buttons;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.chooseRunByDate = chooseRunByDate;
    this.chooseRunByTime = chooseRunByTime;
    this.chooseRunByWeekdays = chooseRunByWeekdays;
    this.chooseRunManually = chooseRunManually;
    this.constraintLayout = constraintLayout;
    this.editStatus = editStatus;
    this.endDate = endDate;
    this.endDateText = endDateText;
    this.fromDateTime = fromDateTime;
    this.fromTimeByDateText = fromTimeByDateText;
    this.fromTimeByTime = fromTimeByTime;
    this.fromTimeByTimeText = fromTimeByTimeText;
    this.fromWdTime = fromWdTime;
    this.fromWdTimeText = fromWdTimeText;
    this.repeatByDays = repeatByDays;
    this.runByDateText = runByDateText;
    this.runByTimeText = runByTimeText;
    this.runByWeekdaysText = runByWeekdaysText;
    this.runManuallyText = runManuallyText;
    this.startDate = startDate;
    this.startTimeDescription = startTimeDescription;
    this.statuses = statuses;
    this.toDateTime = toDateTime;
    this.toDateTimeText = toDateTimeText;
    this.toTimeByDateText = toTimeByDateText;
    this.toTimeByTime = toTimeByTime;
    this.toTimeByTimeText = toTimeByTimeText;
    this.toWdTime = toWdTime;
    this.toWdTimeText = toWdTimeText;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root gets no layout params from a container and is
   * not attached.
   */
  @NonNull
  public static SetStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so the value returned is always the layout's
    // root LinearLayout and never the parent. The parent is used only to compute layout params.
    View root = inflater.inflate(R.layout.set_status, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, before any
      // binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetStatusBinding bind(@NonNull View rootView) {
    // After a break, this holds the id of the first view that could not be found. The code after
    // the block uses it to build the error message.
    int id;
    // Each failed lookup breaks out of this labeled block, skips the return and ends in the throw
    // below. Views are checked in the order written here, so only the earliest missing one is
    // reported.
    missingId: {
      id = R.id.add_status;
      ImageView addStatus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addStatus == null) {
        break missingId;
      }

      id = R.id.buttons;
      // Kept as a plain View because it is not used directly. Its only use is as the root handed
      // to SaveCancelBinding.bind, which casts it to LinearLayout.
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      // A missing btn_cancel or btn_save does not break out of this block. SaveCancelBinding.bind
      // throws its own NullPointerException, which names the inner id and propagates out of this
      // method.
      SaveCancelBinding buttons_ = SaveCancelBinding.bind(buttons);

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.choose_run_by_date;
      RadioButton chooseRunByDate = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (chooseRunByDate == null) {
        break missingId;
      }

      id = R.id.choose_run_by_time;
      RadioButton chooseRunByTime = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (chooseRunByTime == null) {
        break missingId;
      }

      id = R.id.choose_run_by_weekdays;
      RadioButton chooseRunByWeekdays = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (chooseRunByWeekdays == null) {
        break missingId;
      }

      id = R.id.choose_run_manually;
      RadioButton chooseRunManually = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (chooseRunManually == null) {
        break missingId;
      }

      // The field, the id and the class all share the same name. The view is found as a descendant
      // of the root like every other view.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.edit_status;
      ImageView editStatus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (editStatus == null) {
        break missingId;
      }

      id = R.id.end_date;
      Button endDate = (Button) ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.end_date_text;
      TextView endDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (endDateText == null) {
        break missingId;
      }

      id = R.id.from_date_time;
      Button fromDateTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (fromDateTime == null) {
        break missingId;
      }

      id = R.id.from_time_by_date_text;
      TextView fromTimeByDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fromTimeByDateText == null) {
        break missingId;
      }

      id = R.id.from_time_by_time;
      Button fromTimeByTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (fromTimeByTime == null) {
        break missingId;
      }

      id = R.id.from_time_by_time_text;
      TextView fromTimeByTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fromTimeByTimeText == null) {
        break missingId;
      }

      id = R.id.from_wd_time;
      Button fromWdTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (fromWdTime == null) {
        break missingId;
      }

      id = R.id.from_wd_time_text;
      TextView fromWdTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fromWdTimeText == null) {
        break missingId;
      }

      id = R.id.repeat_by_days;
      // Only checked for presence here. The inner views of this section are resolved by
      // WeekdaysRepeatBinding.bind on the next step, not in this method.
      View repeatByDays = ViewBindings.findChildViewById(rootView, id);
      if (repeatByDays == null) {
        break missingId;
      }
      WeekdaysRepeatBinding repeatByDays_ = WeekdaysRepeatBinding.bind(repeatByDays);

      id = R.id.run_by_date_text;
      TextView runByDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (runByDateText == null) {
        break missingId;
      }

      id = R.id.run_by_time_text;
      TextView runByTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (runByTimeText == null) {
        break missingId;
      }

      id = R.id.run_by_weekdays_text;
      TextView runByWeekdaysText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (runByWeekdaysText == null) {
        break missingId;
      }

      id = R.id.run_manually_text;
      TextView runManuallyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (runManuallyText == null) {
        break missingId;
      }

      id = R.id.start_date;
      Button startDate = (Button) ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_time_description;
      TextView startTimeDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startTimeDescription == null) {
        break missingId;
      }

      id = R.id.statuses;
      // Cast to the project's CustomSpinner type. An id that matches a view of another type throws
      // ClassCastException instead of being reported as missing.
      CustomSpinner statuses = (CustomSpinner) ViewBindings.findChildViewById(rootView, id);
      if (statuses == null) {
        break missingId;
      }

      id = R.id.to_date_time;
      Button toDateTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (toDateTime == null) {
        break missingId;
      }

      id = R.id.to_date_time_text;
      TextView toDateTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toDateTimeText == null) {
        break missingId;
      }

      id = R.id.to_time_by_date_text;
      TextView toTimeByDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toTimeByDateText == null) {
        break missingId;
      }

      id = R.id.to_time_by_time;
      Button toTimeByTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (toTimeByTime == null) {
        break missingId;
      }

      id = R.id.to_time_by_time_text;
      TextView toTimeByTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toTimeByTimeText == null) {
        break missingId;
      }

      id = R.id.to_wd_time;
      Button toWdTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (toWdTime == null) {
        break missingId;
      }

      id = R.id.to_wd_time_text;
      TextView toWdTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toWdTimeText == null) {
        break missingId;
      }

      // The same id name is used by ContactListBinding. The search is limited to this root's
      // descendants, so each binding gets the toolbar in its own tree.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all thirty-one id lookups succeed and both nested binds return. The
      // root is cast unchecked, so a root that is not a LinearLayout fails with
      // ClassCastException.
      return new SetStatusBinding((LinearLayout) rootView, addStatus, buttons_,
          centerVerticalGuideline, chooseRunByDate, chooseRunByTime, chooseRunByWeekdays,
          chooseRunManually, constraintLayout, editStatus, endDate, endDateText, fromDateTime,
          fromTimeByDateText, fromTimeByTime, fromTimeByTimeText, fromWdTime, fromWdTimeText,
          repeatByDays_, runByDateText, runByTimeText, runByWeekdaysText, runManuallyText,
          startDate, startTimeDescription, statuses, toDateTime, toDateTimeText, toTimeByDateText,
          toTimeByTime, toTimeByTimeText, toWdTime, toWdTimeText, toolbar);
    }
    // Converts the saved id into a package:id/entry resource name for the message. This line runs
    // only when the labeled block was left by a break.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, matching the other bindings. Callers
    // that catch this type will also catch failures from the nested SaveCancelBinding.bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
