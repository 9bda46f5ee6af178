/*
 * Declares the link service's remote calls and carries each one across a Binder. Proxy packs the
 * caller's arguments into a Parcel headed by the interface token, sends it under a fixed
 * transaction code and unpacks the reply. On the service side, Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the service's implementation and writes the result
 * after a no-exception marker. Stub.asInterface chooses between the local Stub object and a Proxy.
 * Both sides depend on the same codes and the same write order for each call, so a change to one
 * method's arguments must be made in the Proxy and in onTransact together.
 */
package com.seldanix.service_client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The link service's binder interface, written as AIDL writes one: the service implements Stub,
 * clients get a proxy from Stub.asInterface.
 */
public interface ICastLinkerServiceProxy extends IInterface {
    /** The binder the SDK core bridge talks to the link through. */
    IBinder getICastLinkerService() throws RemoteException;

    String getDynamicLibraryFileInfo() throws RemoteException;

    boolean isDynamicLibraryLoaded() throws RemoteException;

    void loadLibrary() throws RemoteException;

    String openRemoteFile(String path) throws RemoteException;

    void transFileData(String token, byte[] buf, int off, int len) throws RemoteException;

    int readFileData(String token, byte[] buf, int off, int len) throws RemoteException;

    void closeRemoteFile(String token) throws RemoteException;

    void swapDexFile(String md5) throws RemoteException;

    void killService() throws RemoteException;

    public static abstract class Stub extends Binder implements ICastLinkerServiceProxy {
        /**
         * Written by request(), checked by enforceInterface and returned for
         * INTERFACE_TRANSACTION, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.seldanix.service_client.ICastLinkerServiceProxy";
        /**
         * The codes run without gaps from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 9.
         * onTransact hands any code outside that span to Binder and sends the last code to its
         * default branch, so adding a call means moving killService's number and the range check
         * together.
         */
        static final int TRANSACTION_getICastLinkerService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDynamicLibraryFileInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isDynamicLibraryLoaded = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_loadLibrary = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_openRemoteFile = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_transFileData = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_readFileData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_closeRemoteFile = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_swapDexFile = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_killService = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on the same
            // binder returns it, which is how asInterface recognises an in-process caller.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICastLinkerServiceProxy asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // In the service's own process the binder is the Stub itself, so calls reach it
            // directly with no parceling. From another process queryLocalInterface finds nothing,
            // and calls go through a new Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICastLinkerServiceProxy) {
                return (ICastLinkerServiceProxy) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Binder's interface query is answered with the descriptor before the token check,
            // because that request carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's span go to Binder's own handling.
            if (code < TRANSACTION_getICastLinkerService || code > TRANSACTION_killService) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the Parcel does not start with this interface's token
            // as written by Proxy.request().
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getICastLinkerService:
                    IBinder link = getICastLinkerService();
                    // writeNoException comes before every result so that the Proxy's readException
                    // finds the success marker first. An exception from the implementation skips
                    // this line and leaves onTransact.
                    reply.writeNoException();
                    reply.writeStrongBinder(link);
                    return true;
                case TRANSACTION_getDynamicLibraryFileInfo:
                    String info = getDynamicLibraryFileInfo();
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                case TRANSACTION_isDynamicLibraryLoaded:
                    boolean loaded = isDynamicLibraryLoaded();
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, and the Proxy treats any nonzero int as true.
                    reply.writeInt(loaded ? 1 : 0);
                    return true;
                case TRANSACTION_loadLibrary:
                    loadLibrary();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openRemoteFile:
                    String token = openRemoteFile(data.readString());
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case TRANSACTION_transFileData: {
                    String file_token = data.readString();
                    // Reads must follow the Proxy's write order: token, whole array, offset, then
                    // length. The length is read inside the call's argument list, after off.
                    byte[] buf = data.createByteArray();
                    int off = data.readInt();
                    transFileData(file_token, buf, off, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_readFileData: {
                    String file_token = data.readString();
                    // Only the array's size crosses from the caller, so the implementation gets a
                    // fresh zeroed array of that size, and the whole array goes back after the
                    // count. For example, a 4096-byte buffer with off 0 and len 1024 still sends
                    // 4096 bytes back.
                    byte[] buf = new byte[data.readInt()];
                    int off = data.readInt();
                    int read = readFileData(file_token, buf, off, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(read);
                    // Written after the count to match Proxy.readFileData, which reads the count
                    // first and then copies the array into the caller's buffer.
                    reply.writeByteArray(buf);
                    return true;
                }
                case TRANSACTION_closeRemoteFile:
                    closeRemoteFile(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_swapDexFile:
                    swapDexFile(data.readString());
                    reply.writeNoException();
                    return true;
                // The range check above leaves TRANSACTION_killService as the only code that
                // reaches this branch.
                default:
                    killService();
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * The client side of the calls. It holds the remote binder and is what asInterface returns
         * across processes.
         */
        private static class Proxy implements ICastLinkerServiceProxy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; fills and returns the reply, which the caller recycles. */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                // The request Parcel is always recycled here, whether the call succeeds or fails,
                // so callers must not touch data after passing it in. The reply is recycled here
                // only on failure.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call wait for the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service reported in the reply in place of the
                    // no-exception marker.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                // Every request starts with the token that the Stub's enforceInterface checks.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public IBinder getICastLinkerService() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getICastLinkerService, request());
                // Read after transact has already consumed the no-exception marker.
                IBinder link = reply.readStrongBinder();
                reply.recycle();
                return link;
            }

            @Override
            public String getDynamicLibraryFileInfo() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getDynamicLibraryFileInfo, request());
                String info = reply.readString();
                reply.recycle();
                return info;
            }

            @Override
            public boolean isDynamicLibraryLoaded() throws RemoteException {
                Parcel reply = transact(TRANSACTION_isDynamicLibraryLoaded, request());
                boolean loaded = reply.readInt() != 0;
                reply.recycle();
                return loaded;
            }

            @Override
            public void loadLibrary() throws RemoteException {
                transact(TRANSACTION_loadLibrary, request()).recycle();
            }

            @Override
            public String openRemoteFile(String path) throws RemoteException {
                Parcel data = request();
                data.writeString(path);
                Parcel reply = transact(TRANSACTION_openRemoteFile, data);
                String token = reply.readString();
                reply.recycle();
                return token;
            }

            @Override
            public void transFileData(String token, byte[] buf, int off, int len) throws RemoteException {
                Parcel data = request();
                data.writeString(token);
                // The whole array is sent even when len covers only part of it; off and len travel
                // separately for the service to apply.
                data.writeByteArray(buf);
                data.writeInt(off);
                data.writeInt(len);
                transact(TRANSACTION_transFileData, data).recycle();
            }

            @Override
            public int readFileData(String token, byte[] buf, int off, int len) throws RemoteException {
                Parcel data = request();
                data.writeString(token);
                // Only the buffer's length is sent, not its contents, and the Stub allocates its
                // own array of that size.
                data.writeInt(buf.length);
                data.writeInt(off);
                data.writeInt(len);
                Parcel reply = transact(TRANSACTION_readFileData, data);
                int read = reply.readInt();
                // readByteArray copies into buf and throws when the returned array's length
                // differs from buf.length. The Stub sends back an array of exactly the length sent
                // in the request, so the two match.
                reply.readByteArray(buf);
                reply.recycle();
                return read;
            }

            @Override
            public void closeRemoteFile(String token) throws RemoteException {
                Parcel data = request();
                data.writeString(token);
                transact(TRANSACTION_closeRemoteFile, data).recycle();
            }

            @Override
            public void swapDexFile(String md5) throws RemoteException {
                Parcel data = request();
                data.writeString(md5);
                transact(TRANSACTION_swapDexFile, data).recycle();
            }

            @Override
            public void killService() throws RemoteException {
                transact(TRANSACTION_killService, request()).recycle();
            }
        }
    }
}
