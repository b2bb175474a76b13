/*
 * run sleeps 25 ms at a time and idles the main looper for the real milliseconds passed. It then
 * calls step until nothing is left, idling the looper after each step. runUntil checks its
 * condition every quarter second.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService;
import com.Renrivo.android.RadioPlayer.RadioPlayerRemoteService;
import com.Renrivo.android.Radiofx.Constants;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the host's part that Robolectric only records: launches the launcher activity and
 * what the app starts (noted by HostInstrumentation, also from background threads), keeps the
 * activities as a stack, hands each result to the activity that asked once that one is in front,
 * and resumes the one below; together with HostContext (services) and StandInMediaPlayer (the
 * player) it is the device. Its clock is the looper's, moved on with real
 * time so that the app's threads and the servers keep pace. It also carries out the actions a
 * user takes, and prints the screen.
 */
public class Host
{
	private static class Screen
	{
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int nRequestCode;
		/** The activity that asked for this one and gets its result. */
		final Activity from;
		/** Results of activities above that finished while this one was not in front. */
		final List<Object[]> results = new ArrayList<Object[]>();

		Screen(ActivityController<? extends Activity> _controller, Intent _intent, int _nRequestCode, Activity _from)
		{
			controller = _controller;
			intent = _intent;
			nRequestCode = _nRequestCode;
			from = _from;
		}
	}

	private final List<Screen> m_stack = new ArrayList<Screen>();
	private final Application m_app = RuntimeEnvironment.getApplication();
	private CharSequence m_lastToast = null;
	/** What the host did: "start NAME[: message]" for each activity launched, "result NAME CODE" for each result delivered. */
	public final List<String> log = new ArrayList<String>();
	private int m_nLogShown = 0;

	/** Starts the stand-in servers and the device, at Hamburg, then opens the launcher activity. */
	public static Host launch(Class<? extends Activity> _launcher) throws Exception
	{
		return launch(_launcher, 53.55, 10.0);
	}

	/** The same with the device at the given position. */
	public static Host launch(Class<? extends Activity> _launcher, double _dLatitude, double _dLongitude) throws Exception
	{
		Servers.start();
		Host host = new Host();
		shadowOf(host.m_app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		host.setPosition(_dLatitude, _dLongitude);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.m_app, _launcher);
		host.m_stack.add(new Screen(Robolectric.buildActivity(_launcher, intent).setup(), intent, -1, null));
		return host;
	}

	public Activity top()
	{
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).controller.get();
	}

	/** Runs the app for the given seconds of real and looper time, carrying out starts and finishes. */
	public void run(double _dSeconds) throws InterruptedException
	{
		long lLast = System.currentTimeMillis();
		long lEnd = lLast + (long) (_dSeconds * 1000);
		do
		{
			Thread.sleep(25);
			long lNow = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lNow - lLast));
			lLast = lNow;
			while (step())
			{
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		while (System.currentTimeMillis() < lEnd);
	}

	/** Runs the app until the condition holds, for at most the given seconds; tells whether it holds. */
	public boolean runUntil(BooleanSupplier _condition, double _dMaxSeconds) throws InterruptedException
	{
		for (double d = 0; d < _dMaxSeconds && !_condition.getAsBoolean(); d += 0.25)
		{
			run(0.25);
		}
		return _condition.getAsBoolean();
	}

	/** Launches one activity the app started, or closes one that finished; false when there is none. */
	private boolean step()
	{
		HostContext.destroyUnused();
		if (!HostInstrumentation.starts.isEmpty())
		{
			// As on Android, an activity that a finishing one started still comes up, also on an empty stack.
			HostInstrumentation.Start started = HostInstrumentation.starts.remove(0);
			// The activity below is only paused, unlike Android, which also stops an activity that
			// a full-screen one covers.
			if (!m_stack.isEmpty()) m_stack.get(m_stack.size() - 1).controller.pause();
			try
			{
				@SuppressWarnings("unchecked")
				Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
				String strMessage = started.intent.getStringExtra(Constants.INTENT_ERROR_MESSAGE);
				log.add("start " + activityClass.getSimpleName() + (strMessage != null ? ": " + strMessage.trim() : ""));
				m_stack.add(new Screen(Robolectric.buildActivity(activityClass, started.intent).setup(), started.intent, started.nRequestCode, started.from));
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
			return true;
		}
		for (int i = m_stack.size() - 1; i >= 0; i--)
		{
			Screen screen = m_stack.get(i);
			if (screen.controller.get().isFinishing())
			{
				boolean fTop = i == m_stack.size() - 1;
				if (fTop) screen.controller.pause();
				m_stack.remove(i);
				Screen from = screen(screen.from);
				if (from != null && screen.nRequestCode >= 0)
				{
					// As on Android, a result waits until the activity it goes to comes to the front.
					ShadowActivity shadow = shadowOf(screen.controller.get());
					from.results.add(new Object[] { screen, shadow.getResultCode(), shadow.getResultIntent() });
				}
				if (fTop && !m_stack.isEmpty())
				{
					Screen below = m_stack.get(m_stack.size() - 1);
					for (Object[] result : below.results)
					{
						Screen finished = (Screen) result[0];
						log.add("result " + finished.controller.get().getClass().getSimpleName() + " " + result[1]);
						shadowOf(below.controller.get()).receiveResult(finished.intent, (Integer) result[1], (Intent) result[2]);
					}
					below.results.clear();
					// Coming back, it gets only resume, with no onRestart or onStart, since this
					// stub never stopped it.
					below.controller.resume();
				}
				screen.controller.stop().destroy();
				return true;
			}
		}
		return false;
	}

	/** Ends the app as its process would end: the player's stream stops and every screen closes. */
	public void close() throws Exception
	{
		ServiceController<? extends Service> player = HostContext.services.get(RadioPlayerRemoteService.class.getName());
		if (player != null)
		{
			// Unlike a real process end, which runs no lifecycle callbacks, every activity here is
			// finished and then destroyed through its callbacks.
			IRadioPlayerRemoteService.Stub.asInterface(player.get().onBind(null)).stopRadioStation();
		}
		for (Screen screen : m_stack)
		{
			screen.controller.get().finish();
		}
		run(0.2);
	}

	private Screen screen(Activity _activity)
	{
		for (Screen screen : m_stack)
		{
			if (screen.controller.get() == _activity) return screen;
		}
		return null;
	}

	// ----- the device -----

	public void setPosition(double _dLatitude, double _dLongitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(_dLatitude);
		location.setLongitude(_dLongitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	public void setCallState(int _nState)
	{
		shadowOf((TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(_nState);
	}

	// ----- what a user does -----

	public View view(String _strIdName)
	{
		int nId = m_app.getResources().getIdentifier(_strIdName, "id", m_app.getPackageName());
		return top().findViewById(nId != 0 ? nId : m_app.getResources().getIdentifier(_strIdName, "id", "android"));
	}

	public void click(String _strIdName)
	{
		view(_strIdName).performClick();
	}

	/** Types into the focused field, or else into the list's filter. */
	public void type(String _strText)
	{
		View focused = top().getCurrentFocus();
		if (focused instanceof EditText)
		{
			((EditText) focused).append(_strText);
		}
		else
		{
			ListView list = (ListView) view("list");
			list.setFilterText(list.getTextFilter() == null ? _strText : list.getTextFilter() + _strText);
		}
	}

	public void row(int _nPosition)
	{
		ListView list = (ListView) view("list");
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(_nPosition);
	}

	public void key(int _nKeyCode)
	{
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, _nKeyCode));
		if (top() != null) top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, _nKeyCode));
	}

	/** Opens the options menu and chooses the item with this title. */
	public void menu(String _strTitle)
	{
		RoboMenu menu = new RoboMenu(top());
		// A fresh menu is built each time and onPrepareOptionsMenu is never called, unlike
		// Android, which calls it before the menu shows.
		top().onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(_strTitle)) top().onOptionsItemSelected(item);
		}
	}

	/** Touches the screen once. */
	public void touch()
	{
		long lNow = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The up event is dated 50 ms after the down, but no time passes between the two
		// dispatches.
		top().dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Drags list row _nFrom by its left edge onto row _nTo. */
	public void drag(int _nFrom, int _nTo) throws InterruptedException
	{
		ListView list = (ListView) view("list");
		int nHalf = list.getChildAt(0).getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, 10, list.getChildAt(_nFrom - list.getFirstVisiblePosition()).getTop() + nHalf);
		// The list has opened its gap now: aim, above the dragged row's top, at the row that the drop lands behind.
		int nY = _nTo == 0 ? nHalf + 28 : list.getChildAt((_nTo > _nFrom ? _nTo : _nTo - 1) - list.getFirstVisiblePosition()).getTop() + 2 * nHalf + 32;
		touch(list, MotionEvent.ACTION_MOVE, 10, nY);
		touch(list, MotionEvent.ACTION_UP, 10, nY);
	}

	/** Slides list row _nPosition out to the right. */
	public void slide(int _nPosition) throws InterruptedException
	{
		ListView list = (ListView) view("list");
		int nY = list.getChildAt(_nPosition - list.getFirstVisiblePosition()).getTop() + 10;
		touch(list, MotionEvent.ACTION_DOWN, 10, nY);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 5, nY);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, nY);
	}

	/** One touch event on the view, then the app runs for a moment. */
	private void touch(View _view, int _nAction, int _nX, int _nY) throws InterruptedException
	{
		long lNow = SystemClock.uptimeMillis();
		_view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, _nAction, _nX, _nY, 0));
		run(0.2);
	}

	public void screenshot(String _strFile) throws Exception
	{
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(_strFile))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// ----- what a user sees -----

	/** The foreground screen as text: what the host did since, activity, dialog, toast, texts and list rows, display, player. */
	public String screen()
	{
		StringBuilder sb = new StringBuilder();
		for (; m_nLogShown < log.size(); m_nLogShown++)
		{
			sb.append("host: ").append(log.get(m_nLogShown)).append('\n');
		}
		if (m_stack.isEmpty())
		{
			return sb.append("screen: (the app is closed)\nplayer: ").append(player()).append('\n').toString();
		}
		sb.append("screen: ").append(top().getClass().getSimpleName()).append('\n');
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof ProgressDialog && dialog.isShowing())
		{
			sb.append("dialog: ").append(texts(dialog.getWindow().getDecorView(), false).trim().replace('\n', ' ')).append('\n');
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != m_lastToast)
		{
			sb.append("toast: ").append(toast.toString().replace('\n', ' ')).append('\n');
			m_lastToast = toast;
		}
		View content = top().findViewById(android.R.id.content);
		View display = view("tvDotMatrixText1");
		if (display != null)
		{
			sb.append("display: ").append(((TextView) display).getText()).append(" / ").append(((TextView) view("tvDotMatrixText2")).getText()).append('\n');
		}
		sb.append("texts: ").append(texts(content, false).trim().replace("\n", " | ")).append('\n');
		if (view("list") instanceof ListView)
		{
			ListView list = (ListView) view("list");
			for (int i = 0; i < list.getChildCount(); i++)
			{
				sb.append("  row ").append(list.getFirstVisiblePosition() + i).append(": ").append(texts(list.getChildAt(i), true).trim().replace("\n", " | ")).append('\n');
			}
		}
		return sb.append("player: ").append(player()).append('\n').toString();
	}

	private static String player()
	{
		return (StandInMediaPlayer.playing ? "playing, " : "stopped, ") + StandInMediaPlayer.received.get() + " bytes received";
	}

	/** The visible texts below a view, one a line; lists are left out, and in a row an image shows as [its drawable]. */
	private String texts(View _view, boolean _fRow)
	{
		if (_view == null || _view.getVisibility() != View.VISIBLE || (_view instanceof AbsListView && !_fRow))
		{
			return "";
		}
		if (_view instanceof TextView)
		{
			CharSequence text = ((TextView) _view).getText();
			return text.length() > 0 ? text.toString().replace('\n', ' ') + "\n" : "";
		}
		if (_view instanceof ImageView && _fRow && ((ImageView) _view).getDrawable() != null)
		{
			int nResId = shadowOf(((ImageView) _view).getDrawable()).getCreatedFromResId();
			return nResId > 0 ? "[" + m_app.getResources().getResourceEntryName(nResId) + "]\n" : "";
		}
		StringBuilder sb = new StringBuilder();
		if (_view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
			{
				sb.append(texts(((ViewGroup) _view).getChildAt(i), _fRow));
			}
		}
		return sb.toString();
	}
}
