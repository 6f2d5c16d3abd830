/*
 * Binds the block-list screen. Its MotionLayout root holds an extended floating button, a
 * RecyclerView, a Barrier and three included sub-layouts. inflate creates the view tree and hands
 * it to bind. bind finds each included root under this layout and passes it to the matching nested
 * binding class, so the range form, the single-number form and the toolbar are each bound against
 * their own subtree. A missing id, here or inside a nested bind, ends in a NullPointerException
 * naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class BlockListBinding {
  private final MotionLayout rootView;

  public final ExtendedFloatingActionButton addBtn;

  public final AddRangeBinding addRangeOfNumbers;

  public final AddSingleNumberBinding addSingleNumber;

  public final Barrier barrier;

  public final RecyclerView blockList;

  /**
   * Refers to the same MotionLayout as rootView, because bind fills it from the root instead of
   * from a lookup.
   */
  public final MotionLayout contentLayout;

  public final DeleteMarkToolbarBinding toolbar;

  private BlockListBinding(MotionLayout rootLayout,
      ExtendedFloatingActionButton addBtn, AddRangeBinding addRangeOfNumbers,
      AddSingleNumberBinding addSingleNumber, Barrier barrier,
      RecyclerView blockList, MotionLayout contentLayout,
      DeleteMarkToolbarBinding toolbar) {
    this.rootView = rootLayout;
    this.addBtn = addBtn;
    this.addRangeOfNumbers = addRangeOfNumbers;
    this.addSingleNumber = addSingleNumber;
    this.barrier = barrier;
    this.blockList = blockList;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
  }

  public MotionLayout getRoot() {
    return rootView;
  }

  public static BlockListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BlockListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so parent only supplies layout
    // parameters and the view is added by hand afterwards. Passing true therefore needs a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.block_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BlockListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.add_btn;
      ExtendedFloatingActionButton addBtn = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.add_range_of_numbers;
      View addRangeOfNumbers = ViewBindings.findChildViewById(rootView, id);
      if (addRangeOfNumbers == null) {
        break missingId;
      }
      // The nested bind searches only under the included root. This keeps ids that both included
      // layouts use, such as top_delim and center_vertical_guideline, resolving inside the right
      // one. A view missing inside it throws from AddRangeBinding with that layout's id.
      AddRangeBinding binding_addRangeOfNumbers = AddRangeBinding.bind(addRangeOfNumbers);

      id = R.id.add_single_number;
      View addSingleNumber = ViewBindings.findChildViewById(rootView, id);
      if (addSingleNumber == null) {
        break missingId;
      }
      AddSingleNumberBinding binding_addSingleNumber = AddSingleNumberBinding.bind(addSingleNumber);

      // The barrier in the layout must carry this id resource.
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.block_list;
      RecyclerView blockList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (blockList == null) {
        break missingId;
      }

      // findChildViewById does not match the root itself, so the root is cast directly rather than
      // looked up by id.
      MotionLayout contentLayout = (MotionLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      DeleteMarkToolbarBinding binding_toolbar = DeleteMarkToolbarBinding.bind(toolbar);

      return new BlockListBinding((MotionLayout) rootView, addBtn, binding_addRangeOfNumbers,
          binding_addSingleNumber, barrier, blockList, contentLayout, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
