/*
 * Wraps a toolbar layout whose root is itself a Toolbar, holding typed references to its delete
 * and mark-all image buttons. bind finds the two children first, then casts the root, and throws
 * for the first child it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class DeleteMarkToolbarBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnMarkAll;

  @NonNull
  public final Toolbar toolbar;

  private DeleteMarkToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView btnDelete,
      @NonNull ImageView btnMarkAll, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnMarkAll = btnMarkAll;
    this.toolbar = toolbar;
  }

  @NonNull
  public static DeleteMarkToolbarBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_delete;
      ImageView btnDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_mark_all;
      ImageView btnMarkAll = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnMarkAll == null) {
        break missingId;
      }

      // The root itself serves as the toolbar, so rootView and toolbar refer to the same object; a
      // root that is not a Toolbar throws ClassCastException here, after both children were
      // already found.
      Toolbar toolbar = (Toolbar) rootView;

      return new DeleteMarkToolbarBinding((Toolbar) rootView, btnDelete, btnMarkAll, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
