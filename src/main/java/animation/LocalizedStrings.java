/*
 * Picks a localized string resource from a language code and returns its text, either split on
 * commas into an array or as one string. Each method tests the code against a fixed chain of
 * prefixes, and the first prefix that matches wins, so a longer prefix must sit above any shorter
 * prefix it begins with. A code that matches no prefix keeps the default resource assigned before
 * the chain, which is the same resource the "en" branch picks. The two methods use the same chain
 * in the same order. The language argument must not be null, because startsWith is called on it
 * directly.
 */
package animation;

import android.content.Context;

import com.zalneren.keywordmarketingautoresponder.R;

/**
 * Declared abstract, so it cannot be instantiated. Its two static methods keep no state between
 * calls, and each call resolves the resource again from the language string.
 */
public abstract class LocalizedStrings {
    /**
     * Returns the list resource for the given language as an array. The test uses startsWith, so
     * anything after the prefix is ignored: "pt_BR", "pt-PT" and "pt" all take the _pt resource.
     * The test is case-sensitive, so "EN" or "Pt" match nothing and fall to the default.
     */
    public static String[] getSelfParticipants(final Context context, final String language) {
        // Default resource, kept when no branch below matches. For example, "he" and "id" begin
        // with none of the listed prefixes, so they end up with this one.
        int resId = R.string.self_participant;

        // Assigns the same resource as the default, so English codes and unmatched codes read
        // identical text.
        if (language.startsWith("en")) { //$NON-NLS-1$
            resId = R.string.self_participant;
        } else if (language.startsWith("af")) { //$NON-NLS-1$
            resId = R.string.self_participant_af;
        } else if (language.startsWith("am")) { //$NON-NLS-1$
            resId = R.string.self_participant_am;
        } else if (language.startsWith("ar")) { //$NON-NLS-1$
            resId = R.string.self_participant_ar;
        } else if (language.startsWith("az")) { //$NON-NLS-1$
            resId = R.string.self_participant_az;
        } else if (language.startsWith("bg")) { //$NON-NLS-1$
            resId = R.string.self_participant_bg;
        } else if (language.startsWith("bn")) { //$NON-NLS-1$
            resId = R.string.self_participant_bn;
        } else if (language.startsWith("ca")) { //$NON-NLS-1$
            resId = R.string.self_participant_ca;
        } else if (language.startsWith("cs")) { //$NON-NLS-1$
            resId = R.string.self_participant_cs;
        } else if (language.startsWith("da")) { //$NON-NLS-1$
            resId = R.string.self_participant_da;
        } else if (language.startsWith("de")) { //$NON-NLS-1$
            resId = R.string.self_participant_de;
        } else if (language.startsWith("el")) { //$NON-NLS-1$
            resId = R.string.self_participant_el;
        } else if (language.startsWith("es")) { //$NON-NLS-1$
            resId = R.string.self_participant_es;
        } else if (language.startsWith("et")) { //$NON-NLS-1$
            resId = R.string.self_participant_et;
        } else if (language.startsWith("eu")) { //$NON-NLS-1$
            resId = R.string.self_participant_eu;
        } else if (language.startsWith("fa")) { //$NON-NLS-1$
            resId = R.string.self_participant_fa;
        } else if (language.startsWith("fil")) { //$NON-NLS-1$
            resId = R.string.self_participant_tl;
        } else if (language.startsWith("fi")) { //$NON-NLS-1$
            // Any other code beginning with "fi" lands here; "fil" is matched above and takes
            // the "tl" resource.
            resId = R.string.self_participant_fi;
        } else if (language.startsWith("fr")) { //$NON-NLS-1$
            resId = R.string.self_participant_fr;
        } else if (language.startsWith("gl")) { //$NON-NLS-1$
            resId = R.string.self_participant_gl;
        } else if (language.startsWith("gu")) { //$NON-NLS-1$
            resId = R.string.self_participant_gu;
        } else if (language.startsWith("hi")) { //$NON-NLS-1$
            resId = R.string.self_participant_hi;
        } else if (language.startsWith("hr")) { //$NON-NLS-1$
            resId = R.string.self_participant_hr;
        } else if (language.startsWith("hu")) { //$NON-NLS-1$
            resId = R.string.self_participant_hu;
        } else if (language.startsWith("hy")) { //$NON-NLS-1$
            resId = R.string.self_participant_hy;
        } else if (language.startsWith("in")) { //$NON-NLS-1$
            resId = R.string.self_participant_in;
        } else if (language.startsWith("is")) { //$NON-NLS-1$
            resId = R.string.self_participant_is;
        } else if (language.startsWith("it")) { //$NON-NLS-1$
            resId = R.string.self_participant_it;
        } else if (language.startsWith("iw")) { //$NON-NLS-1$
            resId = R.string.self_participant_iw;
        } else if (language.startsWith("ja")) { //$NON-NLS-1$
            resId = R.string.self_participant_ja;
        } else if (language.startsWith("ka")) { //$NON-NLS-1$
            resId = R.string.self_participant_ka;
        } else if (language.startsWith("kk")) { //$NON-NLS-1$
            resId = R.string.self_participant_kk;
        } else if (language.startsWith("km")) { //$NON-NLS-1$
            resId = R.string.self_participant_km;
        } else if (language.startsWith("kn")) { //$NON-NLS-1$
            resId = R.string.self_participant_kn;
        } else if (language.startsWith("ko")) { //$NON-NLS-1$
            resId = R.string.self_participant_ko;
        } else if (language.startsWith("ky")) { //$NON-NLS-1$
            resId = R.string.self_participant_ky;
        } else if (language.startsWith("lo")) { //$NON-NLS-1$
            resId = R.string.self_participant_lo;
        } else if (language.startsWith("lt")) { //$NON-NLS-1$
            resId = R.string.self_participant_lt;
        } else if (language.startsWith("lv")) { //$NON-NLS-1$
            resId = R.string.self_participant_lv;
        } else if (language.startsWith("mk")) { //$NON-NLS-1$
            resId = R.string.self_participant_mk;
        } else if (language.startsWith("ml")) { //$NON-NLS-1$
            resId = R.string.self_participant_ml;
        } else if (language.startsWith("mn")) { //$NON-NLS-1$
            resId = R.string.self_participant_mn;
        } else if (language.startsWith("mr")) { //$NON-NLS-1$
            resId = R.string.self_participant_mr;
        } else if (language.startsWith("ms")) { //$NON-NLS-1$
            resId = R.string.self_participant_ms;
        } else if (language.startsWith("my")) { //$NON-NLS-1$
            resId = R.string.self_participant_my;
        } else if (language.startsWith("nb")) { //$NON-NLS-1$
            resId = R.string.self_participant_nb;
        } else if (language.startsWith("ne")) { //$NON-NLS-1$
            resId = R.string.self_participant_ne;
        } else if (language.startsWith("nl")) { //$NON-NLS-1$
            resId = R.string.self_participant_nl;
        } else if (language.startsWith("pa")) { //$NON-NLS-1$
            resId = R.string.self_participant_pa;
        } else if (language.startsWith("pl")) { //$NON-NLS-1$
            resId = R.string.self_participant_pl;
        } else if (language.startsWith("pt")) { //$NON-NLS-1$
            resId = R.string.self_participant_pt;
        } else if (language.startsWith("ro")) { //$NON-NLS-1$
            resId = R.string.self_participant_ro;
        } else if (language.startsWith("ru")) { //$NON-NLS-1$
            resId = R.string.self_participant_ru;
        } else if (language.startsWith("si")) { //$NON-NLS-1$
            resId = R.string.self_participant_si;
        } else if (language.startsWith("sk")) { //$NON-NLS-1$
            resId = R.string.self_participant_sk;
        } else if (language.startsWith("sl")) { //$NON-NLS-1$
            resId = R.string.self_participant_sl;
        } else if (language.startsWith("sq")) { //$NON-NLS-1$
            resId = R.string.self_participant_sq;
        } else if (language.startsWith("sr")) { //$NON-NLS-1$
            resId = R.string.self_participant_sr;
        } else if (language.startsWith("sv")) { //$NON-NLS-1$
            resId = R.string.self_participant_sv;
        } else if (language.startsWith("sw")) { //$NON-NLS-1$
            resId = R.string.self_participant_sw;
        } else if (language.startsWith("ta")) { //$NON-NLS-1$
            resId = R.string.self_participant_ta;
        } else if (language.startsWith("te")) { //$NON-NLS-1$
            resId = R.string.self_participant_te;
        } else if (language.startsWith("th")) { //$NON-NLS-1$
            resId = R.string.self_participant_th;
        } else if (language.startsWith("tl")) { //$NON-NLS-1$
            resId = R.string.self_participant_tl;
        } else if (language.startsWith("tr")) { //$NON-NLS-1$
            resId = R.string.self_participant_tr;
        } else if (language.startsWith("uk")) { //$NON-NLS-1$
            resId = R.string.self_participant_uk;
        } else if (language.startsWith("ur")) { //$NON-NLS-1$
            resId = R.string.self_participant_ur;
        } else if (language.startsWith("uz")) { //$NON-NLS-1$
            resId = R.string.self_participant_uz;
        } else if (language.startsWith("vi")) { //$NON-NLS-1$
            resId = R.string.self_participant_vi;
        } else if (language.startsWith("zh")) { //$NON-NLS-1$
            resId = R.string.self_participant_zh;
        } else if (language.startsWith("zu")) { //$NON-NLS-1$
            resId = R.string.self_participant_zu;
        }

        // String.split treats "," as a regular expression, keeps surrounding spaces and drops
        // trailing empty entries. For example, text "a, b,," becomes ["a", " b"]. Callers
        // comparing entries must therefore allow for the leading space. Each call builds a new
        // array.
        return context.getString(resId).split(","); //$NON-NLS-1$
    }

    /**
     * Same prefix chain as getSelfParticipants, but over the reply-prompt resources, and the text
     * is returned whole. The two chains are kept in step by hand, so a language added to one must
     * be added to the other, or the two methods will resolve that code differently.
     */
    public static String getReplyPrompt(final Context context, final String language) {
        // Default prompt, kept for any code the chain does not match, such as "id", "he" or an
        // upper-case "EN".
        int resId = R.string.notification_reply_prompt;
        // Same resource as the default, so this test only ends the chain early for English codes.
        if (language.startsWith("en")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt;
        } else if (language.startsWith("af")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_af;
        } else if (language.startsWith("am")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_am;
        } else if (language.startsWith("ar")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ar;
        } else if (language.startsWith("az")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_az;
        } else if (language.startsWith("bg")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_bg;
        } else if (language.startsWith("bn")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_bn;
        } else if (language.startsWith("ca")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ca;
        } else if (language.startsWith("cs")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_cs;
        } else if (language.startsWith("da")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_da;
        } else if (language.startsWith("de")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_de;
        } else if (language.startsWith("el")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_el;
        } else if (language.startsWith("es")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_es;
        } else if (language.startsWith("et")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_et;
        } else if (language.startsWith("eu")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_eu;
        } else if (language.startsWith("fa")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_fa;
        } else if (language.startsWith("fil")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_tl;
        } else if (language.startsWith("fi")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_fi;
        } else if (language.startsWith("fr")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_fr;
        } else if (language.startsWith("gl")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_gl;
        } else if (language.startsWith("gu")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_gu;
        } else if (language.startsWith("hi")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_hi;
        } else if (language.startsWith("hr")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_hr;
        } else if (language.startsWith("hu")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_hu;
        } else if (language.startsWith("hy")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_hy;
        } else if (language.startsWith("in")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_in;
        } else if (language.startsWith("is")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_is;
        } else if (language.startsWith("it")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_it;
        } else if (language.startsWith("iw")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_iw;
        } else if (language.startsWith("ja")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ja;
        } else if (language.startsWith("ka")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ka;
        } else if (language.startsWith("kk")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_kk;
        } else if (language.startsWith("km")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_km;
        } else if (language.startsWith("kn")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_kn;
        } else if (language.startsWith("ko")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ko;
        } else if (language.startsWith("ky")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ky;
        } else if (language.startsWith("lo")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_lo;
        } else if (language.startsWith("lt")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_lt;
        } else if (language.startsWith("lv")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_lv;
        } else if (language.startsWith("mk")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_mk;
        } else if (language.startsWith("ml")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ml;
        } else if (language.startsWith("mn")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_mn;
        } else if (language.startsWith("mr")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_mr;
        } else if (language.startsWith("ms")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ms;
        } else if (language.startsWith("my")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_my;
        } else if (language.startsWith("nb")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_nb;
        } else if (language.startsWith("ne")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ne;
        } else if (language.startsWith("nl")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_nl;
        } else if (language.startsWith("pa")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_pa;
        } else if (language.startsWith("pl")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_pl;
        } else if (language.startsWith("pt")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_pt;
        } else if (language.startsWith("ro")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ro;
        } else if (language.startsWith("ru")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ru;
        } else if (language.startsWith("si")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_si;
        } else if (language.startsWith("sk")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_sk;
        } else if (language.startsWith("sl")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_sl;
        } else if (language.startsWith("sq")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_sq;
        } else if (language.startsWith("sr")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_sr;
        } else if (language.startsWith("sv")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_sv;
        } else if (language.startsWith("sw")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_sw;
        } else if (language.startsWith("ta")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ta;
        } else if (language.startsWith("te")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_te;
        } else if (language.startsWith("th")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_th;
        } else if (language.startsWith("tl")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_tl;
        } else if (language.startsWith("tr")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_tr;
        } else if (language.startsWith("uk")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_uk;
        } else if (language.startsWith("ur")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_ur;
        } else if (language.startsWith("uz")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_uz;
        } else if (language.startsWith("vi")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_vi;
        } else if (language.startsWith("zh")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_zh;
        } else if (language.startsWith("zu")) { //$NON-NLS-1$
            resId = R.string.notification_reply_prompt_zu;
        }

        // Returns the resource text unchanged. Unlike the list method there is no split, so any
        // commas in the prompt stay in the result.
        return context.getString(resId);
    }
}
