/*
 * Binds the reminder dialog layout, whose root is a RelativeLayout. inflate builds it from
 * reminder_dialog, with or without a parent, and bind resolves five required children in a fixed
 * order. It stores them with the root in public final fields, or throws a NullPointerException
 * naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class ReminderDialogBinding {
    /**
     * Bound from R.id.btn_claim_offer, the same ID name that PromoDialogBinding uses for
     * claimOfferButton; each binding searches only under its own root.
     */
    public final Button claimButton;
    public final ImageView closeDialog;
    public final TextView reminderTitle;
    public final TextView reminderTitleDesc;
    /**
     * Private, and exposed only through getRoot.
     */
    private final RelativeLayout rootView;
    public final ImageView userMarked;

    private ReminderDialogBinding(RelativeLayout relativeLayout, Button button, ImageView imageView, TextView textView, TextView textView2, ImageView imageView2) {
        this.rootView = relativeLayout;
        this.claimButton = button;
        this.closeDialog = imageView;
        this.reminderTitle = textView;
        this.reminderTitleDesc = textView2;
        this.userMarked = imageView2;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ReminderDialogBinding inflate(LayoutInflater inflater) {
        // No parent, so the root gets no LayoutParams from a parent and is never attached by this
        // call.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null or addView throws; the parent otherwise
     * only generates LayoutParams.
     */
    public static ReminderDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.reminder_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ReminderDialogBinding bind(View rootView) {
        // id tracks the lookup in progress. For example, if btn_claim_offer and closeDialog
        // resolve but reminder_title does not, the message names reminder_title.
        int id = R.id.btn_claim_offer;
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_claim_offer);
        if (button != null) {
            id = R.id.closeDialog;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.closeDialog);
            if (imageView != null) {
                id = R.id.reminder_title;
                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.reminder_title);
                if (textView != null) {
                    id = R.id.reminder_title_desc;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.reminder_title_desc);
                    if (textView2 != null) {
                        // user_marked is also an ID that PersonalizedListItemBinding looks up, in
                        // a different layout.
                        id = R.id.user_marked;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.user_marked);
                        if (imageView2 != null) {
                            // The RelativeLayout cast runs only after all five lookups succeed.
                            return new ReminderDialogBinding((RelativeLayout) rootView, button, imageView, textView, textView2, imageView2);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
