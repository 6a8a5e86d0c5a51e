/*
 * Binder interface of the client's event callbacks: the service's calls go through Proxy, and Stub
 * in the client turns each transaction back into one of six event methods. Every Proxy method
 * builds a fresh parcel with the token and its arguments and sends it with FLAG_ONEWAY, so the
 * service does not wait for the client and no reply or exception comes back. A boolean travels as
 * 1 or 0 and an AssistantError as a typed object, which may be null.
 */
package com.raltetix.android.plugin.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the events the assistant service sends to its bound client; the codes and
 * the argument order must match the proxy.
 */
public interface RsAssistantCallback extends IInterface {
   /**
    * The token Proxy writes and Stub checks, and the key for finding a local callback.
    */
   String DESCRIPTOR = "com.raltetix.android.plugin.common.RsAssistantCallback";

   void onUnbind() throws RemoteException;

   void onChangedAvailable(boolean available) throws RemoteException;

   void onCheckUpdateResult(int result, int currentVersion, int storeVersion) throws RemoteException;

   void onError(AssistantError error) throws RemoteException;

   void onKeyError(AssistantError error) throws RemoteException;

   void onAppUpdateResult(int result) throws RemoteException;

   abstract class Stub extends Binder implements RsAssistantCallback {
      /**
       * The codes 1 to 6 lie in the range where onTransact checks the token and must match on both
       * sides.
       */
      static final int TRANSACTION_onUnbind = 1;
      static final int TRANSACTION_onChangedAvailable = 2;
      static final int TRANSACTION_onCheckUpdateResult = 3;
      static final int TRANSACTION_onError = 4;
      static final int TRANSACTION_onKeyError = 5;
      static final int TRANSACTION_onAppUpdateResult = 6;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static RsAssistantCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RsAssistantCallback ? (RsAssistantCallback) local : new Proxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         // Every event is one-way: nothing is written to the reply.
         switch (code) {
            case TRANSACTION_onUnbind:
               this.onUnbind();
               return true;
            case TRANSACTION_onChangedAvailable:
               // Any nonzero int is true, matching the 1 or 0 the proxy writes.
               this.onChangedAvailable(data.readInt() != 0);
               return true;
            case TRANSACTION_onCheckUpdateResult:
               // All three are ints, so the reads must stay in the write order; swapped reads
               // would mix values without any error.
               this.onCheckUpdateResult(data.readInt(), data.readInt(), data.readInt());
               return true;
            case TRANSACTION_onError:
               // readTypedObject returns null when the sender wrote a null error.
               this.onError(data.readTypedObject(AssistantError.CREATOR));
               return true;
            case TRANSACTION_onKeyError:
               this.onKeyError(data.readTypedObject(AssistantError.CREATOR));
               return true;
            case TRANSACTION_onAppUpdateResult:
               this.onAppUpdateResult(data.readInt());
               return true;
            case INTERFACE_TRANSACTION:
               // A query for the interface name still writes its answer to the reply.
               reply.writeString(DESCRIPTOR);
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Proxy for a client in another process; the calls do not wait for the client.
       */
      private static class Proxy implements RsAssistantCallback {
         private final IBinder remote;

         Proxy(IBinder binder) {
            this.remote = binder;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         private void send(int code, Parcel data) throws RemoteException {
            try {
               // A one-way transact with no reply parcel returns without waiting; it can still
               // throw RemoteException, such as DeadObjectException when the client's process has
               // died.
               this.remote.transact(code, data, null, FLAG_ONEWAY);
            } finally {
               // Each event's parcel is recycled here even when transact throws, so callers never
               // reuse one.
               data.recycle();
            }
         }

         private Parcel obtain() {
            Parcel data = Parcel.obtain();
            // The token goes first because Stub checks it before reading any argument.
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
         }

         @Override
         public void onUnbind() throws RemoteException {
            send(TRANSACTION_onUnbind, obtain());
         }

         @Override
         public void onChangedAvailable(boolean available) throws RemoteException {
            Parcel data = obtain();
            data.writeInt(available ? 1 : 0);
            send(TRANSACTION_onChangedAvailable, data);
         }

         @Override
         public void onCheckUpdateResult(int result, int currentVersion, int storeVersion) throws RemoteException {
            Parcel data = obtain();
            data.writeInt(result);
            data.writeInt(currentVersion);
            data.writeInt(storeVersion);
            send(TRANSACTION_onCheckUpdateResult, data);
         }

         @Override
         public void onError(AssistantError error) throws RemoteException {
            Parcel data = obtain();
            // writeTypedObject writes a marker before the object, or just the marker for a null
            // error, which readTypedObject on the other side reads back.
            data.writeTypedObject(error, 0);
            send(TRANSACTION_onError, data);
         }

         @Override
         public void onKeyError(AssistantError error) throws RemoteException {
            Parcel data = obtain();
            data.writeTypedObject(error, 0);
            send(TRANSACTION_onKeyError, data);
         }

         @Override
         public void onAppUpdateResult(int result) throws RemoteException {
            Parcel data = obtain();
            data.writeInt(result);
            send(TRANSACTION_onAppUpdateResult, data);
         }
      }
   }
}
