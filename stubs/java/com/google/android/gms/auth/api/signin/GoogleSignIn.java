// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account signs in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in intent carries the local account; a result without it (the user backed out)
 * fails with the status code for a cancelled sign-in.
 */
public class GoogleSignIn {
    public static final String LOCAL_ACCOUNT = "local.user@stockapp.example";
    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_ACCOUNT)) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT)));
        }
        return Tasks.forException(new ApiException(12501));
    }
}
