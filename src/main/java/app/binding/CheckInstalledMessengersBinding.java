/*
 * Binds the layout that lists supported messengers, offers a skip button and embeds a toolbar,
 * exposing each view as a final field. The one-argument inflate delegates to the three-argument
 * one with no parent, which inflates the layout and passes its root to bind. bind casts the root,
 * looks up eleven children in a fixed order and wraps the toolbar view in
 * DeleteMarkToolbarBinding. It throws a NullPointerException naming the first id that was not
 * found. A constructed instance therefore holds a non-null reference in each of its twelve public
 * fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class CheckInstalledMessengersBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root. bind fills it by casting rootView, not by a lookup, so this field
   * and getRoot return one view.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView emailUsDescription;

  @NonNull
  public final TextView firstSupportedMessenger;

  @NonNull
  public final TextView fullFeaturedDescription;

  @NonNull
  public final TextView missingImplementedMessenger;

  @NonNull
  public final TextView pleaseUseOne;

  @NonNull
  public final TextView secondSupportedMessenger;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView supportedMessengersDescription;

  @NonNull
  public final TextView thirdSupportedMessenger;

  /**
   * Wraps the view with id toolbar, which bind finds and then passes to
   * DeleteMarkToolbarBinding.bind.
   */
  @NonNull
  public final DeleteMarkToolbarBinding toolbarBinding;

  @NonNull
  public final TextView yourMessengerNotInTheList;

  private CheckInstalledMessengersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView emailUsDescription,
      @NonNull TextView firstSupportedMessenger, @NonNull TextView fullFeaturedDescription,
      @NonNull TextView missingImplementedMessenger, @NonNull TextView pleaseUseOne,
      @NonNull TextView secondSupportedMessenger, @NonNull Button skipButton,
      @NonNull TextView supportedMessengersDescription, @NonNull TextView thirdSupportedMessenger,
      @NonNull DeleteMarkToolbarBinding toolbarBinding,
      @NonNull TextView yourMessengerNotInTheList) {
    this.rootView = rootView;
    this.container = container;
    this.emailUsDescription = emailUsDescription;
    this.firstSupportedMessenger = firstSupportedMessenger;
    this.fullFeaturedDescription = fullFeaturedDescription;
    this.missingImplementedMessenger = missingImplementedMessenger;
    this.pleaseUseOne = pleaseUseOne;
    this.secondSupportedMessenger = secondSupportedMessenger;
    this.skipButton = skipButton;
    this.supportedMessengersDescription = supportedMessengersDescription;
    this.thirdSupportedMessenger = thirdSupportedMessenger;
    this.toolbarBinding = toolbarBinding;
    this.yourMessengerNotInTheList = yourMessengerNotInTheList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is created with no parent layout parameters and is
   * not attached to anything.
   */
  @NonNull
  public static CheckInstalledMessengersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null because addView is called on it after
   * inflation. Inflating with attach false first keeps the returned view as the layout root for
   * bind.
   */
  @NonNull
  public static CheckInstalledMessengersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.check_installed_messangers_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckInstalledMessengersBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Casting first means a root that is not a LinearLayout fails with ClassCastException before
      // any id is looked up.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.email_us_description;
      TextView emailUsDescription = ViewBindings.findChildViewById(rootView, id);
      if (emailUsDescription == null) {
        break missingId;
      }

      id = R.id.first_supported_messenger;
      TextView firstSupportedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (firstSupportedMessenger == null) {
        break missingId;
      }

      id = R.id.full_featured_description;
      TextView fullFeaturedDescription = ViewBindings.findChildViewById(rootView, id);
      if (fullFeaturedDescription == null) {
        break missingId;
      }

      id = R.id.missing_implemented_messenger;
      TextView missingImplementedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (missingImplementedMessenger == null) {
        break missingId;
      }

      id = R.id.please_use_one;
      TextView pleaseUseOne = ViewBindings.findChildViewById(rootView, id);
      if (pleaseUseOne == null) {
        break missingId;
      }

      id = R.id.second_supported_messenger;
      TextView secondSupportedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (secondSupportedMessenger == null) {
        break missingId;
      }

      id = R.id.skip_btn;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.supported_messengers_description;
      TextView supportedMessengersDescription = ViewBindings.findChildViewById(rootView, id);
      if (supportedMessengersDescription == null) {
        break missingId;
      }

      id = R.id.third_supported_messenger;
      TextView thirdSupportedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (thirdSupportedMessenger == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View because only the nested binding built from it is stored. The null
      // check runs first so that a missing toolbar is reported by id.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      DeleteMarkToolbarBinding toolbarBinding = DeleteMarkToolbarBinding.bind(toolbar);

      id = R.id.your_messenger_not_in_the_list;
      TextView yourMessengerNotInTheList = ViewBindings.findChildViewById(rootView, id);
      if (yourMessengerNotInTheList == null) {
        break missingId;
      }

      // rootView is cast again here. It is the same object already held in container.
      return new CheckInstalledMessengersBinding((LinearLayout) rootView, container,
          emailUsDescription, firstSupportedMessenger, fullFeaturedDescription,
          missingImplementedMessenger, pleaseUseOne, secondSupportedMessenger, skipButton,
          supportedMessengersDescription, thirdSupportedMessenger, toolbarBinding,
          yourMessengerNotInTheList);
    }
    // Runs only after a break. id holds the last id assigned, which is the one whose lookup
    // returned null; for example, it is skip_btn if every view before it was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
