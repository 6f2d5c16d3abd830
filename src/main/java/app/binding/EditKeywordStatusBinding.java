/*
 * Holds typed references to every view of the keyword-status editing layout, so callers reach its
 * buttons, text fields, toggle buttons, flex containers and toolbar without their own lookups. The
 * inflate overloads create the view tree from the layout resource and hand its root to bind. bind
 * resolves each child by id in field declaration order, casts it to the declared widget type, and
 * passes all of them positionally to the private constructor. A binding is only returned when
 * every child was found, so each public field is non-null for the binding's life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.FlexboxLayout;
import com.zalneren.callsautoresponder.ui.CustomSpinner;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

/**
 * Final with a private constructor, so instances come only from bind, directly or through inflate;
 * the class keeps references to existing views and never reads or changes their state.
 */
public final class EditKeywordStatusBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object passed to bind, narrowed to
   * LinearLayout there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addDeleteView;

  @NonNull
  public final ImageView addStatus;

  @NonNull
  public final ImageView addTag;

  @NonNull
  public final EditText assignMsg;

  @NonNull
  public final LinearLayout block;

  @NonNull
  public final TextView blockCount;

  @NonNull
  public final ImageView blockTooltip;

  @NonNull
  public final ImageView btnDone;

  @NonNull
  public final Button btnSetTime;

  @NonNull
  public final CheckBox canBePart;

  /**
   * The ToggleButton fields, this one included, are each looked up and checked on their own;
   * nothing in this class groups them or ties their checked states together.
   */
  @NonNull
  public final ToggleButton defaultSmsFacebookResp;

  @NonNull
  public final ToggleButton defaultSmsSignalResp;

  @NonNull
  public final ImageView deleteStatus;

  @NonNull
  public final ToggleButton discordResp;

  @NonNull
  public final ToggleButton facebookResp;

  @NonNull
  public final ToggleButton googleVoiceResp;

  @NonNull
  public final ToggleButton hangoutsResp;

  @NonNull
  public final ImageView importStatuses;

  /**
   * A FlexboxLayout from the flexbox library; bind casts to it, so the layout must use that class
   * or a subclass under this id.
   */
  @NonNull
  public final FlexboxLayout includingSecondline;

  @NonNull
  public final TextView includingSecondlineTxt;

  @NonNull
  public final FlexboxLayout includingSocial;

  @NonNull
  public final TextView includingSocialTxt;

  @NonNull
  public final ToggleButton instagramResp;

  @NonNull
  public final ToggleButton kakaoTalkResp;

  @NonNull
  public final ImageView keywordInSentenceTooltip;

  @NonNull
  public final ImageView keywordTooltip;

  @NonNull
  public final EditText keywords;

  @NonNull
  public final LinearLayout keywordsLayout;

  @NonNull
  public final ToggleButton lineResp;

  @NonNull
  public final ToggleButton linkedinResp;

  @NonNull
  public final ToggleButton msTeamsResp;

  @NonNull
  public final LinearLayout responderListData;

  @NonNull
  public final ScrollView scrl;

  @NonNull
  public final EditText setName;

  @NonNull
  public final ToggleButton signalResp;

  @NonNull
  public final ToggleButton skypeResp;

  @NonNull
  public final ToggleButton smsResp;

  @NonNull
  public final CustomSpinner statuses;

  @NonNull
  public final ToggleButton telegramResp;

  /**
   * Found as a child of the root, unlike DeleteMarkToolbarBinding, where the root view itself is
   * the toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Declared as plain View, so bind accepts whatever widget type carries this id.
   */
  @NonNull
  public final View v1;

  @NonNull
  public final ToggleButton viberResp;

  @NonNull
  public final ToggleButton whatsappBusinessResp;

  @NonNull
  public final ToggleButton whatsappResp;

  /**
   * Called only from bind. All arguments are positional and many share a type, so reordering
   * either this list or the call in bind still compiles but stores widgets in the wrong fields.
   */
  private EditKeywordStatusBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addDeleteView, @NonNull ImageView addStatus, @NonNull ImageView addTag,
      @NonNull EditText assignMsg, @NonNull LinearLayout block, @NonNull TextView blockCount,
      @NonNull ImageView blockTooltip, @NonNull ImageView btnDone, @NonNull Button btnSetTime,
      @NonNull CheckBox canBePart, @NonNull ToggleButton defaultSmsFacebookResp,
      @NonNull ToggleButton defaultSmsSignalResp, @NonNull ImageView deleteStatus,
      @NonNull ToggleButton discordResp, @NonNull ToggleButton facebookResp,
      @NonNull ToggleButton googleVoiceResp, @NonNull ToggleButton hangoutsResp,
      @NonNull ImageView importStatuses, @NonNull FlexboxLayout includingSecondline,
      @NonNull TextView includingSecondlineTxt, @NonNull FlexboxLayout includingSocial,
      @NonNull TextView includingSocialTxt, @NonNull ToggleButton instagramResp,
      @NonNull ToggleButton kakaoTalkResp, @NonNull ImageView keywordInSentenceTooltip,
      @NonNull ImageView keywordTooltip, @NonNull EditText keywords,
      @NonNull LinearLayout keywordsLayout, @NonNull ToggleButton lineResp,
      @NonNull ToggleButton linkedinResp, @NonNull ToggleButton msTeamsResp,
      @NonNull LinearLayout responderListData, @NonNull ScrollView scrl, @NonNull EditText setName,
      @NonNull ToggleButton signalResp, @NonNull ToggleButton skypeResp,
      @NonNull ToggleButton smsResp, @NonNull CustomSpinner statuses,
      @NonNull ToggleButton telegramResp, @NonNull Toolbar toolbar, @NonNull View v1,
      @NonNull ToggleButton viberResp, @NonNull ToggleButton whatsappBusinessResp,
      @NonNull ToggleButton whatsappResp) {
    // Plain assignments with no checks; non-null values are guaranteed by bind, which never
    // reaches the constructor with a missing child.
    this.rootView = rootView;
    this.addDeleteView = addDeleteView;
    this.addStatus = addStatus;
    this.addTag = addTag;
    this.assignMsg = assignMsg;
    this.block = block;
    this.blockCount = blockCount;
    this.blockTooltip = blockTooltip;
    this.btnDone = btnDone;
    this.btnSetTime = btnSetTime;
    this.canBePart = canBePart;
    this.defaultSmsFacebookResp = defaultSmsFacebookResp;
    this.defaultSmsSignalResp = defaultSmsSignalResp;
    this.deleteStatus = deleteStatus;
    this.discordResp = discordResp;
    this.facebookResp = facebookResp;
    this.googleVoiceResp = googleVoiceResp;
    this.hangoutsResp = hangoutsResp;
    this.importStatuses = importStatuses;
    this.includingSecondline = includingSecondline;
    this.includingSecondlineTxt = includingSecondlineTxt;
    this.includingSocial = includingSocial;
    this.includingSocialTxt = includingSocialTxt;
    this.instagramResp = instagramResp;
    this.kakaoTalkResp = kakaoTalkResp;
    this.keywordInSentenceTooltip = keywordInSentenceTooltip;
    this.keywordTooltip = keywordTooltip;
    this.keywords = keywords;
    this.keywordsLayout = keywordsLayout;
    this.lineResp = lineResp;
    this.linkedinResp = linkedinResp;
    this.msTeamsResp = msTeamsResp;
    this.responderListData = responderListData;
    this.scrl = scrl;
    this.setName = setName;
    this.signalResp = signalResp;
    this.skypeResp = skypeResp;
    this.smsResp = smsResp;
    this.statuses = statuses;
    this.telegramResp = telegramResp;
    this.toolbar = toolbar;
    this.v1 = v1;
    this.viberResp = viberResp;
    this.whatsappBusinessResp = whatsappBusinessResp;
    this.whatsappResp = whatsappResp;
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the stored root, the view callers add to a window or parent; the same object on
    // every call.
    return rootView;
  }

  @NonNull
  public static EditKeywordStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root's layout parameters are not built
    // against any parent during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditKeywordStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, even when attachToParent is true; parent is used only to
    // build layout parameters for the root, and attaching happens by hand below.
    View root = inflater.inflate(R.layout.edit_keyword_status, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this call throws NullPointerException; callers
      // must pass a parent whenever they ask to attach.
      parent.addView(root);
    }
    // Binding happens after attaching, so a failing bind leaves the inflated root already added to
    // parent.
    return bind(root);
  }

  /**
   * Entry point for a view tree that already exists; rootView must be a LinearLayout whose
   * descendants carry every id looked up below.
   */
  @NonNull
  public static EditKeywordStatusBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // The labeled block gives all lookups one shared exit: each break skips the return and falls
    // through to the error path, while a full pass leaves the block through return.
    missingId: {
      // id is assigned before each lookup, not inline, so that after a break it still holds the id
      // that failed.
      id = R.id.add_delete_view;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself; the
      // cast throws ClassCastException if the view under this id has another type, so a wrong type
      // fails differently from a missing view.
      LinearLayout addDeleteView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      // A null here, for example when the layout lacks this id, stops binding at the first missing
      // child; later ids are never checked, so only one missing id is reported even if several are
      // absent.
      if (addDeleteView == null) {
        break missingId;
      }

      id = R.id.add_status;
      ImageView addStatus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addStatus == null) {
        break missingId;
      }

      id = R.id.add_tag;
      ImageView addTag = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addTag == null) {
        break missingId;
      }

      id = R.id.assign_msg;
      EditText assignMsg = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (assignMsg == null) {
        break missingId;
      }

      id = R.id.block;
      LinearLayout block = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (block == null) {
        break missingId;
      }

      id = R.id.block_count;
      TextView blockCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (blockCount == null) {
        break missingId;
      }

      id = R.id.block_tooltip;
      ImageView blockTooltip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (blockTooltip == null) {
        break missingId;
      }

      id = R.id.btn_done;
      ImageView btnDone = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_set_time;
      Button btnSetTime = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSetTime == null) {
        break missingId;
      }

      id = R.id.can_be_part;
      CheckBox canBePart = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (canBePart == null) {
        break missingId;
      }

      id = R.id.default_sms_facebook_resp;
      ToggleButton defaultSmsFacebookResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (defaultSmsFacebookResp == null) {
        break missingId;
      }

      id = R.id.default_sms_signal_resp;
      ToggleButton defaultSmsSignalResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (defaultSmsSignalResp == null) {
        break missingId;
      }

      id = R.id.delete_status;
      ImageView deleteStatus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (deleteStatus == null) {
        break missingId;
      }

      id = R.id.discord_resp;
      ToggleButton discordResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (discordResp == null) {
        break missingId;
      }

      id = R.id.facebook_resp;
      ToggleButton facebookResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (facebookResp == null) {
        break missingId;
      }

      id = R.id.google_voice_resp;
      ToggleButton googleVoiceResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (googleVoiceResp == null) {
        break missingId;
      }

      id = R.id.hangouts_resp;
      ToggleButton hangoutsResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (hangoutsResp == null) {
        break missingId;
      }

      id = R.id.import_statuses;
      ImageView importStatuses = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (importStatuses == null) {
        break missingId;
      }

      // Each container and its text label have separate ids, so a layout that keeps the container
      // but drops the label still fails at the label's lookup.
      id = R.id.including_secondline;
      FlexboxLayout includingSecondline = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (includingSecondline == null) {
        break missingId;
      }

      id = R.id.including_secondline_txt;
      TextView includingSecondlineTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (includingSecondlineTxt == null) {
        break missingId;
      }

      id = R.id.including_social;
      FlexboxLayout includingSocial = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (includingSocial == null) {
        break missingId;
      }

      id = R.id.including_social_txt;
      TextView includingSocialTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (includingSocialTxt == null) {
        break missingId;
      }

      id = R.id.instagram_resp;
      ToggleButton instagramResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (instagramResp == null) {
        break missingId;
      }

      id = R.id.kakao_talk_resp;
      ToggleButton kakaoTalkResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (kakaoTalkResp == null) {
        break missingId;
      }

      id = R.id.keyword_in_sentence_tooltip;
      ImageView keywordInSentenceTooltip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (keywordInSentenceTooltip == null) {
        break missingId;
      }

      id = R.id.keyword_tooltip;
      ImageView keywordTooltip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (keywordTooltip == null) {
        break missingId;
      }

      id = R.id.keywords;
      EditText keywords = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (keywords == null) {
        break missingId;
      }

      id = R.id.keywords_layout;
      LinearLayout keywordsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (keywordsLayout == null) {
        break missingId;
      }

      id = R.id.line_resp;
      ToggleButton lineResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (lineResp == null) {
        break missingId;
      }

      id = R.id.linkedin_resp;
      ToggleButton linkedinResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (linkedinResp == null) {
        break missingId;
      }

      id = R.id.ms_teams_resp;
      ToggleButton msTeamsResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (msTeamsResp == null) {
        break missingId;
      }

      id = R.id.responder_list_data;
      LinearLayout responderListData = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (responderListData == null) {
        break missingId;
      }

      id = R.id.scrl;
      ScrollView scrl = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrl == null) {
        break missingId;
      }

      id = R.id.set_name;
      EditText setName = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (setName == null) {
        break missingId;
      }

      id = R.id.signal_resp;
      ToggleButton signalResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (signalResp == null) {
        break missingId;
      }

      id = R.id.skype_resp;
      ToggleButton skypeResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (skypeResp == null) {
        break missingId;
      }

      id = R.id.sms_resp;
      ToggleButton smsResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (smsResp == null) {
        break missingId;
      }

      // CustomSpinner is an app class; the cast checks the runtime type, so any other class under
      // this id fails with ClassCastException.
      id = R.id.statuses;
      CustomSpinner statuses = (CustomSpinner) ViewBindings.findChildViewById(rootView, id);
      if (statuses == null) {
        break missingId;
      }

      id = R.id.telegram_resp;
      ToggleButton telegramResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (telegramResp == null) {
        break missingId;
      }

      // The toolbar is searched among the children; a Toolbar at the root of this layout would not
      // be found, since the root itself is skipped by the lookup.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.v1;
      // No cast on this lookup, so only a missing id can stop it here.
      View v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      id = R.id.viber_resp;
      ToggleButton viberResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (viberResp == null) {
        break missingId;
      }

      id = R.id.whatsapp_business_resp;
      ToggleButton whatsappBusinessResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (whatsappBusinessResp == null) {
        break missingId;
      }

      // The last of the lookups; reaching the next statement means every child was found.
      id = R.id.whatsapp_resp;
      ToggleButton whatsappResp = (ToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (whatsappResp == null) {
        break missingId;
      }

      // The root is narrowed to LinearLayout only now, after all children were found; a root of
      // another type therefore fails with ClassCastException rather than the missing-view message.
      // Arguments follow field order, matching the constructor.
      return new EditKeywordStatusBinding((LinearLayout) rootView, addDeleteView, addStatus, addTag,
          assignMsg, block, blockCount, blockTooltip, btnDone, btnSetTime, canBePart,
          defaultSmsFacebookResp, defaultSmsSignalResp, deleteStatus, discordResp, facebookResp,
          googleVoiceResp, hangoutsResp, importStatuses, includingSecondline, includingSecondlineTxt,
          includingSocial, includingSocialTxt, instagramResp, kakaoTalkResp, keywordInSentenceTooltip,
          keywordTooltip, keywords, keywordsLayout, lineResp, linkedinResp, msTeamsResp,
          responderListData, scrl, setName, signalResp, skypeResp, smsResp, statuses, telegramResp,
          toolbar, v1, viberResp, whatsappBusinessResp, whatsappResp);
    }
    // Reached only by a break. getResourceName turns the stored id into the package:type/name
    // form, so for a missing block_count the message ends in id/block_count after the package
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown rather than returning null, so callers get either a complete
    // binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
