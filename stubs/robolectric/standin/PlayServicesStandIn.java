// Stand-in for Google Play services under Robolectric (the device's sign-in service, which these machines lack):
// shadows, registered in src/test/resources/robolectric.properties, of the few Play services calls the app reaches.
// Play services answer as available; the account chooser (the intent GoogleAccountCredential makes) answers with
// the Google account the user picks among the device's accounts (AccountManager; the harness adds them), and the
// OAuth token of such an account is a token the account manager keeps for it, which stubs/DriveServer.java accepts.
package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class PlayServicesStandIn {

    private static final String CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    private PlayServicesStandIn() {
    }

    /** Play services are installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The account chooser: started for a result, it returns the picked account's name and type. */
    @Implements(Instrumentation.class)
    public static class AccountChooser extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            Instrumentation.ActivityResult result =
                    super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            if (target != null && requestCode >= 0 && CHOOSE_ACCOUNT.equals(intent.getAction())) {
                Account picked = pick(who, intent);
                Intent data = picked == null ? null : new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, picked.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, picked.type);
                new Handler(Looper.getMainLooper()).post(() -> Shadows.shadowOf(target)
                        .receiveResult(intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data));
            }
            return result;
        }

        /** The account the chooser offers first: the preselected one, else the first allowed one; none cancels. */
        private static Account pick(Context context, Intent intent) {
            String[] types = intent.getStringArrayExtra("allowableAccountTypes");
            @SuppressWarnings("unchecked")
            ArrayList<Account> allowed = (ArrayList<Account>) intent.getSerializableExtra("allowableAccounts");
            List<Account> offered = new ArrayList<>();
            for (Account account : AccountManager.get(context).getAccounts()) {
                if ((types == null || Arrays.asList(types).contains(account.type))
                        && (allowed == null || allowed.contains(account))) {
                    offered.add(account);
                }
            }
            Account selected = intent.getParcelableExtra("selectedAccount");
            if (offered.contains(selected)) {
                return selected;
            }
            return offered.isEmpty() ? null : offered.get(0);
        }
    }

    /** OAuth tokens: one per account and scope, kept by the account manager; an account not on the device fails. */
    @Implements(GoogleAuthUtil.class)
    public static class Token {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            AccountManager accounts = AccountManager.get(context);
            for (Account account : accounts.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
                if (account.name.equals(accountName)) {
                    String token = accounts.peekAuthToken(account, scope);
                    if (token == null) {
                        token = "standin." + UUID.randomUUID();
                        accounts.setAuthToken(account, scope, token);
                    }
                    return token;
                }
            }
            throw new GoogleAuthException("BadUsername");
        }
    }
}
