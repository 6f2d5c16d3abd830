/*
 * Inflates or wraps the info_screen layout, whose root is a LinearLayout, and exposes its toolbar
 * and a nested MessengerInfoBinding for the info_data block. bind finds info_data first and hands
 * its inner lookups to MessengerInfoBinding.bind before it looks for the toolbar.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class InfoScreenBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MessengerInfoBinding infoData;

  @NonNull
  public final Toolbar toolbar;

  private InfoScreenBinding(@NonNull LinearLayout rootView, @NonNull MessengerInfoBinding infoData,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.infoData = infoData;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.info_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.info_data;
      // Found as a plain View because the nested binding does its own typed lookups;
      // MessengerInfoBinding.bind casts it to LinearLayout and throws with its own missing id,
      // such as supported_messengers, before the toolbar here is ever checked.
      View infoData = ViewBindings.findChildViewById(rootView, id);
      if (infoData == null) {
        break missingId;
      }
      MessengerInfoBinding binding_infoData = MessengerInfoBinding.bind(infoData);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the info_screen root to be a LinearLayout.
      return new InfoScreenBinding((LinearLayout) rootView, binding_infoData, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
