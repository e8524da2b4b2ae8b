/*
 * Reply holding one Bundle and a Vector of row Bundles, dataSet.
 */
package com.zenbetra.fragment;

import android.os.Bundle;

import com.drateto.parse.MyData;

import java.util.Vector;

public class ResponseData extends MyData {
	public Bundle data;
	public Vector<Bundle> dataSet;
}
