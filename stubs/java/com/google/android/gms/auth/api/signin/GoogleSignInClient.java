// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account signs in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignIn.LOCAL_ACCOUNT);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
