/*
 * Records every activity start, with the activity that asked and the request code, then leaves the
 * rest to Robolectric's own start handling.
 */
package stubs;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Stand-in for the host's activity manager, first part: notes each activity start in order, with
 * the activity that asked for it, also from background threads; Host carries them out.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation
{
	/** One start: the activity that asked, the intent and the request code (-1 without result). */
	public static class Start
	{
		public final Activity from;
		public final Intent intent;
		public final int nRequestCode;

		Start(Activity _from, Intent _intent, int _nRequestCode)
		{
			from = _from;
			intent = _intent;
			nRequestCode = _nRequestCode;
		}
	}

	static final List<Start> starts = Collections.synchronizedList(new ArrayList<Start>());

	@Implementation
	protected Instrumentation.ActivityResult execStartActivity(Context _who, IBinder _contextThread, IBinder _token, Activity _target, Intent _intent, int _nRequestCode, Bundle _options)
	{
		starts.add(new Start(_target != null ? _target : (Activity) _who, _intent, _nRequestCode));
		return super.execStartActivity(_who, _contextThread, _token, _target, _intent, _nRequestCode, _options);
	}

	@Resetter
	public static void resetStarts()
	{
		starts.clear();
	}
}
