/*
 * Wraps Google Sign-In. startSignIn launches the account picker with request code 102, and the
 * hosting activity must forward its results to onActivityResult, which completes the flow and
 * reports through the callback. silentSignIn builds a client and signs it out. setCallback must be
 * called before either path, because every outcome calls the callback without a null check.
 */
package com.dorrito.stockapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GoogleLogin {

	private GoogleSignInClient signInClient;
	private GoogleLoginCallback callback;

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult rethrows a failed sign-in as ApiException, so failures land in the catch
			// block with a status code.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			Log.d("GoogleLoginUtil", "Login is successful with account");
			if(account != null) {
				callback.onLoginSuccess(account);
			} else {
				// A null account is still reported as a failure.
				callback.onLoginFailure(new RuntimeException("Account data is null"));
			}
		} catch (ApiException e) {
			Log.w("GoogleLoginUtil", "signInResult:failed code=" + e.getStatusCode());
			callback.onLoginFailure(e);
		}
	}

	public void startSignIn(Activity activity) {
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		// Adds the email address to the returned account.
		builder.requestEmail();
		GoogleSignInOptions gso = builder.build();

		signInClient = GoogleSignIn.getClient(activity, gso);
		Intent signInIntent = signInClient.getSignInIntent();
		// The request code 102 must match the code checked in onActivityResult.
		activity.startActivityForResult(signInIntent, 102);
	}

	public void silentSignIn(Activity activity) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.build();
		signInClient = GoogleSignIn.getClient(activity, gso);
		// A completed sign-out is reported as success with a null account.
		Task<Void> task = signInClient.signOut();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				//success
				callback.onLoginSuccess(null);
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				callback.onLoginFailure(e);
			}
		});
	}

	public void onActivityResult(int requestCode, Intent data) {
		// Other request codes are ignored, so an activity may forward all of its results here.
		if(requestCode == 102) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
	}

	public void setCallback(GoogleLoginCallback callback) {
		this.callback = callback;
	}

	public interface GoogleLoginCallback {
		void onLoginSuccess(GoogleSignInAccount account);
		void onLoginFailure(Exception e);
	}
}
