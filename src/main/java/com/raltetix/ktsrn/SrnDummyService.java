package com.raltetix.ktsrn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the com.raltetix.ktsrn.IDummy descriptor; both sides must agree on the
 * descriptor, the transaction codes and the order each call writes its arguments.
 */
public interface SrnDummyService extends IInterface {
   String DESCRIPTOR = "com.raltetix.ktsrn.IDummy";

   int processBuffer(byte[] buffer, int value) throws RemoteException;

   int lookupByName(String name) throws RemoteException;

   int computeValue(int value) throws RemoteException;

   void registerCallback(SrnCallback callback) throws RemoteException;

   /**
    * Server side: subclass this and implement the four methods; the constructor registers it under
    * the descriptor so same-process lookups skip marshalling.
    */
   abstract class SrnDummyStub extends Binder implements SrnDummyService {
      /**
       * These codes are the wire contract with the proxy below; renumbering one side only makes
       * calls land on the wrong method.
       */
      static final int TRANSACTION_registerCallback = 1;
      static final int TRANSACTION_lookupByName = 2;
      static final int TRANSACTION_processBuffer = 3;
      static final int TRANSACTION_computeValue = 4;

      public SrnDummyStub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder, the local object when the binder lives in this process and
       * implements this interface, and otherwise a proxy that marshals every call.
       */
      public static SrnDummyService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof SrnDummyService ? (SrnDummyService)local : new SrnDummyService.SrnDummyStub.SrnDummyProxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only user transaction codes (1 to 0xFFFFFF) carry an interface token; system codes such
         // as the descriptor query do not, so checking them would fail.
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         switch (code) {
            case TRANSACTION_registerCallback:
               // A null binder from the caller becomes a null callback, since asInterface passes
               // null through.
               this.registerCallback(SrnCallback.SrnCallbackStub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case TRANSACTION_lookupByName:
               int nameResult = this.lookupByName(data.readString());
               reply.writeNoException();
               reply.writeInt(nameResult);
               return true;
            case TRANSACTION_processBuffer:
               // Arguments are read in the order the proxy wrote them: byte array first, then the
               // int.
               int bufferResult = this.processBuffer(data.createByteArray(), data.readInt());
               reply.writeNoException();
               reply.writeInt(bufferResult);
               return true;
            case TRANSACTION_computeValue:
               int valueResult = this.computeValue(data.readInt());
               reply.writeNoException();
               reply.writeInt(valueResult);
               return true;
            case INTERFACE_TRANSACTION:
               reply.writeString(DESCRIPTOR);
               return true;
            default:
               // Unknown codes go to Binder, which handles the remaining system transactions and
               // returns false for anything else.
               return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client side: each call writes the token and arguments, blocks in transact with flags 0,
       * rethrows any remote exception, then reads the int result.
       */
      private static class SrnDummyProxy implements SrnDummyService {
         private IBinder remote;

         SrnDummyProxy(IBinder binder) {
            this.remote = binder;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public int processBuffer(byte[] buffer, int value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeByteArray(buffer);
               data.writeInt(value);
               this.remote.transact(TRANSACTION_processBuffer, data, reply, 0);
               // Must come before readInt, because the reply starts with the exception header
               // written by writeNoException or by a thrown remote exception.
               reply.readException();
               result = reply.readInt();
            } finally {
               // Parcels come from a shared pool and are recycled even when transact or
               // readException throws; neither may be used after this.
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         @Override
         public void registerCallback(SrnCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Sends the callback's binder so the service can call back into this process; a
               // null callback is sent as a null binder.
               data.writeStrongInterface(callback);
               this.remote.transact(TRANSACTION_registerCallback, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public int lookupByName(String name) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(name);
               this.remote.transact(TRANSACTION_lookupByName, data, reply, 0);
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         @Override
         public int computeValue(int value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(value);
               this.remote.transact(TRANSACTION_computeValue, data, reply, 0);
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   /**
    * No-op implementation: every call does nothing and returns 0, and asBinder is null, so it
    * cannot be handed across processes.
    */
   class SrnDummyDefault implements SrnDummyService {
      public IBinder asBinder() {
         return null;
      }

      @Override
      public void registerCallback(SrnCallback callback) throws RemoteException {
      }

      @Override
      public int lookupByName(String name) throws RemoteException {
         return 0;
      }

      @Override
      public int processBuffer(byte[] buffer, int value) throws RemoteException {
         return 0;
      }

      @Override
      public int computeValue(int value) throws RemoteException {
         return 0;
      }
   }
}
