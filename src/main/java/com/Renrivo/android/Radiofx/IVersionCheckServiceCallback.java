/*
 * Defines a Binder callback through which one side reports a status code and a message to another.
 * A receiver subclasses Stub and implements statusChanged, while a sender wraps the receiver's
 * IBinder with Stub.asInterface. That call returns the receiver itself when it lives in the same
 * process, and a Proxy otherwise. The Proxy writes the interface token, the int and the string
 * into a Parcel and sends them one-way, and onTransact reads them back in that same order before
 * calling statusChanged.
 */
package com.Renrivo.android.Radiofx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVersionCheckServiceCallback extends IInterface
{
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IVersionCheckServiceCallback
	{
		/**
		 * Both sides must use this exact token: the Proxy writes it first, and onTransact checks
		 * it with enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.Renrivo.android.Radiofx.IVersionCheckServiceCallback";
		
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.Renrivo.android.Radiofx.IVersionCheckServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IVersionCheckServiceCallback asInterface(IBinder iObj)
		{
			IVersionCheckServiceCallback theIVersionCheckServiceCallback = null;
			if (iObj == null)
			{
				theIVersionCheckServiceCallback = null;
			}
			else
			{
				// queryLocalInterface returns the object attached in the Stub constructor only
				// when the binder belongs to this process, so same-process callers skip parceling
				// entirely.
				IInterface theIInterface = iObj.queryLocalInterface(DESCRIPTOR);
				if (theIInterface != null && (theIInterface instanceof IVersionCheckServiceCallback))
				{
					theIVersionCheckServiceCallback = (IVersionCheckServiceCallback) theIInterface;
				}
				else
				{
					theIVersionCheckServiceCallback = new IVersionCheckServiceCallback.Stub.Proxy(iObj);
				}	
			}
			
			return theIVersionCheckServiceCallback;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int iCode, Parcel iData, Parcel iResRep, int nFlags)
				throws RemoteException
		{
			boolean fResult = false; 
			switch (iCode)
			{
				case INTERFACE_TRANSACTION:
					iResRep.writeString(DESCRIPTOR);
					
					fResult = true;
					break;
				case TRANSACTION_statusChanged:
					{
						// This rejects the call when the token does not match. The reads must
						// mirror Proxy.statusChanged, int first and then string, or the values
						// come out shifted.
						iData.enforceInterface(DESCRIPTOR);
						int _nStatus = iData.readInt();
						String _strMessage = iData.readString();

						statusChanged(_nStatus, _strMessage);

						fResult = true;
					}
					break;
					
				default:
					fResult = super.onTransact(iCode, iData, iResRep, nFlags);
					break;
			}

			return fResult;
		}

		private static class Proxy implements IVersionCheckServiceCallback
		{
			private IBinder m_iBinder;
			
			Proxy(IBinder iObj)
			{
				m_iBinder = iObj;
			}
			
			@Override
			public IBinder asBinder()
			{
				return m_iBinder;
			}
			
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			@Override
			public void statusChanged(int _nStatus, String _strMessage) throws RemoteException
			{
				Parcel iData = Parcel.obtain();
				
				try
				{
					iData.writeInterfaceToken(DESCRIPTOR);
				   	iData.writeInt(_nStatus);
				   	iData.writeString(_strMessage);
					
				   	// With FLAG_ONEWAY, transact returns without waiting for the receiver, which
				   	// is why no reply parcel is passed.
				   	m_iBinder.transact(Stub.TRANSACTION_statusChanged, iData, null, Binder.FLAG_ONEWAY);
				}
				finally
				{
					iData.recycle();
				}
			}
		}
		
		/**
		 * The Proxy and onTransact share this code to identify the statusChanged call.
		 */
		static final int TRANSACTION_statusChanged = (IBinder.FIRST_CALL_TRANSACTION);
	}

	public void statusChanged(int _nStatus, String _strMessage) throws RemoteException;
}
