/*
 * Robolectric runner whose sandbox leaves org.apache.http classes to the parent class loader.
 */
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Stand-in host: Robolectric as the app's Android. android-all keeps a few legacy
 * org.apache.http classes that do not fit httpclient 4.5; the app takes all of org.apache.http
 * from httpclient, as the device's full library would give it.
 */
public class HostRunner extends RobolectricTestRunner
{
	public HostRunner(Class<?> _testClass) throws InitializationError
	{
		super(_testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod _method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(_method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
