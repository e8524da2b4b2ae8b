/*
 * Shows the first fragment of one tab. onCreate reads the launching intent's extras in one of
 * three shapes, keyed "Group", "Child" or "Single", and collects event-name arrays from them. It
 * then hands the first event name and the whole extras bundle to EventCenter.doEvent, which fills
 * R.id.view_tabhost_item_body. onKeyDown walks the support fragment back stack, treats entries
 * named "Back" as markers to pop past, and finishes the activity once one or no entries remain.
 */
package com.zenbetra;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbetra.fragment.EventCenter;

import dalvik.system.VMRuntime;

import java.util.Vector;

public class TestFragmentActivity extends FragmentActivity
{
	private Vector<String[]> child = new Vector<String[]>();
	private Vector<String[]> childEvent = new Vector<String[]>();
	private String[] group;
	private FragmentTransaction transaction;

	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);

		setContentView(R.layout.activity_style_tabhost_main);

		Bundle bundle = getIntent().getExtras();

		// Only the first key found is read. In "Group" mode each group name g gives its child
		// array under g and its event array under g + "_EVENT", so groups {"A", "B"} fill
		// childEvent with A_EVENT, then B_EVENT.
		if (bundle.containsKey("Group"))
		{
			group = bundle.getStringArray("Group");
			bundle.putStringArray("Group", group);
			for (int i = 0; i < group.length; i++)
			{
				child.addElement(bundle.getStringArray(group[i]));
				bundle.putStringArray(group[i], bundle.getStringArray(group[i]));
				childEvent.addElement(bundle.getStringArray(group[i] + "_EVENT"));
				bundle.putStringArray(group[i] + "_EVENT", bundle.getStringArray(group[i] + "_EVENT"));
				bundle.putStringArray(group[i] + "_KEY", bundle.getStringArray(group[i] + "_KEY"));
			}
		}
		else if (bundle.containsKey("Child"))
		{
			child.addElement(bundle.getStringArray("Child"));
			bundle.putStringArray("Child", bundle.getStringArray("Child"));
			childEvent.addElement(bundle.getStringArray("ChildEvent"));
			bundle.putStringArray("ChildEvent", bundle.getStringArray("ChildEvent"));
			bundle.putStringArray("ChildKey", bundle.getStringArray("ChildKey"));
		}
		else if (bundle.containsKey("Single"))
		{
			String[] event = new String[] { bundle.getString("Single") };
			childEvent.addElement(event);
		}

		// Only element 0 of the first event array is run; with none of the three keys present,
		// childEvent stays empty and no fragment is added.
		if (!childEvent.isEmpty()) EventCenter.doEvent(this, getSupportFragmentManager(), R.id.view_tabhost_item_body, childEvent.get(0)[0], bundle,
				null);
	}

	/**
	 * Consumes Back; other keys, such as volume, go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getSupportFragmentManager().getBackStackEntryCount() > 1)
			{
				if (getSupportFragmentManager().getBackStackEntryCount() >= 2)
				{
					// Any exception in this block, for example from an entry with a null name, is
					// swallowed and leaves the stack as it was.
					try
					{
						// For a stack [X, Back, Top], the entry below Top is "Back", so the pop
						// goes to X and removes Top and Back; for [Back, Top] it goes to Back
						// itself, because flag 0 keeps the named entry. Any other name pops only
						// Top.
						if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName()
								.equals("Back"))
						{
							if (getSupportFragmentManager().getBackStackEntryCount() > 2)
							{
								getSupportFragmentManager().popBackStack(
										getSupportFragmentManager()
												.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 3).getName(), 0);
							}
							else
							{
								getSupportFragmentManager().popBackStack(
										getSupportFragmentManager()
												.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName(), 0);
							}
						}
						else
						{
							getSupportFragmentManager().popBackStack();
						}
					}
					catch (Exception e)
					{

					}
				}
				else
				{
					getSupportFragmentManager().popBackStack();
				}
			}
			else
			{
				// With one or no entries left, Back closes the whole tab activity.
				finish();
			}
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
