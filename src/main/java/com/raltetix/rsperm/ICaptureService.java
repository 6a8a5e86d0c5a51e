/*
 * Defines the binder interface for three calls into the privileged helper, plus the plumbing on
 * both sides of it. On the calling side, asInterface wraps a remote binder in Proxy. Proxy writes
 * the interface token and the arguments into a Parcel, transacts with a fixed code, then reads
 * back any exception and the result. On the helper's side, Stub.onTransact checks the token, reads
 * the arguments in the same order and calls the implementation. Both sides must agree on the
 * transaction codes, the argument order and the presence flag written before each parcelable.
 */
package com.raltetix.rsperm;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.Surface;

/**
 * Binder contract of the privileged helper (com.raltetix.rsperm): it records the screen into a
 * surface, encodes captured frames for the session and injects input with system rights.
 */
public interface ICaptureService extends IInterface {
   /**
    * Proxy writes this token first and onTransact enforces it, so both ends must use the same
    * string or the call is rejected.
    */
   String DESCRIPTOR = "com.raltetix.rsperm.ICaptureService";

   /**
    * Mirrors the default display into surface; a width of 0 (and a null surface) stops recording.
    */
   void startRecording(String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException;

   /**
    * @param stretchRate scale of the frame in percent
    * @param rotation quarter turns (0..3) the viewer applies to the frame
    */
   void encodeBitmap(Bitmap bitmap, int stretchRate, int rotation) throws RemoteException;

   /**
    * @param mode InputManager's inject mode (0 async, 1 wait for result, 2 wait for finish)
    */
   boolean injectInputEvent(InputEvent event, int mode) throws RemoteException;

   abstract class Stub extends Binder implements ICaptureService {
      /**
       * Both processes must share these codes; renumbering one side sends calls to the wrong
       * method.
       */
      static final int TRANSACTION_startRecording = 1;
      static final int TRANSACTION_encodeBitmap = 2;
      static final int TRANSACTION_injectInputEvent = 3;

      public Stub() {
         // Registers this object as the local implementation, so asInterface in the same process
         // returns it without parceling.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ICaptureService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            // In the same process queryLocalInterface finds the Stub and calls go straight to it;
            // otherwise a Proxy carries them across processes.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof ICaptureService ? (ICaptureService)local : new ICaptureService.Stub.Proxy(binder);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only the call codes carry the token; system codes such as INTERFACE_TRANSACTION have
         // none, so enforcing on them would fail.
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
         }

         switch (code) {
            case TRANSACTION_startRecording:
               // Java evaluates arguments left to right, so the reads follow the order
               // Proxy.startRecording writes them. A zero flag yields a null Surface.
               this.startRecording(data.readString(), data.readInt(), data.readInt(), data.readInt(),
                       data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null, data.readInt());
               // Must come before any result, since Proxy's readException expects this header
               // first.
               reply.writeNoException();
               return true;
            case TRANSACTION_encodeBitmap:
               this.encodeBitmap(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null, data.readInt(), data.readInt());
               reply.writeNoException();
               return true;
            case TRANSACTION_injectInputEvent:
               boolean injected = this.injectInputEvent(data.readInt() != 0 ? InputEvent.CREATOR.createFromParcel(data) : null, data.readInt());
               reply.writeNoException();
               // The result follows the header as 1 or 0, in the order Proxy reads it.
               reply.writeInt(injected ? 1 : 0);
               return true;
            case INTERFACE_TRANSACTION:
               // Answers the descriptor query with the token, so a caller can check which
               // interface the binder implements.
               reply.writeString(DESCRIPTOR);
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * A parcelable argument goes as a 0/1 presence flag followed by the object.
       */
      private static class Proxy implements ICaptureService {
         /**
          * The helper's binder: every call transacts on it, and asBinder hands it out.
          */
         private IBinder remote;

         Proxy(IBinder binder) {
            this.remote = binder;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public void startRecording(String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException {
            // Both parcels come from the pool and are recycled in finally, even when transact or
            // readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(name);
               data.writeInt(width);
               data.writeInt(height);
               data.writeInt(densityDpi);
               // A null surface writes only the 0 flag, which onTransact turns back into null;
               // together with width 0 this is the stop request.
               if (surface != null) {
                  data.writeInt(1);
                  surface.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               data.writeInt(flags);
               // Flags 0 makes the call synchronous, so the caller waits until the helper returns.
               this.remote.transact(TRANSACTION_startRecording, data, reply, 0);
               // Rethrows locally any exception the helper wrote into the reply.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void encodeBitmap(Bitmap bitmap, int stretchRate, int rotation) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Same presence-flag scheme as the surface: 1 and the bitmap's data, or a lone 0
               // for null.
               if (bitmap != null) {
                  data.writeInt(1);
                  bitmap.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               data.writeInt(stretchRate);
               data.writeInt(rotation);
               this.remote.transact(TRANSACTION_encodeBitmap, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public boolean injectInputEvent(InputEvent event, int mode) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if (event != null) {
                  data.writeInt(1);
                  event.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               data.writeInt(mode);
               this.remote.transact(TRANSACTION_injectInputEvent, data, reply, 0);
               reply.readException();
               // Reads the value written by onTransact; any nonzero value counts as injected.
               result = reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }
}
