/*
 * Binds a linear layout that includes the profiles content layout, exposing it as a nested
 * ProfilesContentBinding. inflate builds the tree and passes the root to bind, which finds the
 * view with id data and hands it to ProfilesContentBinding.bind. If that view is absent, a
 * NullPointerException names the data id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class SetProfileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProfilesContentBinding dataBinding;

  private SetProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ProfilesContentBinding dataBinding) {
    this.rootView = rootView;
    this.dataBinding = dataBinding;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetProfileBinding bind(@NonNull View rootView) {
    // The included layout is bound through its own binding class.
    int id;
    missingId: {
      // The assignment inside the argument sets id before the lookup, so the error path always has
      // the id it needs.
      View data = ViewBindings.findChildViewById(rootView, id = R.id.data);
      if (data == null) {
        break missingId;
      }
      ProfilesContentBinding dataBinding = ProfilesContentBinding.bind(data);

      // The root is cast only after the nested bind, so a missing child inside the included layout
      // is reported before a wrong root type is.
      return new SetProfileBinding((LinearLayout) rootView, dataBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
