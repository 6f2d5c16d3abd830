/*
 * Inflates or wraps the personalized_list layout, rooted in a MotionLayout, and exposes an
 * extended floating action button, a RecyclerView and two nested bindings, one for the
 * add_personalized_message block and one for the toolbar. bind resolves each nested block by
 * passing the found view to that block's own bind, so a missing id deep inside either block aborts
 * the whole bind. The result holds all six references, and getRoot returns the MotionLayout to
 * attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zalneren.keywordmarketingautoresponder.R;

public final class PersonalizedListBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addBtn;

  @NonNull
  public final PersonalizedMessageBinding addPersonalizedMessage;

  /**
   * Same object as the root; set by cast in bind instead of by id.
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final RecyclerView personalizedList;

  @NonNull
  public final DeleteMarkToolbarBinding toolbar;

  private PersonalizedListBinding(@NonNull MotionLayout rootView,
      @NonNull ExtendedFloatingActionButton addBtn,
      @NonNull PersonalizedMessageBinding addPersonalizedMessage,
      @NonNull MotionLayout motionLayout, @NonNull RecyclerView personalizedList,
      @NonNull DeleteMarkToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.addPersonalizedMessage = addPersonalizedMessage;
    this.motionLayout = motionLayout;
    this.personalizedList = personalizedList;
    this.toolbar = toolbar;
  }

  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalizedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalizedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.personalized_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalizedListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_btn;
      ExtendedFloatingActionButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.add_personalized_message;
      // Kept as a plain View because PersonalizedMessageBinding.bind casts it to ConstraintLayout
      // and looks up its eight inner ids.
      View addPersonalizedMessage = ViewBindings.findChildViewById(rootView, id);
      if (addPersonalizedMessage == null) {
        break missingId;
      }
      // Runs before personalized_list is checked, so if this block lacks error_message and
      // personalized_list is also absent, the thrown message names error_message.
      PersonalizedMessageBinding binding_addPersonalizedMessage = PersonalizedMessageBinding.bind(addPersonalizedMessage);

      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.personalized_list;
      RecyclerView personalizedList = ViewBindings.findChildViewById(rootView, id);
      if (personalizedList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // DeleteMarkToolbarBinding.bind is the last step before construction; anything it throws
      // leaves this bind unchanged.
      DeleteMarkToolbarBinding binding_toolbar = DeleteMarkToolbarBinding.bind(toolbar);

      // rootView is passed twice, as the root and as motionLayout, so both fields refer to one
      // view.
      return new PersonalizedListBinding((MotionLayout) rootView, addBtn,
          binding_addPersonalizedMessage, motionLayout, personalizedList, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
