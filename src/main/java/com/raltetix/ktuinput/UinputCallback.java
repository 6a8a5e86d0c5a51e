package com.raltetix.ktuinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback contract for the ktuinput service; codes and argument order must match the proxy.
 */
public interface UinputCallback extends IInterface {
   String DESCRIPTOR = "com.raltetix.ktuinput.IDummyCallback";

   int getInt(byte[] data) throws RemoteException;

   void onEvent(byte[] data) throws RemoteException;

   abstract class UinputCallbackStub extends Binder implements UinputCallback {
      static final int TRANSACTION_onEvent = 1;
      static final int TRANSACTION_getInt = 2;

      /**
       * Registers under the callback descriptor so a local binder resolves to this object without
       * marshalling.
       */
      public UinputCallbackStub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static UinputCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof UinputCallback?(UinputCallback)local:new UinputCallback.UinputCallbackStub.UinputCallbackProxy(binder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Token check only for user codes; the descriptor query carries no token.
         if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         switch(code) {
         case TRANSACTION_onEvent:
            // One-way event: no reply is written, matching the proxy's null reply parcel.
            this.onEvent(data.createByteArray());
            return true;
         case TRANSACTION_getInt:
            int result = this.getInt(data.createByteArray());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Remote callback proxy; getInt is synchronous, onEvent is fire-and-forget.
       */
      private static class UinputCallbackProxy implements UinputCallback {
         private IBinder remote;

         UinputCallbackProxy(IBinder binder) {
            this.remote = binder;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         @Override
         public int getInt(byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeByteArray(bytes);
               this.remote.transact(TRANSACTION_getInt, data, reply, 0);
               // Rethrows a remote failure before the result is read.
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public void onEvent(byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeByteArray(bytes);
               // FLAG_ONEWAY returns immediately; errors on the receiving side are not
               // reported back.
               this.remote.transact(TRANSACTION_onEvent, data, null, FLAG_ONEWAY);
            } finally {
               // Only the request parcel exists for a one-way call, so only it is recycled.
               data.recycle();
            }

         }
      }
   }

   /**
    * No-op callback: getInt returns 0 and onEvent discards its input.
    */
   class UinputCallbackDefault implements UinputCallback {
      public IBinder asBinder() {
         return null;
      }

      @Override
      public int getInt(byte[] data) throws RemoteException {
         return 0;
      }

      @Override
      public void onEvent(byte[] data) throws RemoteException {
      }
   }
}
