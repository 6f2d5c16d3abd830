/*
 * Wraps an already inflated block rooted in a LinearLayout and exposes three text views found by
 * id. It has no inflate or getRoot and its constructor is private, so instances come only from
 * bind, which InfoScreenBinding calls on its info_data view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class MessengerInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView drivingDesc;

  @NonNull
  public final TextView supportedMessengers;

  @NonNull
  public final TextView supportedMessengersDesc;

  private MessengerInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView drivingDesc,
      @NonNull TextView supportedMessengers, @NonNull TextView supportedMessengersDesc) {
    this.rootView = rootView;
    this.drivingDesc = drivingDesc;
    this.supportedMessengers = supportedMessengers;
    this.supportedMessengersDesc = supportedMessengersDesc;
  }

  @NonNull
  public static MessengerInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id carries an _id suffix that the field name drivingDesc lacks.
      id = R.id.driving_desc_id;
      TextView drivingDesc = ViewBindings.findChildViewById(rootView, id);
      if (drivingDesc == null) {
        break missingId;
      }

      id = R.id.supported_messengers;
      TextView supportedMessengers = ViewBindings.findChildViewById(rootView, id);
      if (supportedMessengers == null) {
        break missingId;
      }

      id = R.id.supported_messengers_desc;
      TextView supportedMessengersDesc = ViewBindings.findChildViewById(rootView, id);
      if (supportedMessengersDesc == null) {
        break missingId;
      }

      return new MessengerInfoBinding((LinearLayout) rootView, drivingDesc, supportedMessengers,
          supportedMessengersDesc);
    }
    // When this runs inside InfoScreenBinding.bind, the exception escapes through it too, so the
    // error names one of these three inner ids, not info_data.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
