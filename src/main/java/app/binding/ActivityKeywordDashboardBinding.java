/*
 * View binding for the activity_keyword_dashboard layout: inflate builds the view tree from an
 * inflater, and bind looks up eleven required child views by id and wraps them with the root
 * LinearLayout in one immutable object. Callers use inflate when they create the layout and bind
 * when they already hold its root. The object exists only when every child view was found;
 * otherwise bind throws a NullPointerException naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.zalneren.callsautoresponder.ui.CountdownView;
import com.zalneren.keywordmarketingautoresponder.R;

public final class ActivityKeywordDashboardBinding {
  /**
   * Returned by getRoot; bind casts the passed view to LinearLayout, so the layout's root element
   * must stay a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buyAdditionalKeywordsButton;

  @NonNull
  public final TextView emptySubscriptionsMessage;

  @NonNull
  public final LinearLayout familiarLayout;

  @NonNull
  public final TextView familiarPrice;

  @NonNull
  public final CountdownView saleCountdown;

  @NonNull
  public final Button shareBtn;

  @NonNull
  public final ProgressBar spinnerProgress;

  @NonNull
  public final TextView subscriptionCancellationLink;

  @NonNull
  public final TableLayout subscriptionsTable;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button unblockFamiliarMonthButton;

  private ActivityKeywordDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull Button buyAdditionalKeywordsButton, @NonNull TextView emptySubscriptionsMessage,
      @NonNull LinearLayout familiarLayout, @NonNull TextView familiarPrice,
      @NonNull CountdownView saleCountdown, @NonNull Button shareBtn,
      @NonNull ProgressBar spinnerProgress, @NonNull TextView subscriptionCancellationLink,
      @NonNull TableLayout subscriptionsTable, @NonNull Toolbar toolbar,
      @NonNull Button unblockFamiliarMonthButton) {
    this.rootView = rootView;
    this.buyAdditionalKeywordsButton = buyAdditionalKeywordsButton;
    this.emptySubscriptionsMessage = emptySubscriptionsMessage;
    this.familiarLayout = familiarLayout;
    this.familiarPrice = familiarPrice;
    this.saleCountdown = saleCountdown;
    this.shareBtn = shareBtn;
    this.spinnerProgress = spinnerProgress;
    this.subscriptionCancellationLink = subscriptionCancellationLink;
    this.subscriptionsTable = subscriptionsTable;
    this.toolbar = toolbar;
    this.unblockFamiliarMonthButton = unblockFamiliarMonthButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeywordDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no parent to build LayoutParams from, and
    // the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeywordDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, and the method adds it itself, so bind always receives
    // the layout's own root rather than the parent. Passing attachToParent true with a null parent
    // throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_keyword_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKeywordDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so when a view is missing the break leaves id holding that
    // view's id. The order of the checks decides which id is reported when several views are
    // absent.
    missingId: {
      id = R.id.buy_additional_keywords_button;
      // findChildViewById searches the descendants of rootView, so a view with the same id
      // elsewhere in the window is not found here.
      Button buyAdditionalKeywordsButton = ViewBindings.findChildViewById(rootView, id);
      if (buyAdditionalKeywordsButton == null) {
        break missingId;
      }

      id = R.id.empty_subscriptions_message;
      TextView emptySubscriptionsMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptySubscriptionsMessage == null) {
        break missingId;
      }

      id = R.id.familiar_layout;
      LinearLayout familiarLayout = ViewBindings.findChildViewById(rootView, id);
      if (familiarLayout == null) {
        break missingId;
      }

      id = R.id.familiar_price;
      TextView familiarPrice = ViewBindings.findChildViewById(rootView, id);
      if (familiarPrice == null) {
        break missingId;
      }

      id = R.id.sale_countdown;
      CountdownView saleCountdown = ViewBindings.findChildViewById(rootView, id);
      if (saleCountdown == null) {
        break missingId;
      }

      id = R.id.share_btn;
      Button shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.spinner_progress;
      ProgressBar spinnerProgress = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProgress == null) {
        break missingId;
      }

      id = R.id.subscription_cancellation_link;
      TextView subscriptionCancellationLink = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionCancellationLink == null) {
        break missingId;
      }

      id = R.id.subscriptions_table;
      TableLayout subscriptionsTable = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsTable == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unblock_familiar_month_button;
      Button unblockFamiliarMonthButton = ViewBindings.findChildViewById(rootView, id);
      if (unblockFamiliarMonthButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityKeywordDashboardBinding((LinearLayout) rootView,
          buyAdditionalKeywordsButton, emptySubscriptionsMessage, familiarLayout, familiarPrice,
          saleCountdown, shareBtn, spinnerProgress, subscriptionCancellationLink,
          subscriptionsTable, toolbar, unblockFamiliarMonthButton);
    }
    // getResourceName gives the full package:id/entry form of the id, for example ending in
    // id/toolbar when the toolbar is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
