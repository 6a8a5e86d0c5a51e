package com.raltetix.ktsrn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for callbacks the DummyService side invokes; codes 1 and 2 and the argument
 * order must match the proxy.
 */
public interface SrnCallback extends IInterface {
   String DESCRIPTOR = "com.raltetix.ktsrn.IDummyCallback";

   int getInt(byte[] data) throws RemoteException;

   void onEvent(byte[] data) throws RemoteException;

   abstract class SrnCallbackStub extends Binder implements SrnCallback {
      static final int TRANSACTION_onEvent = 1;
      static final int TRANSACTION_getInt = 2;

      /**
       * Registers this object under the callback descriptor so asInterface on a local binder
       * returns it directly.
       */
      public SrnCallbackStub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static SrnCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof SrnCallback ? (SrnCallback)local : new SrnCallback.SrnCallbackStub.SrnCallbackProxy(binder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // User codes carry the interface token; system codes such as the descriptor query are
         // exempt.
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         switch (code) {
            case TRANSACTION_onEvent:
               // onEvent is one-way: nothing is written to the reply, and the proxy passes no
               // reply parcel.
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
       * Proxy for a callback in another process; getInt waits for the reply, onEvent does not.
       */
      private static class SrnCallbackProxy implements SrnCallback {
         private IBinder remote;

         SrnCallbackProxy(IBinder binder) {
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
               // Reads the exception header first; a remote failure is rethrown here before the
               // int is read.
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
               // FLAG_ONEWAY: the call returns without waiting, so the receiver's
               // exceptions and results never reach the caller.
               this.remote.transact(TRANSACTION_onEvent, data, null, FLAG_ONEWAY);
            } finally {
               // Only the request parcel is obtained and recycled, since a one-way call has no
               // reply.
               data.recycle();
            }
         }
      }
   }

   /**
    * No-op callback: getInt always returns 0 and onEvent ignores its data.
    */
   class SrnCallbackDefault implements SrnCallback {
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
