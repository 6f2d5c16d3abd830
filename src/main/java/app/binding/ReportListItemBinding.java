/*
 * Binds one report row. Its LinearLayout root holds a profile name, a start-sending time, three
 * ImageViews, a divider View and sixteen pairs, each pairing a count TextView with a LinearLayout.
 * One pair is for sent messages; each other pair is named after a messaging service. inflate
 * builds the row from report_list_item under a given parent and calls bind. bind checks the ids in
 * a fixed order and throws a NullPointerException naming the first one absent, so every field of a
 * returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

/**
 * Fields mostly come in pairs named xCount and xLayout, bound from ids with the same stem, for
 * example sent_count and sent_layout. Each count is a TextView and each layout a LinearLayout.
 */
public final class ReportListItemBinding {
  /**
   * The same object as überGridLayout, since bind passes the root view for both; getRoot returns
   * it.
   */
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so the view under default_delim may be of any class; bind applies no cast
   * to it.
   */
  public final View defaultDelim;

  public final ImageView detatils;

  public final TextView discordCount;

  public final LinearLayout discordLayout;

  public final TextView facebookCount;

  public final LinearLayout facebookLayout;

  public final TextView googleVoiceCount;

  public final LinearLayout googleVoiceLayout;

  public final TextView hangoutsCount;

  public final LinearLayout hangoutsLayout;

  public final TextView instagramCount;

  public final LinearLayout instagramLayout;

  public final TextView kakaoTalkCount;

  public final LinearLayout kakaoTalkLayout;

  public final TextView lineCount;

  public final LinearLayout lineLayout;

  public final TextView linkedinCount;

  public final LinearLayout linkedinLayout;

  public final TextView msTeamsCount;

  public final LinearLayout msTeamsLayout;

  public final TextView profileName;

  public final TextView sentCount;

  public final LinearLayout sentLayout;

  /**
   * Not looked up by id. bind assigns the root view itself, so this is the LinearLayout that
   * getRoot returns and that holds every other field.
   */
  public final LinearLayout überGridLayout;

  public final TextView signalCount;

  public final LinearLayout signalLayout;

  public final TextView skypeCount;

  public final LinearLayout skypeLayout;

  public final TextView startSendingTime;

  public final TextView telegramCount;

  public final LinearLayout telegramLayout;

  /**
   * Like detatils and userpic, this is bound with an ImageView cast, so a view of another type
   * under its id throws ClassCastException rather than the missing-view message.
   */
  public final ImageView userMarked;

  public final ImageView userpic;

  public final TextView viberCount;

  public final LinearLayout viberLayout;

  public final TextView whatsBusinessCount;

  public final LinearLayout whatsBusinessLayout;

  public final TextView whatsCount;

  public final LinearLayout whatsLayout;

  /**
   * Arguments of the same type are matched only by position. bind must therefore pass all forty in
   * exactly this order, or counts and layouts end up in the wrong fields without any compile
   * error.
   */
  private ReportListItemBinding(LinearLayout rootView, View defaultDelim,
      ImageView detatils, TextView discordCount,
      LinearLayout discordLayout, TextView facebookCount,
      LinearLayout facebookLayout, TextView googleVoiceCount,
      LinearLayout googleVoiceLayout, TextView hangoutsCount,
      LinearLayout hangoutsLayout, TextView instagramCount,
      LinearLayout instagramLayout, TextView kakaoTalkCount,
      LinearLayout kakaoTalkLayout, TextView lineCount,
      LinearLayout lineLayout, TextView linkedinCount,
      LinearLayout linkedinLayout, TextView msTeamsCount,
      LinearLayout msTeamsLayout, TextView profileName,
      TextView sentCount, LinearLayout sentLayout,
      LinearLayout überGridLayout, TextView signalCount,
      LinearLayout signalLayout, TextView skypeCount,
      LinearLayout skypeLayout, TextView startSendingTime,
      TextView telegramCount, LinearLayout telegramLayout,
      ImageView userMarked, ImageView userpic, TextView viberCount,
      LinearLayout viberLayout, TextView whatsBusinessCount,
      LinearLayout whatsBusinessLayout, TextView whatsCount,
      LinearLayout whatsLayout) {
    this.rootView = rootView;
    this.defaultDelim = defaultDelim;
    this.detatils = detatils;
    this.discordCount = discordCount;
    this.discordLayout = discordLayout;
    this.facebookCount = facebookCount;
    this.facebookLayout = facebookLayout;
    this.googleVoiceCount = googleVoiceCount;
    this.googleVoiceLayout = googleVoiceLayout;
    this.hangoutsCount = hangoutsCount;
    this.hangoutsLayout = hangoutsLayout;
    this.instagramCount = instagramCount;
    this.instagramLayout = instagramLayout;
    this.kakaoTalkCount = kakaoTalkCount;
    this.kakaoTalkLayout = kakaoTalkLayout;
    this.lineCount = lineCount;
    this.lineLayout = lineLayout;
    this.linkedinCount = linkedinCount;
    this.linkedinLayout = linkedinLayout;
    this.msTeamsCount = msTeamsCount;
    this.msTeamsLayout = msTeamsLayout;
    this.profileName = profileName;
    this.sentCount = sentCount;
    this.sentLayout = sentLayout;
    this.überGridLayout = überGridLayout;
    this.signalCount = signalCount;
    this.signalLayout = signalLayout;
    this.skypeCount = skypeCount;
    this.skypeLayout = skypeLayout;
    this.startSendingTime = startSendingTime;
    this.telegramCount = telegramCount;
    this.telegramLayout = telegramLayout;
    this.userMarked = userMarked;
    this.userpic = userpic;
    this.viberCount = viberCount;
    this.viberLayout = viberLayout;
    this.whatsBusinessCount = whatsBusinessCount;
    this.whatsBusinessLayout = whatsBusinessLayout;
    this.whatsCount = whatsCount;
    this.whatsLayout = whatsLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument overload exists, so a parent is always part of the call. A null
   * parent with attachToParent true throws at addView.
   */
  public static ReportListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passes false here so the inflater never attaches the row itself. The parent only supplies
    // layout parameters, and attaching happens below only when asked.
    View root = inflater.inflate(R.layout.report_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReportListItemBinding bind(View rootView) {
    int id;
    // Each step writes its id into id before the lookup, so a break leaves id naming the first
    // view absent. For example, with both profile_name and whats_count missing, the message names
    // profile_name, because the whats_count lookup is never reached.
    missingId: {
      id = R.id.default_delim;
      // findChildViewById searches the children under rootView and never matches rootView itself.
      View defaultDelim = ViewBindings.findChildViewById(rootView, id);
      if (defaultDelim == null) {
        break missingId;
      }

      id = R.id.detatils;
      ImageView detatils = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (detatils == null) {
        break missingId;
      }

      id = R.id.discord_count;
      TextView discordCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (discordCount == null) {
        break missingId;
      }

      id = R.id.discord_layout;
      LinearLayout discordLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (discordLayout == null) {
        break missingId;
      }

      id = R.id.facebook_count;
      TextView facebookCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (facebookCount == null) {
        break missingId;
      }

      id = R.id.facebook_layout;
      LinearLayout facebookLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (facebookLayout == null) {
        break missingId;
      }

      id = R.id.google_voice_count;
      TextView googleVoiceCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (googleVoiceCount == null) {
        break missingId;
      }

      id = R.id.google_voice_layout;
      LinearLayout googleVoiceLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (googleVoiceLayout == null) {
        break missingId;
      }

      id = R.id.hangouts_count;
      TextView hangoutsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hangoutsCount == null) {
        break missingId;
      }

      id = R.id.hangouts_layout;
      LinearLayout hangoutsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (hangoutsLayout == null) {
        break missingId;
      }

      id = R.id.instagram_count;
      TextView instagramCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (instagramCount == null) {
        break missingId;
      }

      id = R.id.instagram_layout;
      LinearLayout instagramLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (instagramLayout == null) {
        break missingId;
      }

      id = R.id.kakao_talk_count;
      TextView kakaoTalkCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (kakaoTalkCount == null) {
        break missingId;
      }

      id = R.id.kakao_talk_layout;
      LinearLayout kakaoTalkLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (kakaoTalkLayout == null) {
        break missingId;
      }

      id = R.id.line_count;
      TextView lineCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineCount == null) {
        break missingId;
      }

      id = R.id.line_layout;
      LinearLayout lineLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lineLayout == null) {
        break missingId;
      }

      id = R.id.linkedin_count;
      TextView linkedinCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (linkedinCount == null) {
        break missingId;
      }

      id = R.id.linkedin_layout;
      LinearLayout linkedinLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linkedinLayout == null) {
        break missingId;
      }

      id = R.id.ms_teams_count;
      TextView msTeamsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (msTeamsCount == null) {
        break missingId;
      }

      id = R.id.ms_teams_layout;
      LinearLayout msTeamsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (msTeamsLayout == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      // The sent pair is looked up like every service pair, so a row layout without sent_count or
      // sent_layout cannot be bound even if every other view is present.
      id = R.id.sent_count;
      TextView sentCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sentCount == null) {
        break missingId;
      }

      id = R.id.sent_layout;
      LinearLayout sentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sentLayout == null) {
        break missingId;
      }

      // This cast runs in the middle of the lookups. A root that is not a LinearLayout throws
      // ClassCastException here, before signal_count and the later ids are checked. It leaves id
      // unchanged, so a later missing view is still reported correctly.
      LinearLayout überGridLayout = (LinearLayout) rootView;

      id = R.id.signal_count;
      TextView signalCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (signalCount == null) {
        break missingId;
      }

      id = R.id.signal_layout;
      LinearLayout signalLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (signalLayout == null) {
        break missingId;
      }

      id = R.id.skype_count;
      TextView skypeCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (skypeCount == null) {
        break missingId;
      }

      id = R.id.skype_layout;
      LinearLayout skypeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (skypeLayout == null) {
        break missingId;
      }

      // Bound as a TextView like the counts; bind assigns no text to it.
      id = R.id.start_sending_time;
      TextView startSendingTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startSendingTime == null) {
        break missingId;
      }

      id = R.id.telegram_count;
      TextView telegramCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (telegramCount == null) {
        break missingId;
      }

      id = R.id.telegram_layout;
      LinearLayout telegramLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (telegramLayout == null) {
        break missingId;
      }

      // user_marked and userpic are separate ids, both required, each with its own ImageView cast.
      id = R.id.user_marked;
      ImageView userMarked = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userMarked == null) {
        break missingId;
      }

      id = R.id.userpic;
      ImageView userpic = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userpic == null) {
        break missingId;
      }

      id = R.id.viber_count;
      TextView viberCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viberCount == null) {
        break missingId;
      }

      id = R.id.viber_layout;
      LinearLayout viberLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viberLayout == null) {
        break missingId;
      }

      id = R.id.whats_business_count;
      TextView whatsBusinessCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whatsBusinessCount == null) {
        break missingId;
      }

      id = R.id.whats_business_layout;
      LinearLayout whatsBusinessLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (whatsBusinessLayout == null) {
        break missingId;
      }

      id = R.id.whats_count;
      TextView whatsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whatsCount == null) {
        break missingId;
      }

      // The last lookup. Reaching the return below means all thirty-eight lookups succeeded, and
      // the root cast above did not throw.
      id = R.id.whats_layout;
      LinearLayout whatsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (whatsLayout == null) {
        break missingId;
      }

      // The root appears twice in this call, once as rootView and once as überGridLayout, so both
      // fields end up holding the same LinearLayout.
      return new ReportListItemBinding((LinearLayout) rootView, defaultDelim, detatils,
          discordCount, discordLayout, facebookCount, facebookLayout, googleVoiceCount,
          googleVoiceLayout, hangoutsCount, hangoutsLayout, instagramCount, instagramLayout,
          kakaoTalkCount, kakaoTalkLayout, lineCount, lineLayout, linkedinCount, linkedinLayout,
          msTeamsCount, msTeamsLayout, profileName, sentCount, sentLayout, überGridLayout,
          signalCount, signalLayout, skypeCount, skypeLayout, startSendingTime, telegramCount,
          telegramLayout, userMarked, userpic, viberCount, viberLayout, whatsBusinessCount,
          whatsBusinessLayout, whatsCount, whatsLayout);
    }
    // getResourceName returns the full package:type/entry name, so a missing userpic gives a
    // message ending in id/userpic. This line is reached only through a break, never after the
    // return above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
