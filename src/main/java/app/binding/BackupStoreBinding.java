/*
 * Binds the backup_store layout, whose root is a DrawerLayout, to typed final fields for each view
 * the screen uses. The inflate overloads build the view tree and then pass its root to bind, so
 * bind is the single place where views are looked up and checked. A binding is only returned once
 * every required child has been found. If any child is missing, bind stops at it and throws a
 * NullPointerException that names its resource id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalneren.callsautoresponder.ui.HorizontalDottedProgress;
import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * ViewBinding for {@code backup_store.xml}
 *
 */
public final class BackupStoreBinding {
  /** The view returned by {@link #getRoot()}. */
  private final DrawerLayout root;

  /** The root view. */
  public final DrawerLayout drawerLayout;

  /** The {@code uploading} view of type {@link LinearLayout}. */
  public final LinearLayout uploading;

  /** The {@code dots_progress} view of type {@link HorizontalDottedProgress}. */
  public final HorizontalDottedProgress dotsProgress;

  /** The {@code backup_description} view of type {@link TextView}. */
  public final TextView backupDescription;

  /** The {@code btn_backup} view of type {@link Button}. */
  public final Button btnBackup;

  /** The {@code toolbar} view of type {@link Toolbar}. */
  public final Toolbar toolbar;

  /** The {@code left_drawer} view of type {@link ExpandableListView}. */
  public final ExpandableListView leftDrawer;

  /**
   * Parameters arrive in bind's lookup order, not in field declaration order, so a caller adding a
   * view must keep both in step.
   */
  private BackupStoreBinding(DrawerLayout root, TextView backupDescription,
      Button btnBackup, HorizontalDottedProgress dotsProgress,
      DrawerLayout drawerLayout,
      ExpandableListView leftDrawer,
      Toolbar toolbar,
      LinearLayout uploading) {
    this.root = root;
    this.backupDescription = backupDescription;
    this.btnBackup = btnBackup;
    this.dotsProgress = dotsProgress;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.toolbar = toolbar;
    this.uploading = uploading;
  }

  /**
   * Returns the same DrawerLayout object as drawerLayout, because bind passes rootView for both.
   */
  public DrawerLayout getRoot() {
    return root;
  }

  public static BackupStoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BackupStoreBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent supply layout params for the root,
    // and the addView below attaches it. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.backup_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BackupStoreBinding bind(View rootView) {
    // id always holds the last id tried, so after a break the failure message names the missing
    // view. For example, if backup_description is found but btn_backup is not, id is
    // R.id.btn_backup when the block exits.
    int id;
    missingId: {
      id = R.id.backup_description;
      TextView backupDescription = ViewBindings.findChildViewById(rootView, id);
      if (backupDescription == null) {
        break missingId;
      }

      id = R.id.btn_backup;
      Button btnBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnBackup == null) {
        break missingId;
      }

      id = R.id.dots_progress;
      HorizontalDottedProgress dotsProgress = ViewBindings.findChildViewById(rootView, id);
      if (dotsProgress == null) {
        break missingId;
      }

      // No lookup happens here because this is the root itself. A root that is not a DrawerLayout
      // throws ClassCastException here rather than the missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ExpandableListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.uploading;
      LinearLayout uploading = ViewBindings.findChildViewById(rootView, id);
      if (uploading == null) {
        break missingId;
      }

      return new BackupStoreBinding((DrawerLayout) rootView, backupDescription, btnBackup,
          dotsProgress, drawerLayout, leftDrawer, toolbar, uploading);
    }
    // The resource name is looked up only on this failure path, so successful binds never touch
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
