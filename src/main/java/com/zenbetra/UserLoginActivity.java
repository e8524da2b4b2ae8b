/*
 * Hosts the login screen. On a fresh start it adds a UserLogin fragment tagged "Login" to
 * R.id.view_tabhost_item_body, with a new R1101 and, when the intent carries Logout = true, a
 * Logout flag. The outcome goes back to the caller through setResult.
 */
package com.zenbetra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.drateto.request.R1101;
import com.zenbetra.fragment.function.UserLogin;

public class UserLoginActivity extends FragmentActivity
{
	FragmentTransaction transaction;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_login);
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState != null)
			return;
		transaction = getSupportFragmentManager().beginTransaction();

		Bundle bundle = new Bundle();
		// Logout is put only when true, so otherwise the fragment finds the key absent.
		if (getIntent() != null && getIntent().getBooleanExtra("Logout", false)) bundle.putBoolean("Logout", true);
		bundle.putSerializable("R1101", new R1101());
		UserLogin userLogin = new UserLogin();
		userLogin.setArguments(bundle);
		transaction.add(R.id.view_tabhost_item_body, userLogin, "Login");
		transaction.commit();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The child's RESULT_CANCELED is handed back unchanged before finishing.
		if(requestCode == 0 && resultCode == RESULT_CANCELED)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Leaving with Back reports RESULT_OK to the caller, not RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// super.onKeyDown still runs for Back afterwards.
			setResult(RESULT_OK);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
