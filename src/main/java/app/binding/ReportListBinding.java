/*
 * Binds the report-list screen: a ConstraintLayout root with an export floating button, a
 * ProgressBar, a RecyclerView of reports and an included toolbar bound through
 * DeleteMarkToolbarBinding. Either inflate overload builds the tree from the report_list layout
 * and passes it to bind. bind looks up each id in turn and throws a NullPointerException naming
 * the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class ReportListBinding {
  private final ConstraintLayout rootView;

  public final ExtendedFloatingActionButton exportBtn;

  public final ProgressBar progressBar;

  public final RecyclerView reportList;

  public final DeleteMarkToolbarBinding toolbar;

  private ReportListBinding(ConstraintLayout rootView,
      ExtendedFloatingActionButton exportBtn, ProgressBar progressBar,
      RecyclerView reportList, DeleteMarkToolbarBinding toolbar) {
    this.rootView = rootView;
    this.exportBtn = exportBtn;
    this.progressBar = progressBar;
    this.reportList = reportList;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ReportListBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflated root is left unattached, and the layout parameters declared
    // on its root element are not applied.
    return inflate(inflater, null, false);
  }

  public static ReportListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.report_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReportListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.export_btn;
      ExtendedFloatingActionButton exportBtn = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (exportBtn == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.report_list;
      RecyclerView reportList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (reportList == null) {
        break missingId;
      }

      // The toolbar lookup comes last, so a missing toolbar is reported only when export_btn,
      // progressBar and report_list were all found. DeleteMarkToolbarBinding.bind then checks the
      // toolbar's own children.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      DeleteMarkToolbarBinding binding_toolbar = DeleteMarkToolbarBinding.bind(toolbar);

      // The root is cast only at construction, so a root that is not a ConstraintLayout fails here
      // with ClassCastException after all four lookups succeeded.
      return new ReportListBinding((ConstraintLayout) rootView, exportBtn, progressBar, reportList,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
