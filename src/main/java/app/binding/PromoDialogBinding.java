/*
 * Binds the promo dialog layout, whose root is a RelativeLayout. inflate builds it from
 * promo_dialog, either with no parent or against a given one, and passes it to bind. bind resolves
 * twenty-nine required children in a fixed order: seven barriers, the claim button, seven check
 * buttons, twelve text views, the close image and an included subscription item. The included item
 * is then wrapped in a nested SubscriptionItemBinding. The first missing ID aborts the whole bind
 * with a NullPointerException naming it, so a returned instance has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class PromoDialogBinding {
    /**
     * Barriers are ConstraintLayout helpers but still Views, so findChildViewById can return them.
     * Each of the seven is required by bind, just like a visible child.
     */
    public final Barrier barrier1;
    public final Barrier barrier2;
    public final Barrier barrier3;
    public final Barrier barrier4;
    public final Barrier barrier5;
    public final Barrier barrier6;
    public final Barrier barrier7;
    /**
     * Bound from R.id.btn_claim_offer; the field name does not match the ID.
     */
    public final Button claimOfferButton;
    /**
     * check1 to check3 come from IDs check1 to check3, but check4 to check7 come from IDs check_4
     * to check_7. bind uses these exact spellings, so a renamed ID must be changed there too.
     */
    public final ImageButton check1;
    public final ImageButton check2;
    public final ImageButton check3;
    public final ImageButton check4;
    public final ImageButton check5;
    public final ImageButton check6;
    public final ImageButton check7;
    public final TextView claimDescription;
    /**
     * Declared as ImageView although it is bound from the camel-case ID closeDialog.
     */
    public final ImageView closeDialog;
    public final TextView description;
    public final TextView offPercent;
    public final TextView promoTitle;
    public final TextView promoTitleDesc;
    /**
     * Private, exposed only through getRoot as a RelativeLayout. Unlike the
     * ConstraintLayout-rooted bindings, there is no second public field for the root.
     */
    private final RelativeLayout rootView;
    /**
     * Bound from IDs subscription_4 to subscription_7. There are no subscription1 to subscription3
     * text fields; the three subscriptionDesc fields come from subscription_desc1 to
     * subscription_desc3.
     */
    public final TextView subscription4;
    public final TextView subscription5;
    public final TextView subscription6;
    public final TextView subscription7;
    public final TextView subscriptionDesc1;
    public final TextView subscriptionDesc2;
    public final TextView subscriptionDesc3;
    /**
     * Nested binding for the included yearly_offer_subscription subtree, so its inner views are
     * reached through this field rather than through separate fields here.
     */
    public final SubscriptionItemBinding yearlyOfferSubscription;

    /**
     * Takes the root followed by the twenty-nine children in exactly bind's lookup order. The
     * arguments are positional, and long same-typed runs (seven Barriers, seven ImageButtons, a
     * dozen TextViews broken only by the ImageView for closeDialog) would let two swapped
     * arguments compile without complaint. A new child needs a field, a parameter here, an
     * assignment, and a matching position in bind's constructor call.
     */
    private PromoDialogBinding(RelativeLayout relativeLayout, Barrier barrier, Barrier barrier2, Barrier barrier3, Barrier barrier4, Barrier barrier5, Barrier barrier6, Barrier barrier7, Button button, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3, ImageButton imageButton4, ImageButton imageButton5, ImageButton imageButton6, ImageButton imageButton7, TextView textView, ImageView imageView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, TextView textView11, TextView textView12, SubscriptionItemBinding subscriptionItemBinding) {
        this.rootView = relativeLayout;
        this.barrier1 = barrier;
        this.barrier2 = barrier2;
        this.barrier3 = barrier3;
        this.barrier4 = barrier4;
        this.barrier5 = barrier5;
        this.barrier6 = barrier6;
        this.barrier7 = barrier7;
        this.claimOfferButton = button;
        this.check1 = imageButton;
        this.check2 = imageButton2;
        this.check3 = imageButton3;
        this.check4 = imageButton4;
        this.check5 = imageButton5;
        this.check6 = imageButton6;
        this.check7 = imageButton7;
        this.claimDescription = textView;
        this.closeDialog = imageView;
        this.description = textView2;
        this.offPercent = textView3;
        this.promoTitle = textView4;
        this.promoTitleDesc = textView5;
        this.subscription4 = textView6;
        this.subscription5 = textView7;
        this.subscription6 = textView8;
        this.subscription7 = textView9;
        this.subscriptionDesc1 = textView10;
        this.subscriptionDesc2 = textView11;
        this.subscriptionDesc3 = textView12;
        this.yearlyOfferSubscription = subscriptionItemBinding;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Convenience overload with no parent. The inflated root gets no LayoutParams from a parent
     * and is never attached, so the caller decides where it goes.
     */
    public static PromoDialogBinding inflate(LayoutInflater inflater) {
        // Passing false for attachToParent keeps the null parent from ever reaching addView below.
        return inflate(inflater, null, false);
    }

    public static PromoDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false. With a non-null parent, the parent is used only
        // to generate the root's LayoutParams, and the actual attach is done separately.
        View root = inflater.inflate(R.layout.promo_dialog, parent, false);
        if (attachToParent) {
            // The attach happens before bind. If bind then throws, the root has already been added
            // to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static PromoDialogBinding bind(View rootView) {
        // id is reassigned before each lookup, so after a null result it identifies the failing
        // view. For example, if barrier1 to barrier7 all resolve but btn_claim_offer does not, id
        // is R.id.btn_claim_offer when control reaches the throw.
        int id = R.id.barrier1;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier1);
        if (barrier != null) {
            id = R.id.barrier2;
            Barrier barrier2 = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier2);
            if (barrier2 != null) {
                id = R.id.barrier3;
                Barrier barrier3 = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier3);
                if (barrier3 != null) {
                    id = R.id.barrier4;
                    Barrier barrier4 = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier4);
                    if (barrier4 != null) {
                        id = R.id.barrier5;
                        Barrier barrier5 = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier5);
                        if (barrier5 != null) {
                            id = R.id.barrier6;
                            Barrier barrier6 = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier6);
                            if (barrier6 != null) {
                                // barrier7 is the last of the seven barrier lookups; they run
                                // first, so a layout missing a barrier is reported before any
                                // missing button or text.
                                id = R.id.barrier7;
                                Barrier barrier7 = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier7);
                                if (barrier7 != null) {
                                    // The ID looked up is btn_claim_offer; ReminderDialogBinding
                                    // looks up the same ID name for its claimButton.
                                    id = R.id.btn_claim_offer;
                                    Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_claim_offer);
                                    if (button != null) {
                                        id = R.id.check1;
                                        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check1);
                                        if (imageButton != null) {
                                            id = R.id.check2;
                                            ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check2);
                                            if (imageButton2 != null) {
                                                id = R.id.check3;
                                                ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check3);
                                                if (imageButton3 != null) {
                                                    // From here the check IDs contain an underscore,
                                                    // unlike check1 to check3 above.
                                                    id = R.id.check_4;
                                                    ImageButton imageButton4 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check_4);
                                                    if (imageButton4 != null) {
                                                        id = R.id.check_5;
                                                        ImageButton imageButton5 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check_5);
                                                        if (imageButton5 != null) {
                                                            id = R.id.check_6;
                                                            ImageButton imageButton6 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check_6);
                                                            if (imageButton6 != null) {
                                                                id = R.id.check_7;
                                                                ImageButton imageButton7 = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.check_7);
                                                                if (imageButton7 != null) {
                                                                    // The next lookups fix only which missing ID gets
                                                                    // reported when several are absent; each one is
                                                                    // still required.
                                                                    id = R.id.claim_description;
                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.claim_description);
                                                                    if (textView != null) {
                                                                        // A plain ImageView found by the camel-case ID
                                                                        // closeDialog, stored in the closeDialog field.
                                                                        id = R.id.closeDialog;
                                                                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.closeDialog);
                                                                        if (imageView != null) {
                                                                            id = R.id.description;
                                                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.description);
                                                                            if (textView2 != null) {
                                                                                id = R.id.off_percent;
                                                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.off_percent);
                                                                                if (textView3 != null) {
                                                                                    id = R.id.promo_title;
                                                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.promo_title);
                                                                                    if (textView4 != null) {
                                                                                        id = R.id.promo_title_desc;
                                                                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.promo_title_desc);
                                                                                        if (textView5 != null) {
                                                                                            // The subscription text views start at 4. The
                                                                                            // lookups before them cover the title, description
                                                                                            // and discount text views.
                                                                                            id = R.id.subscription_4;
                                                                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_4);
                                                                                            if (textView6 != null) {
                                                                                                id = R.id.subscription_5;
                                                                                                TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_5);
                                                                                                if (textView7 != null) {
                                                                                                    id = R.id.subscription_6;
                                                                                                    TextView textView8 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_6);
                                                                                                    if (textView8 != null) {
                                                                                                        id = R.id.subscription_7;
                                                                                                        TextView textView9 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_7);
                                                                                                        if (textView9 != null) {
                                                                                                            // The three description text views follow the four
                                                                                                            // subscription text views, matching their positions
                                                                                                            // in the constructor.
                                                                                                            id = R.id.subscription_desc1;
                                                                                                            TextView textView10 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_desc1);
                                                                                                            if (textView10 != null) {
                                                                                                                id = R.id.subscription_desc2;
                                                                                                                TextView textView11 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_desc2);
                                                                                                                if (textView11 != null) {
                                                                                                                    id = R.id.subscription_desc3;
                                                                                                                    TextView textView12 = (TextView) ViewBindings.findChildViewById(rootView, R.id.subscription_desc3);
                                                                                                                    if (textView12 != null) {
                                                                                                                        // The included item is found as a plain View first;
                                                                                                                        // its inner children are resolved only by the nested
                                                                                                                        // bind that follows.
                                                                                                                        id = R.id.yearly_offer_subscription;
                                                                                                                        View yearlyOfferView = ViewBindings.findChildViewById(rootView, R.id.yearly_offer_subscription);
                                                                                                                        if (yearlyOfferView != null) {
                                                                                                                            // Runs last, after all twenty-eight direct lookups
                                                                                                                            // succeed. Any exception from
                                                                                                                            // SubscriptionItemBinding.bind propagates as-is,
                                                                                                                            // bypassing the id-based message below.
                                                                                                                            SubscriptionItemBinding yearlyOfferSubscription = SubscriptionItemBinding.bind(yearlyOfferView);
                                                                                                                            // The root is cast to RelativeLayout only here, so a
                                                                                                                            // root of another type yields ClassCastException
                                                                                                                            // after every child was found. The arguments follow
                                                                                                                            // the constructor's positional order exactly.
                                                                                                                            return new PromoDialogBinding((RelativeLayout) rootView, barrier, barrier2, barrier3, barrier4, barrier5, barrier6, barrier7, button, imageButton, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6, imageButton7, textView, imageView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, yearlyOfferSubscription);
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the twenty-nine lookups returned null. getResourceName gives
        // the full package:type/entry name of that ID, appended to the fixed message text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
