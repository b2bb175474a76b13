package com.Renrivo.android.Helpers;

import android.app.Activity;

//Finishes the given Activity without a transition animation.
public class OverridePendingTransitionWorkAround {
	/**
	 * overridePendingTransition only affects this exit when called right after finish(), so the
	 * order matters.
	 */
	public OverridePendingTransitionWorkAround(Activity _parentActivity) {
		_parentActivity.finish();
		_parentActivity.overridePendingTransition(0, 0);
	}
}
