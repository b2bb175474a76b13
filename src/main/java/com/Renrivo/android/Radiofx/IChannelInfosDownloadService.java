/*
 * Carries six calls to the channel-info download service over Binder. A client wraps the service's
 * IBinder with Stub.asInterface and gets either the service object itself, when it lives in the
 * same process, or a Proxy that packs each call into a Parcel. On the service side,
 * Stub.onTransact unpacks the Parcel, checks the interface token and runs the matching abstract
 * method. Proxy and Stub must agree on the transaction numbers and DESCRIPTOR. Only
 * registerCallback and unregisterCallback carry an argument, the callback's binder, and only
 * getDownloadStatus sends a value back.
 */
package com.Renrivo.android.Radiofx;

/**
 * Binder interface of ChannelInfosDownloadService; laid out like
 * IChannelInfosDownloadServiceCallback.
 */
public interface IChannelInfosDownloadService extends android.os.IInterface
{
	public abstract class Stub extends android.os.Binder implements IChannelInfosDownloadService
	{
		/**
		 * The numbers are consecutive from FIRST_CALL_TRANSACTION, so registerCallback and
		 * checkInternetConnection bound the range that onTransact handles itself; a code outside
		 * them is passed on to Binder.
		 */
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_getDownloadStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_onProgramStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_downloadShrinkedChannelInfos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_checkInternetConnection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

		public Stub()
		{
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
			// it within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IChannelInfosDownloadService asInterface(android.os.IBinder obj)
		{
			if ((obj == null)) { return null; }
			// A binder from this process yields the Stub itself, and calls then run directly
			// without Parcels; any other binder is wrapped in a new Proxy.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IChannelInfosDownloadService))) { return ((IChannelInfosDownloadService) iin); }
			return new Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// Answers the framework's descriptor query before the token check, since that query
			// carries no interface token.
			if (code == INTERFACE_TRANSACTION)
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_registerCallback || code > TRANSACTION_checkInternetConnection)
			{
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a Parcel whose interface token differs from DESCRIPTOR, so a call meant for
			// another interface never reaches the switch.
			data.enforceInterface(DESCRIPTOR);
			switch (code)
			{
				case TRANSACTION_registerCallback:
					registerCallback(IChannelInfosDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case TRANSACTION_unregisterCallback:
					unregisterCallback(IChannelInfosDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case TRANSACTION_getDownloadStatus:
					// The status is written after writeNoException, the same order in which
					// Proxy.call reads it.
					int _result = getDownloadStatus();
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				case TRANSACTION_onProgramStart:
					onProgramStart();
					reply.writeNoException();
					break;
				case TRANSACTION_downloadShrinkedChannelInfos:
					downloadShrinkedChannelInfos();
					reply.writeNoException();
					break;
				// Because of the range check above, only TRANSACTION_checkInternetConnection can
				// reach this default branch.
				default:
					checkInternetConnection();
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IChannelInfosDownloadService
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

			public void registerCallback(IChannelInfosDownloadServiceCallback _callback) throws android.os.RemoteException
			{
				call(TRANSACTION_registerCallback, _callback);
			}

			public void unregisterCallback(IChannelInfosDownloadServiceCallback _callback) throws android.os.RemoteException
			{
				call(TRANSACTION_unregisterCallback, _callback);
			}

			public int getDownloadStatus() throws android.os.RemoteException
			{
				return call(TRANSACTION_getDownloadStatus, null);
			}

			public void onProgramStart() throws android.os.RemoteException
			{
				call(TRANSACTION_onProgramStart, null);
			}

			public void downloadShrinkedChannelInfos() throws android.os.RemoteException
			{
				call(TRANSACTION_downloadShrinkedChannelInfos, null);
			}

			public void checkInternetConnection() throws android.os.RemoteException
			{
				call(TRANSACTION_checkInternetConnection, null);
			}

			// Sends one call, with the callback's binder for (un)registerCallback, and returns the
			// int that getDownloadStatus replies with (0 for the others).
			private int call(int _nCode, IChannelInfosDownloadServiceCallback _callback) throws android.os.RemoteException
			{
				// Both Parcels come from the pool and go back in finally, also when transact or
				// readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the two callback calls write a binder, and a null callback is sent as a
					// null binder; every other code sends the token alone and ignores _callback.
					if (_nCode == TRANSACTION_registerCallback || _nCode == TRANSACTION_unregisterCallback)
					{
						_data.writeStrongBinder(((_callback != null)) ? (_callback.asBinder()) : (null));
					}
					// Flags 0 makes the call synchronous: it blocks until the service's onTransact
					// has written the reply.
					mRemote.transact(_nCode, _data, _reply, 0);
					// Rethrows an exception the service side wrote into the reply, so readInt
					// below only runs for a normal reply.
					_reply.readException();
					// For example, getDownloadStatus returns the int the service wrote, while the
					// other five calls get 0, which their void wrappers drop.
					return (_nCode == TRANSACTION_getDownloadStatus) ? _reply.readInt() : 0;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		private static final String	DESCRIPTOR	= "com.Renrivo.android.Radiofx.IChannelInfosDownloadService";
	}

	abstract public void registerCallback(IChannelInfosDownloadServiceCallback _callback) throws android.os.RemoteException;

	abstract public void unregisterCallback(IChannelInfosDownloadServiceCallback _callback) throws android.os.RemoteException;

	abstract public int getDownloadStatus() throws android.os.RemoteException;

	abstract public void onProgramStart() throws android.os.RemoteException;

	abstract public void downloadShrinkedChannelInfos() throws android.os.RemoteException;

	abstract public void checkInternetConnection() throws android.os.RemoteException;
}
