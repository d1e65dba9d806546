// Stand-in for the daemon keep-alive SDK (com.daemon.sdk, proprietary, not served): the binder interface
// of its permanent-notification service, written in the usual AIDL shape (Stub / Proxy) so that it works
// both in-process and across processes.
package com.daemon.sdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemotePermanentService extends IInterface {
    void keepAlive() throws RemoteException;

    void updateNotification(boolean isToolPermanent, String json, long timeDiff) throws RemoteException;

    void stopForeground(boolean removeNotification) throws RemoteException;

    abstract class Stub extends Binder implements RemotePermanentService {
        private static final String DESCRIPTOR = "com.daemon.sdk.core.service.RemotePermanentService";
        static final int TRANSACTION_KEEP_ALIVE = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UPDATE_NOTIFICATION = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_STOP_FOREGROUND = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemotePermanentService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemotePermanentService) {
                return (RemotePermanentService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_KEEP_ALIVE:
                    data.enforceInterface(DESCRIPTOR);
                    keepAlive();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_UPDATE_NOTIFICATION:
                    data.enforceInterface(DESCRIPTOR);
                    updateNotification(data.readInt() != 0, data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_STOP_FOREGROUND:
                    data.enforceInterface(DESCRIPTOR);
                    stopForeground(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemotePermanentService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, boolean flag, String text, long value, boolean withArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withArgs) {
                        data.writeInt(flag ? 1 : 0);
                        if (code == TRANSACTION_UPDATE_NOTIFICATION) {
                            data.writeString(text);
                            data.writeLong(value);
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void keepAlive() throws RemoteException {
                call(TRANSACTION_KEEP_ALIVE, false, null, 0, false);
            }

            @Override
            public void updateNotification(boolean isToolPermanent, String json, long timeDiff) throws RemoteException {
                call(TRANSACTION_UPDATE_NOTIFICATION, isToolPermanent, json, timeDiff, true);
            }

            @Override
            public void stopForeground(boolean removeNotification) throws RemoteException {
                call(TRANSACTION_STOP_FOREGROUND, removeNotification, null, 0, true);
            }
        }
    }
}
