/*
 * Hosts registration. On a fresh start it adds a UserRegister fragment tagged "UserRegister" whose
 * arguments hold new R1201 and R1204 instances. Later it turns the result of request code 101 into
 * that fragment's checkbox state.
 */
package com.zenbetra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.drateto.request.R1201;
import com.drateto.request.R1204;
import com.zenbetra.fragment.function.UserRegister;

public class UserRegisterActivity extends FragmentActivity
{
	FragmentTransaction transaction;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_register);
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState != null)
			return;
		transaction = getSupportFragmentManager().beginTransaction();

		Bundle bundleUserRegister = new Bundle();
		bundleUserRegister.putSerializable("R1201", new R1201());
		bundleUserRegister.putSerializable("R1204", new R1204());
		UserRegister userRegister = new UserRegister();
		userRegister.setArguments(bundleUserRegister);
		transaction.add(R.id.view_tabhost_item_body, userRegister, "UserRegister");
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
		// Result code 0 clears the checkbox and 1 sets it; other codes, other requests or a
		// missing fragment leave it as is. The lookup uses the tag from onCreate, so it also finds
		// a fragment restored after recreation.
		if(requestCode == 101)
		{
			Fragment f = getSupportFragmentManager().findFragmentByTag("UserRegister");
			if(f != null)
			{
				if(resultCode == 0)
					((UserRegister) f).setCheckBox(false);
				else if(resultCode == 1)
					((UserRegister) f).setCheckBox(true);
			}
		}
	}
}
