/*
 * Carries three calls to the version-check service over Binder. registerCallback and
 * unregisterCallback pass an IVersionCheckServiceCallback binder, and Check passes nothing.
 * Stub.asInterface gives a client either the local service object or a Proxy. The Proxy packs
 * every call into a Parcel headed by the DESCRIPTOR token, and the service's onTransact unpacks it
 * and runs the abstract method. No call returns a value, so each reply carries only the exception
 * status.
 */
package com.Renrivo.android.Radiofx;

/**
 * Binder interface of VersionCheckService; laid out like IChannelInfosDownloadServiceCallback.
 */
public interface IVersionCheckService extends android.os.IInterface
{
	public abstract class Stub extends android.os.Binder implements IVersionCheckService
	{
		/**
		 * The numbers are consecutive from FIRST_CALL_TRANSACTION and must stay equal on the Proxy
		 * and Stub side, since they select the case in onTransact.
		 */
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_Check = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IVersionCheckService asInterface(android.os.IBinder obj)
		{
			if ((obj == null)) { return null; }
			// Within the same process the Stub registered under DESCRIPTOR is returned as is; any
			// other binder gets a Proxy.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IVersionCheckService))) { return ((IVersionCheckService) iin); }
			return new Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// Each case checks the interface token itself; codes without a case fall through to
			// Binder's onTransact at the end.
			switch (code)
			{
				// The descriptor query is answered without a token check, because it carries none.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					registerCallback(IVersionCheckServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					unregisterCallback(IVersionCheckServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_Check:
				{
					data.enforceInterface(DESCRIPTOR);
					Check();
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IVersionCheckService
		{
			private android.os.IBinder	mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public void registerCallback(IVersionCheckServiceCallback _callback) throws android.os.RemoteException
			{
				call(TRANSACTION_registerCallback, _callback);
			}

			public void unregisterCallback(IVersionCheckServiceCallback _callback) throws android.os.RemoteException
			{
				call(TRANSACTION_unregisterCallback, _callback);
			}

			public void Check() throws android.os.RemoteException
			{
				call(TRANSACTION_Check, null);
			}

			// Sends one call with an optional callback binder and waits for its reply.
			private void call(int _nCode, IVersionCheckServiceCallback _callback) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Every code except Check writes the callback's binder, null for a null
					// callback, which matches the readStrongBinder in the register and unregister
					// cases.
					if (_nCode != TRANSACTION_Check)
					{
						_data.writeStrongBinder(((_callback != null)) ? (_callback.asBinder()) : (null));
					}
					// Flags 0 makes the call wait for the reply; readException then rethrows
					// whatever exception the service side wrote.
					mRemote.transact(_nCode, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Both pooled Parcels are recycled even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		private static final String	DESCRIPTOR	= "com.Renrivo.android.Radiofx.IVersionCheckService";
	}

	abstract public void registerCallback(IVersionCheckServiceCallback _callback) throws android.os.RemoteException;

	abstract public void unregisterCallback(IVersionCheckServiceCallback _callback) throws android.os.RemoteException;

	abstract public void Check() throws android.os.RemoteException;
}
