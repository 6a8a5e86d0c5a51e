package com.raltetix.ktuinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for com.raltetix.ktuinput.IDummy; same shape as the ktsrn service but a separate
 * descriptor, so a binder from one will not pass the other's enforceInterface.
 */
public interface UinputDummyService extends IInterface {
   String DESCRIPTOR = "com.raltetix.ktuinput.IDummy";

   int processBuffer(byte[] buffer, int value) throws RemoteException;

   int lookupByName(String name) throws RemoteException;

   int computeValue(int value) throws RemoteException;

   void registerCallback(UinputCallback callback) throws RemoteException;

   /**
    * Server side: subclass and implement the four methods; the constructor registers the object
    * under this descriptor for same-process lookup.
    */
   abstract class UinputDummyStub extends Binder implements UinputDummyService {
      /**
       * Wire codes shared with UinputDummyProxy; both must change together.
       */
      static final int TRANSACTION_registerCallback = 1;
      static final int TRANSACTION_lookupByName = 2;
      static final int TRANSACTION_processBuffer = 3;
      static final int TRANSACTION_computeValue = 4;

      public UinputDummyStub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Null in gives null out; a same-process binder gives the local object; anything else is
       * wrapped in a marshalling proxy.
       */
      public static UinputDummyService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof UinputDummyService?(UinputDummyService)local:new UinputDummyService.UinputDummyStub.UinputDummyProxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only user codes 1 to 0xFFFFFF carry the interface token; system transactions are not
         // checked.
         if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         switch(code) {
         case TRANSACTION_registerCallback:
            // A null binder here leads to a null callback being registered.
            this.registerCallback(com.raltetix.ktuinput.UinputCallback.UinputCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_lookupByName:
            int nameResult = this.lookupByName(data.readString());
            reply.writeNoException();
            reply.writeInt(nameResult);
            return true;
         case TRANSACTION_processBuffer:
            // Reads the byte array before the int, mirroring the proxy's write order.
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
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client proxy: each method writes the token and arguments, waits on transact with flags 0,
       * rethrows remote exceptions and reads the int result.
       */
      private static class UinputDummyProxy implements UinputDummyService {
         private IBinder remote;

         UinputDummyProxy(IBinder binder) {
            this.remote = binder;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public int processBuffer(byte[] buffer, int value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeByteArray(buffer);
               data.writeInt(value);
               this.remote.transact(TRANSACTION_processBuffer, data, reply, 0);
               // The reply begins with the exception header, so this must precede readInt.
               reply.readException();
               result = reply.readInt();
            } finally {
               // Pooled parcels are returned even if transact throws and must not be touched
               // afterwards.
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public void registerCallback(UinputCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Passes the callback's binder so the service can reach this process; null goes
               // across as a null binder.
               data.writeStrongInterface(callback);
               this.remote.transact(TRANSACTION_registerCallback, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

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
    * No-op implementation returning 0 from every call, with a null binder.
    */
   class UinputDummyDefault implements UinputDummyService {
      public IBinder asBinder() {
         return null;
      }

      @Override
      public void registerCallback(UinputCallback callback) throws RemoteException {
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
