/*
 * Defines a two-call Binder interface for starting and stopping a radio stream, in the standard
 * stub and proxy pattern. Stub is the service side: onTransact checks the interface token, reads
 * the arguments in the order they were written and calls the abstract methods. Proxy is the client
 * side: it writes the token and arguments into a Parcel, sends them under the matching transaction
 * code and rethrows any exception reported in the reply. asInterface returns the local object when
 * one is attached in the same process and otherwise wraps the binder in a Proxy.
 */
package com.Renrivo.android.RadioPlayer;

import android.os.RemoteException;

public interface IRadioPlayerRemoteService extends android.os.IInterface {
    public void playRadioStation (String _strStreamURL, boolean _fFetchMetaData, int _nPackageTableNmbr) throws RemoteException;
	public void stopRadioStation () throws RemoteException;
    
	public static abstract class Stub extends android.os.Binder implements com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService
		{
		/**
		 * Both sides write or enforce this token, so a client and service using different
		 * descriptors fail at enforceInterface.
		 */
		private static final java.lang.String DESCRIPTOR = "com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService";

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
				return null;
			
			// queryLocalInterface finds the interface attached in the Stub constructor only when
			// the binder lives in this process, which avoids marshalling for local calls.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			if (((iin != null) && (iin instanceof com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService)))
				return ((com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService) iin);
			
			return new com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService.Stub.Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException
				{
				switch (code)
				{
					// Binder sends this code to ask for the descriptor, and it is answered without
					// calling any method.
					case INTERFACE_TRANSACTION:
					{
						reply.writeString(DESCRIPTOR);
						return true;
					}
					case TRANSACTION_playRadioStation:
					{
						data.enforceInterface(DESCRIPTOR);
						java.lang.String _strStreamURL							= data.readString();
						// The boolean travels as an int, 1 or 0, and any nonzero value reads back
						// as true.
						boolean 		 _fFetchMetaData						= data.readInt() != 0;
						// The read order of string, int, int must match the write order in
						// Proxy.playRadioStation, or the values are misread.
						int				 _nPackageTableNmbr						= data.readInt();
						this.playRadioStation(_strStreamURL, _fFetchMetaData, _nPackageTableNmbr);
						reply.writeNoException();
						return true;
					}
					case TRANSACTION_stopRadioStation:
					{
						data.enforceInterface(DESCRIPTOR);
						this.stopRadioStation();
						reply.writeNoException();
						return true;
					}
				}
				// Unknown codes fall through to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}

		private static class Proxy implements com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService
		{
			private android.os.IBinder mRemote;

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

			public void playRadioStation(String _strStreamURL, boolean _fFetchMetaData, int _nPackageTableNmbr) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				
				try
				{
					_data.writeInterfaceToken(com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService.Stub.DESCRIPTOR);
					_data.writeString(_strStreamURL);
					_data.writeInt(_fFetchMetaData ? 1 : 0);
					_data.writeInt(_nPackageTableNmbr);
					// Flag 0 makes this a blocking call that waits for the reply parcel.
					mRemote.transact(Stub.TRANSACTION_playRadioStation, _data, _reply, 0);
					// An exception recorded by writeNoException's counterpart on the service side
					// is rethrown here in the caller.
					_reply.readException();
				}
				finally
				{
					// Both parcels return to the pool in finally, even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void stopRadioStation() throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(com.Renrivo.android.RadioPlayer.IRadioPlayerRemoteService.Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopRadioStation, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Stub and Proxy, so
		 * renumbering them changes the wire protocol on both sides.
		 */
		static final int TRANSACTION_playRadioStation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopRadioStation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}	
}
