/*
 * Binder interface of the assistant service: Stub turns incoming transactions into calls on the
 * service, and Proxy turns a client's calls into transactions. Each call waits for the service's
 * reply, and Proxy rethrows any exception the reply carries. A call's transaction code and the
 * values it writes must agree between Proxy.call and Stub.onTransact. asInterface picks the local
 * object or a Proxy, so callers use one type in and across processes.
 */
package com.raltetix.android.plugin.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the assistant service (RsPluginService); the codes and the argument order
 * must match the proxy.
 */
public interface RsAssistant2 extends IInterface {
   /**
    * Serves both as the token each call is checked against and as the key queryLocalInterface
    * looks up, so client and service must use the same string.
    */
   String DESCRIPTOR = "com.raltetix.android.plugin.common.RsAssistant2";

   void registerCallback(RsAssistantCallback callback) throws RemoteException;

   void release() throws RemoteException;

   /** fetches the plug-in's metadata from url; the result comes in onCheckUpdateResult. */
   void checkUpdate(String url) throws RemoteException;

   /** downloads the plug-in's APK from url and installs it; the result comes in onAppUpdateResult. */
   void startUpdate(String url) throws RemoteException;

   abstract class Stub extends Binder implements RsAssistant2 {
      /**
       * The codes start at 1, the value of FIRST_CALL_TRANSACTION, so all four fall in the range
       * where onTransact checks the token.
       */
      static final int TRANSACTION_registerCallback = 1;
      static final int TRANSACTION_release = 2;
      static final int TRANSACTION_checkUpdate = 3;
      static final int TRANSACTION_startUpdate = 4;

      public Stub() {
         // Registers this stub under DESCRIPTOR, so asInterface in the same process gets it back
         // without a Proxy.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder, the local object when the service lives in this process,
       * and otherwise a proxy that marshals every call.
       */
      public static RsAssistant2 asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RsAssistant2 ? (RsAssistant2) local : new Proxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // enforceInterface throws SecurityException when the token in data differs from
         // DESCRIPTOR.
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         switch (code) {
            case TRANSACTION_registerCallback:
               // A null binder becomes a null callback through asInterface.
               this.registerCallback(RsAssistantCallback.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case TRANSACTION_release:
               this.release();
               reply.writeNoException();
               return true;
            case TRANSACTION_checkUpdate:
               this.checkUpdate(data.readString());
               reply.writeNoException();
               return true;
            case TRANSACTION_startUpdate:
               this.startUpdate(data.readString());
               reply.writeNoException();
               return true;
            // Outside the call range, so it is answered without a token check.
            case INTERFACE_TRANSACTION:
               reply.writeString(DESCRIPTOR);
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements RsAssistant2 {
         private final IBinder remote;

         Proxy(IBinder binder) {
            this.remote = binder;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         private void call(int code, IBinder binder, String url) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // registerCallback writes only a binder, release writes nothing, and the update
               // calls write only the url, matching the reads in onTransact.
               if (code == TRANSACTION_registerCallback) {
                  data.writeStrongBinder(binder);
               } else if (code != TRANSACTION_release) {
                  data.writeString(url);
               }
               // Flags 0 make the call two-way, so this blocks until the service's method returns.
               this.remote.transact(code, data, reply, 0);
               // A remote failure is rethrown here.
               reply.readException();
            } finally {
               // Both parcels go back to the pool even when transact or readException throws.
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void registerCallback(RsAssistantCallback callback) throws RemoteException {
            call(TRANSACTION_registerCallback, callback != null ? callback.asBinder() : null, null);
         }

         @Override
         public void release() throws RemoteException {
            call(TRANSACTION_release, null, null);
         }

         @Override
         public void checkUpdate(String url) throws RemoteException {
            call(TRANSACTION_checkUpdate, null, url);
         }

         @Override
         public void startUpdate(String url) throws RemoteException {
            call(TRANSACTION_startUpdate, null, url);
         }
      }
   }
}
