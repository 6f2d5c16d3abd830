/*
 * Wraps an inflated ConstraintLayout item with a subscription type text, three price texts, a
 * promo button, a background view, and marked and unmarked images plus a RelativeLayout. There is
 * no inflate and the constructor is private, so the caller inflates the item itself and hands the
 * root to bind. bind checks nine ids in order, fills content from the root, and throws naming the
 * first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class SubscriptionItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View background;

  @NonNull
  public final Button btnPromo;

  /**
   * Found by its own id; bind does not check that itemMarked and itemUnmarked sit inside it.
   */
  @NonNull
  public final RelativeLayout checkboxItem;

  @NonNull
  public final ImageView itemMarked;

  @NonNull
  public final ImageView itemUnmarked;

  @NonNull
  public final TextView subscriptionFullPrice;

  /**
   * The root itself under a second name; getRoot and content return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView subscriptionMonthPrice;

  @NonNull
  public final TextView subscriptionOfferPrice;

  @NonNull
  public final TextView subscriptionType;

  private SubscriptionItemBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull Button btnPromo, @NonNull RelativeLayout checkboxItem, @NonNull ImageView itemMarked,
      @NonNull ImageView itemUnmarked, @NonNull TextView subscriptionFullPrice,
      @NonNull ConstraintLayout content, @NonNull TextView subscriptionMonthPrice,
      @NonNull TextView subscriptionOfferPrice, @NonNull TextView subscriptionType) {
    this.rootView = rootView;
    this.background = background;
    this.btnPromo = btnPromo;
    this.checkboxItem = checkboxItem;
    this.itemMarked = itemMarked;
    this.itemUnmarked = itemUnmarked;
    this.subscriptionFullPrice = subscriptionFullPrice;
    this.content = content;
    this.subscriptionMonthPrice = subscriptionMonthPrice;
    this.subscriptionOfferPrice = subscriptionOfferPrice;
    this.subscriptionType = subscriptionType;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Every one of the nine ids must be found under rootView. Example: if item_unmarked and
   * subscription_type are both absent, the fifth check breaks first and the message names
   * item_unmarked.
   */
  @NonNull
  public static SubscriptionItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.btn_promo;
      Button btnPromo = ViewBindings.findChildViewById(rootView, id);
      if (btnPromo == null) {
        break missingId;
      }

      id = R.id.checkbox_item;
      RelativeLayout checkboxItem = ViewBindings.findChildViewById(rootView, id);
      if (checkboxItem == null) {
        break missingId;
      }

      id = R.id.item_marked;
      ImageView itemMarked = ViewBindings.findChildViewById(rootView, id);
      if (itemMarked == null) {
        break missingId;
      }

      id = R.id.item_unmarked;
      ImageView itemUnmarked = ViewBindings.findChildViewById(rootView, id);
      if (itemUnmarked == null) {
        break missingId;
      }

      id = R.id.subscription_full_price;
      TextView subscriptionFullPrice = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionFullPrice == null) {
        break missingId;
      }

      // Set by cast between the full price and month price checks rather than by lookup, so it
      // adds no missing-id case; a root that is not a ConstraintLayout throws ClassCastException
      // here.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.subscription_month_price;
      TextView subscriptionMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionMonthPrice == null) {
        break missingId;
      }

      id = R.id.subscription_offer_price;
      TextView subscriptionOfferPrice = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionOfferPrice == null) {
        break missingId;
      }

      id = R.id.subscription_type;
      TextView subscriptionType = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionType == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; each field then stays fixed for the
      // life of the binding.
      return new SubscriptionItemBinding((ConstraintLayout) rootView, background, btnPromo,
          checkboxItem, itemMarked, itemUnmarked, subscriptionFullPrice, content,
          subscriptionMonthPrice, subscriptionOfferPrice, subscriptionType);
    }
    // getResourceName expands the int id into its package:type/entry form, so the message names
    // the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
