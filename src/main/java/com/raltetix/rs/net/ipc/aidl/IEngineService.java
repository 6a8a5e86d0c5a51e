package com.raltetix.rs.net.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the engine service that carries the session to the relay; codes 1 to 3 and
 * the argument order must match the proxy.
 */
public interface IEngineService extends IInterface {
   String DESCRIPTOR = "com.raltetix.rs.net.ipc.aidl.IEngineService";

   /** Starts a session for the connection number; returns an IpcCallback result code. */
   int connect(String connNo) throws RemoteException;

   boolean send(int type, int code, byte[] data) throws RemoteException;

   void disconnect() throws RemoteException;

   abstract class Stub extends Binder implements IEngineService {
      static final int TRANSACTION_connect = 1;
      static final int TRANSACTION_send = 2;
      static final int TRANSACTION_disconnect = 3;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IEngineService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }
         IInterface local = binder.queryLocalInterface(DESCRIPTOR);
         return local instanceof IEngineService ? (IEngineService) local : new Proxy(binder);
      }

      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code < TRANSACTION_connect || code > TRANSACTION_disconnect) {
            return super.onTransact(code, data, reply, flags);
         }
         data.enforceInterface(DESCRIPTOR);
         switch (code) {
            case TRANSACTION_connect:
               int result = this.connect(data.readString());
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            case TRANSACTION_send:
               boolean sent = this.send(data.readInt(), data.readInt(), data.createByteArray());
               reply.writeNoException();
               reply.writeInt(sent ? 1 : 0);
               return true;
            default:
               this.disconnect();
               reply.writeNoException();
               return true;
         }
      }

      private static class Proxy implements IEngineService {
         private final IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return remote;
         }

         private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
               remote.transact(code, data, reply, 0);
               reply.readException();
               return reply;
            } finally {
               data.recycle();
            }
         }

         public int connect(String connNo) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(connNo);
            Parcel reply = call(TRANSACTION_connect, data);
            int result = reply.readInt();
            reply.recycle();
            return result;
         }

         public boolean send(int type, int code, byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(type);
            data.writeInt(code);
            data.writeByteArray(bytes);
            Parcel reply = call(TRANSACTION_send, data);
            boolean sent = reply.readInt() != 0;
            reply.recycle();
            return sent;
         }

         public void disconnect() throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            call(TRANSACTION_disconnect, data).recycle();
         }
      }
   }
}
