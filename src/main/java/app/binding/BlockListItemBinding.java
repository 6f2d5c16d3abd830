/*
 * Binds the views of the block list item layout into typed fields, so callers can read them
 * without repeated lookups. inflate creates the view tree and passes its root to bind. bind casts
 * the root, looks up six children by id in a fixed order and builds the instance. The first child
 * that is not found ends the lookups and raises an error naming its id. All fields are final and
 * set once in the private constructor, so an instance exists only when every view was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class BlockListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind fills this field by casting the root
   * itself rather than by looking up a child.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final View delimiter;

  @NonNull
  public final TextView phoneNumber;

  @NonNull
  public final TextView rangeOfNumbers;

  @NonNull
  public final ImageView userMarkedIcon;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userPic;

  private BlockListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemLayout, @NonNull View delimiter,
      @NonNull TextView phoneNumber, @NonNull TextView rangeOfNumbers,
      @NonNull ImageView userMarkedIcon, @NonNull TextView userName,
      @NonNull ImageView userPic) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.delimiter = delimiter;
    this.phoneNumber = phoneNumber;
    this.rangeOfNumbers = rangeOfNumbers;
    this.userMarkedIcon = userMarkedIcon;
    this.userName = userName;
    this.userPic = userPic;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it. The
   * inflater is always told not to attach, so it returns the new root rather than the parent while
   * still using parent for layout parameters. Attaching, when asked for, happens afterwards by
   * hand.
   */
  @NonNull
  public static BlockListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.block_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails here with
      // ClassCastException instead of producing a missing-view report.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.delim;
      View delimiter = ViewBindings.findChildViewById(rootView, id);
      if (delimiter == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.range_of_numbers;
      TextView rangeOfNumbers = ViewBindings.findChildViewById(rootView, id);
      if (rangeOfNumbers == null) {
        break missingId;
      }

      id = R.id.user_marked;
      ImageView userMarkedIcon = ViewBindings.findChildViewById(rootView, id);
      if (userMarkedIcon == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userpic;
      ImageView userPic = ViewBindings.findChildViewById(rootView, id);
      if (userPic == null) {
        break missingId;
      }

      return new BlockListItemBinding((ConstraintLayout) rootView, itemLayout, delimiter,
          phoneNumber, rangeOfNumbers, userMarkedIcon, userName, userPic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
