/*
 * Binds a coordinator layout holding a floating action button and a frame container, exposing both
 * as final fields. It is built only through bind, which looks up the two ids in order and throws a
 * NullPointerException naming the first one that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalneren.keywordmarketingautoresponder.R;

public final class ProfilesContentBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton floatingActionButton;

  @NonNull
  public final FrameLayout profilesContainer;

  private ProfilesContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton floatingActionButton,
      @NonNull FrameLayout profilesContainer) {
    this.rootView = rootView;
    this.floatingActionButton = floatingActionButton;
    this.profilesContainer = profilesContainer;
  }

  /**
   * rootView can be the root of an included layout: SetProfileBinding passes in the view it finds
   * under its data id. The cast to CoordinatorLayout happens only after both lookups succeed.
   */
  @NonNull
  public static ProfilesContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.floatingActionButton;
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.profiles_container;
      FrameLayout profilesContainer = ViewBindings.findChildViewById(rootView, id);
      if (profilesContainer == null) {
        break missingId;
      }

      return new ProfilesContentBinding((CoordinatorLayout) rootView, floatingActionButton,
          profilesContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
