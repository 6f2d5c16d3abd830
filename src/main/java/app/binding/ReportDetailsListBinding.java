/*
 * Binds the report_details_list layout, whose root is a ConstraintLayout, to an export button, a
 * progress bar, a list and a nested toolbar binding. The inflate overloads only build the tree and
 * delegate to bind. bind checks each required child in turn and throws a NullPointerException
 * naming the first missing id. The toolbar child is not stored as a view; it is wrapped by
 * DeleteMarkToolbarBinding.bind, so its inner views are checked by that class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * ViewBinding for {@code report_details_list.xml}
 *
 */
public final class ReportDetailsListBinding {
  /** The view returned by {@link #getRoot()}. */
  private final ConstraintLayout root;

  /** The {@code export_btn} view of type {@link ExtendedFloatingActionButton}. */
  public final ExtendedFloatingActionButton exportBtn;

  /** The {@code progressBar} view of type {@link ProgressBar}. */
  public final ProgressBar progressBar;

  /** The {@code report_list} view of type {@link RecyclerView}. */
  public final RecyclerView reportList;

  /** The binding of the {@code toolbar} view. */
  public final DeleteMarkToolbarBinding toolbarBinding;

  private ReportDetailsListBinding(ConstraintLayout root,
      ExtendedFloatingActionButton exportBtn, ProgressBar progressBar,
      RecyclerView reportList,  DeleteMarkToolbarBinding toolbarBinding) {
    this.root = root;
    this.exportBtn = exportBtn;
    this.progressBar = progressBar;
    this.reportList = reportList;
    this.toolbarBinding = toolbarBinding;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ReportDetailsListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ReportDetailsListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.report_details_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in a fixed order, and a missing view stops the method before any later lookup
   * runs.
   */
  public static ReportDetailsListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.export_btn;
      ExtendedFloatingActionButton exportBtn = ViewBindings.findChildViewById(rootView, id);
      if (exportBtn == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.report_list;
      RecyclerView reportList = ViewBindings.findChildViewById(rootView, id);
      if (reportList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is fetched as a plain View because its typed children are resolved by
      // DeleteMarkToolbarBinding, not here.
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
    	break missingId;  
      }
      // Runs only after the null check, so a missing toolbar id is reported by this method. Any
      // failure inside the nested bind propagates unchanged and is not caught here.
      DeleteMarkToolbarBinding toolbarBinding = DeleteMarkToolbarBinding.bind(toolbarView);
      
      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout, even
      // after all children were found.
      return new ReportDetailsListBinding((ConstraintLayout) rootView, exportBtn, progressBar,
          reportList, toolbarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
