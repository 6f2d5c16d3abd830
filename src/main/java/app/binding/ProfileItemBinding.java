/*
 * Binds one profile row whose root is a ConstraintLayout. inflate builds it from profile_item and
 * hands it to bind. bind walks seventeen required child IDs in a fixed order, wraps the included
 * repeat_data_show subtree in a nested RepeatDataBinding, and stores everything in public final
 * fields. The first ID that cannot be found ends the walk with a NullPointerException that names
 * it. A returned instance therefore has all fields non-null, and layout is the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class ProfileItemBinding {
    /**
     * Two separate divider views, bottom_delim and delim, each bound as a plain View.
     */
    public final View bottomDelim;
    public final View delim;
    public final ImageView editStatus;
    public final ImageView editTime;
    public final TextView fromDate;
    public final TextView fromTxt;
    /**
     * ImageViews below are looked up only by ID, so any View subclass mismatch in the layout would
     * surface as ClassCastException at the cast in bind.
     */
    public final ImageView hasAlarm;
    public final ProgressBar loadingProgressBar;
    /**
     * Declared among the public fields but private, and reached only through getRoot.
     */
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView: bind passes the single ConstraintLayout cast of the root for both
     * arguments.
     */
    public final ConstraintLayout layout;
    public final ImageView profileMarked;
    public final ImageView profileSettings;
    /**
     * Nested binding for an included subtree, built in the middle of bind's lookup chain rather
     * than at its end.
     */
    public final RepeatDataBinding repeatDataShow;
    public final TextView statusName;
    /**
     * Bound from the ID switchbutton, all lower case, unlike this field's name.
     */
    public final SwitchCompat switchButton;
    public final TextView time;
    public final TextView toDate;
    public final TextView toTxt;
    public final ImageView typeImage;

    /**
     * Takes the root plus eighteen children positionally, in the same order as bind's call at the
     * end of the chain. The layout argument is tenth, and many neighbouring parameters share a
     * type (six ImageViews, six TextViews), so a mistaken position compiles silently. A new child
     * must be added here, as a field, and in the constructor call in bind.
     */
    private ProfileItemBinding(ConstraintLayout constraintLayout, View view, View view2, ImageView imageView, ImageView imageView2, TextView textView, TextView textView2, ImageView imageView3, ProgressBar progressBar, ConstraintLayout constraintLayout2, ImageView imageView4, ImageView imageView5, RepeatDataBinding repeatDataBinding, TextView textView3, SwitchCompat switchCompat, TextView textView4, TextView textView5, TextView textView6, ImageView imageView6) {
        this.rootView = constraintLayout;
        this.bottomDelim = view;
        this.delim = view2;
        this.editStatus = imageView;
        this.editTime = imageView2;
        this.fromDate = textView;
        this.fromTxt = textView2;
        this.hasAlarm = imageView3;
        this.loadingProgressBar = progressBar;
        this.layout = constraintLayout2;
        this.profileMarked = imageView4;
        this.profileSettings = imageView5;
        this.repeatDataShow = repeatDataBinding;
        this.statusName = textView3;
        this.switchButton = switchCompat;
        this.time = textView4;
        this.toDate = textView5;
        this.toTxt = textView6;
        this.typeImage = imageView6;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ProfileItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent only generates the root's LayoutParams;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.profile_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProfileItemBinding bind(View rootView) {
        // id is reassigned before every lookup so that, when the chain falls through, it names the
        // first missing view. For example, with bottom_delim and delim present but edit_status
        // absent, the message ends with the name of R.id.edit_status.
        int id = R.id.bottom_delim;
        View view = ViewBindings.findChildViewById(rootView, R.id.bottom_delim);
        if (view != null) {
            id = R.id.delim;
            View view2 = ViewBindings.findChildViewById(rootView, R.id.delim);
            if (view2 != null) {
                id = R.id.edit_status;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.edit_status);
                if (imageView != null) {
                    id = R.id.edit_time;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.edit_time);
                    if (imageView2 != null) {
                        id = R.id.from_date;
                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.from_date);
                        if (textView != null) {
                            id = R.id.from_txt;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.from_txt);
                            if (textView2 != null) {
                                id = R.id.has_alarm;
                                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.has_alarm);
                                if (imageView3 != null) {
                                    // This ID uses camel case, loadingProgressBar, while its
                                    // neighbours use snake case; bind must use the exact spelling.
                                    id = R.id.loadingProgressBar;
                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.loadingProgressBar);
                                    if (progressBar != null) {
                                        // The root is cast only after the first eight lookups
                                        // succeed. With a root that is not a ConstraintLayout, a
                                        // missing view among those eight is still reported by ID,
                                        // but otherwise the call fails here with
                                        // ClassCastException.
                                        ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
                                        id = R.id.profile_marked;
                                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.profile_marked);
                                        if (imageView4 != null) {
                                            id = R.id.profile_settings;
                                            ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.profile_settings);
                                            if (imageView5 != null) {
                                                id = R.id.repeat_data_show;
                                                View repeatDataShowView = ViewBindings.findChildViewById(rootView, R.id.repeat_data_show);
                                                if (repeatDataShowView != null) {
                                                    // RepeatDataBinding.bind runs before status_name and
                                                    // the later lookups. If it throws, the walk stops
                                                    // there, so a missing view further down the chain is
                                                    // not reported.
                                                    RepeatDataBinding repeatDataShow = RepeatDataBinding.bind(repeatDataShowView);
                                                    id = R.id.status_name;
                                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.status_name);
                                                    if (textView3 != null) {
                                                        // The ID is switchbutton although the field is
                                                        // switchButton.
                                                        id = R.id.switchbutton;
                                                        SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switchbutton);
                                                        if (switchCompat != null) {
                                                            id = R.id.time;
                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.time);
                                                            if (textView4 != null) {
                                                                id = R.id.to_date;
                                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.to_date);
                                                                if (textView5 != null) {
                                                                    id = R.id.to_txt;
                                                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, R.id.to_txt);
                                                                    if (textView6 != null) {
                                                                        // type_image is the last lookup; only when it
                                                                        // succeeds is the instance built.
                                                                        id = R.id.type_image;
                                                                        ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.type_image);
                                                                        if (imageView6 != null) {
                                                                            // constraintLayout appears twice, once for rootView
                                                                            // and once for layout; the remaining arguments
                                                                            // follow the constructor's positional order.
                                                                            return new ProfileItemBinding(constraintLayout, view, view2, imageView, imageView2, textView, textView2, imageView3, progressBar, constraintLayout, imageView4, imageView5, repeatDataShow, textView3, switchCompat, textView4, textView5, textView6, imageView6);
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
        // Reached only when some lookup returned null. The full package:type/entry name of the
        // first missing ID is appended to the fixed message text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
