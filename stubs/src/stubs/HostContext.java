/*
 * Runs services in the test process, calling onCreate and onStartCommand at once on the caller's
 * thread, where Android posts them to the main thread.
 */
package stubs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host's service manager: one instance per service, created when first started
 * or bound; bindService hands the service's onBind binder to the connection; a service is
 * destroyed once it is neither started nor bound, as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContext extends ShadowContextImpl
{
	/** The running services by class name. */
	public static final Map<String, ServiceController<? extends Service>> services = Collections.synchronizedMap(new LinkedHashMap<String, ServiceController<? extends Service>>());
	private static final Set<String> s_started = Collections.synchronizedSet(new HashSet<String>());
	private static final Map<ServiceConnection, String> s_bindings = Collections.synchronizedMap(new IdentityHashMap<ServiceConnection, String>());
	private static int s_nStartId = 0;

	@SuppressWarnings("unchecked")
	private static synchronized Service service(Intent _intent)
	{
		String strName = _intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(strName);
		if (controller == null)
		{
			try
			{
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(strName), _intent);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalArgumentException(e);
			}
			// Noted before onCreate: the looper may run the app's own start or bind of it meanwhile.
			services.put(strName, controller);
			controller.create();
		}
		return controller.get();
	}

	@Implementation
	protected ComponentName startService(Intent _intent)
	{
		s_started.add(_intent.getComponent().getClassName());
		service(_intent).onStartCommand(_intent, 0, ++s_nStartId);
		return _intent.getComponent();
	}

	@Implementation
	protected boolean stopService(Intent _intent)
	{
		boolean fStarted = s_started.remove(_intent.getComponent().getClassName());
		destroyUnused();
		return fStarted;
	}

	@Implementation
	protected boolean bindService(final Intent _intent, final ServiceConnection _connection, int _nFlags)
	{
		// Bound before it is created, as startService notes the start first, so that a destroyUnused
		// run meanwhile keeps it.
		s_bindings.put(_connection, _intent.getComponent().getClassName());
		// _nFlags is ignored, so the service is created even without BIND_AUTO_CREATE, and onBind
		// runs on every bind, where Android asks only once and reuses the binder.
		final IBinder binder = service(_intent).onBind(_intent);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (s_bindings.containsKey(_connection)) _connection.onServiceConnected(_intent.getComponent(), binder);
		});
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection _connection)
	{
		// An unknown connection is ignored here, where Android throws IllegalArgumentException.
		s_bindings.remove(_connection);
		destroyUnused();
	}

	/** Takes a stopSelf as a stop, then destroys every service that is neither started nor bound; the app calls it from any thread. */
	public static synchronized void destroyUnused()
	{
		for (String strName : new ArrayList<String>(services.keySet()))
		{
			ServiceController<? extends Service> controller = services.get(strName);
			if (controller != null && shadowOf(controller.get()).isStoppedBySelf())
			{
				s_started.remove(strName);
			}
			if (controller != null && !s_started.contains(strName) && !s_bindings.containsValue(strName))
			{
				services.remove(strName).destroy();
			}
		}
	}

	@Resetter
	public static void resetState()
	{
		services.clear();
		s_started.clear();
		s_bindings.clear();
	}
}
