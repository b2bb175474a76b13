/*
 * Defines a Binder interface through which a service delivers status changes and arrays of chosen
 * channels to a listener. Stub is the receiving side: onTransact checks the interface token,
 * unpacks the arguments from the Parcel, and calls the abstract methods a listener implements.
 * Proxy is the sending side: it writes the token and the arguments in the same order that
 * onTransact reads them. Both calls are sent with FLAG_ONEWAY, so the sender does not wait and no
 * reply is written.
 */
package com.Renrivo.android.Radiofx;

public interface IChannelInfosDownloadServiceCallback extends android.os.IInterface
{
	public abstract class Stub extends android.os.Binder implements IChannelInfosDownloadServiceCallback
	{
		/**
		 * Both sides must use these same codes, which are offsets from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_statusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_sendChosenChannels = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub()
		{
			// Registering under DESCRIPTOR lets queryLocalInterface find this object when caller
			// and callee share a process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the local object itself when it is in-process,
		 * skipping parceling. Any other binder is wrapped in a Proxy.
		 */
		public static IChannelInfosDownloadServiceCallback asInterface(android.os.IBinder obj)
		{
			if ((obj == null)) { return null; }
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IChannelInfosDownloadServiceCallback))) { return ((IChannelInfosDownloadServiceCallback) iin); }
			return new Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					// Answers the framework's descriptor query with this interface's name.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_statusChanged:
				{
					// Rejects parcels whose token does not match the one written by
					// writeInterfaceToken.
					data.enforceInterface(DESCRIPTOR);
					int _nStatus;
					_nStatus = data.readInt();
					boolean _fIsFatal;
					// Booleans travel as ints, so any nonzero value reads as true.
					_fIsFatal = (0 != data.readInt());
					String _strMessage;
					_strMessage = data.readString();
					statusChanged(_nStatus, _fIsFatal, _strMessage);
					return true;
				}
				case TRANSACTION_sendChosenChannels:
				{
					data.enforceInterface(DESCRIPTOR);
					ChannelInfosEX[] _chosenChannelsArray;
					// Uses the ChannelInfosEX CREATOR to rebuild the elements. A null array
					// written by writeTypedArray is read back as null.
					_chosenChannelsArray = data.createTypedArray(ChannelInfosEX.CREATOR);
					boolean _fTheseAreDefaultGeoChannels;
					_fTheseAreDefaultGeoChannels = (0 != data.readInt());
					sendChosenChannels(_chosenChannelsArray, _fTheseAreDefaultGeoChannels);
					return true;
				}
			}
			// Unknown codes go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IChannelInfosDownloadServiceCallback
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

			public void statusChanged(int _nStatus, boolean _fIsFatal, String _strMessage) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(_nStatus);
					_data.writeInt(((_fIsFatal) ? (1) : (0)));
					_data.writeString(_strMessage);
					// The reply is null because one-way calls return before the receiver runs.
					mRemote.transact(Stub.TRANSACTION_statusChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					// Returning the parcel in finally frees it to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			public void sendChosenChannels(ChannelInfosEX[] _chosenChannelsArray, boolean _fTheseAreDefaultGeoChannels) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedArray(_chosenChannelsArray, 0);
					_data.writeInt(((_fTheseAreDefaultGeoChannels) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_sendChosenChannels, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
		}

		/**
		 * The token both ends compare, so it must be identical in sender and receiver.
		 */
		private static final String	DESCRIPTOR	= "com.Renrivo.android.Radiofx.IChannelInfosDownloadServiceCallback";
	}

	abstract public void statusChanged(int _nStatus, boolean _fIsFatal, String _strMessage) throws android.os.RemoteException;

	abstract public void sendChosenChannels(ChannelInfosEX[] _chosenChannelsArray, boolean _fTheseAreDefaultGeoChannels) throws android.os.RemoteException;
}
