/*
 * Gives typed access to the buy keyword fragment layout: two buttons, three text views, a product
 * list and three subscription entries. Each subscription entry is found as a plain view and then
 * wrapped by SubscriptionItemBinding.bind, so its own children are bound by that class and exposed
 * here as nested bindings. inflate builds the tree and hands the root to bind. bind looks up nine
 * ids in order and throws on the first missing one, naming it. An instance is made only when all
 * nine lookups succeed.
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

public final class BuyKeywordFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button claimButton;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView canCancelDesc;

  /**
   * Nested binding for the view with id lifetime_subscription, built by
   * SubscriptionItemBinding.bind. The raw view is not kept as a separate field.
   */
  @NonNull
  public final SubscriptionItemBinding lifetimeSubscription;

  @NonNull
  public final TextView oldOrTrialDesc;

  @NonNull
  public final SubscriptionItemBinding oneMonthSubscription;

  @NonNull
  public final LinearLayout productList;

  @NonNull
  public final TextView subscriptionCancellation;

  @NonNull
  public final SubscriptionItemBinding yearlySubscription;

  private BuyKeywordFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button claimButton, @NonNull Button continueButton,
      @NonNull TextView canCancelDesc, @NonNull SubscriptionItemBinding lifetimeSubscription,
      @NonNull TextView oldOrTrialDesc, @NonNull SubscriptionItemBinding oneMonthSubscription,
      @NonNull LinearLayout productList, @NonNull TextView subscriptionCancellation,
      @NonNull SubscriptionItemBinding yearlySubscription) {
    this.rootView = rootView;
    this.claimButton = claimButton;
    this.continueButton = continueButton;
    this.canCancelDesc = canCancelDesc;
    this.lifetimeSubscription = lifetimeSubscription;
    this.oldOrTrialDesc = oldOrTrialDesc;
    this.oneMonthSubscription = oneMonthSubscription;
    this.productList = productList;
    this.subscriptionCancellation = subscriptionCancellation;
    this.yearlySubscription = yearlySubscription;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent is read by the inflater only for layout parameters. When attachToParent is true, parent
   * also receives the root through addView, so it must be non-null in that case. Inflating with
   * attach set to false keeps the returned view as the layout root, which bind needs.
   */
  @NonNull
  public static BuyKeywordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.buy_keyword_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyKeywordFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_claim;
      Button claimButton = ViewBindings.findChildViewById(rootView, id);
      if (claimButton == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.can_cancel_desc;
      TextView canCancelDesc = ViewBindings.findChildViewById(rootView, id);
      if (canCancelDesc == null) {
        break missingId;
      }

      id = R.id.lifetime_subscription;
      // Looked up as a plain View rather than a typed widget, because only its binding is stored.
      // The null check comes before the nested bind so that a missing entry is reported with this
      // id.
      View lifetimeSubscription = ViewBindings.findChildViewById(rootView, id);
      if (lifetimeSubscription == null) {
        break missingId;
      }
      SubscriptionItemBinding lifetimeSubscriptionBinding = SubscriptionItemBinding.bind(lifetimeSubscription);

      id = R.id.old_or_trial_desc;
      TextView oldOrTrialDesc = ViewBindings.findChildViewById(rootView, id);
      if (oldOrTrialDesc == null) {
        break missingId;
      }

      id = R.id.one_month_subscription;
      View oneMonthSubscription = ViewBindings.findChildViewById(rootView, id);
      if (oneMonthSubscription == null) {
        break missingId;
      }
      SubscriptionItemBinding oneMonthSubscriptionBinding = SubscriptionItemBinding.bind(oneMonthSubscription);

      id = R.id.product_list;
      LinearLayout productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.subscription_cancellation;
      TextView subscriptionCancellation = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionCancellation == null) {
        break missingId;
      }

      id = R.id.yearly_subscription;
      View yearlySubscription = ViewBindings.findChildViewById(rootView, id);
      if (yearlySubscription == null) {
        break missingId;
      }
      SubscriptionItemBinding yearlySubscriptionBinding = SubscriptionItemBinding.bind(yearlySubscription);

      // The root cast happens only here, after all lookups, so a root that is not a LinearLayout
      // passes every check and then fails with ClassCastException.
      return new BuyKeywordFragmentBinding((LinearLayout) rootView, claimButton, continueButton,
          canCancelDesc, lifetimeSubscriptionBinding, oldOrTrialDesc, oneMonthSubscriptionBinding,
          productList, subscriptionCancellation, yearlySubscriptionBinding);
    }
    // Reached only through a break, when id still holds the lookup that returned null.
    // getResourceName turns it into the package-qualified name, for example one ending in
    // :id/btn_continue, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
