/*
 * Binder client for a remote billing service with one call, getPurchases. Stub.asInterface turns
 * an IBinder into this interface, returning a same-process implementation directly or wrapping a
 * remote binder in Proxy, which marshals the arguments into a Parcel, sends transaction 4 and
 * reads back a nullable Bundle through ParcelHelper.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    public static abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface yields an object only when the binder lives in this process
            // under this descriptor; otherwise calls go through a Proxy.
            IInterface iInterface = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            if (iInterface != null && iInterface instanceof IInAppBillingService) {
                return (IInAppBillingService) iInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IInAppBillingService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            // com.android.vending.billing.IInAppBillingService
            @Override
            public Bundle getPurchases(int i, String str, String str2, String str3) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Arguments follow the interface token in a fixed order, and the receiving
                    // side must read them in that same order, so reordering these writes breaks
                    // the call.
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    remote.transact(4, data, reply, 0);
                    // readException rethrows an exception reported by the remote side before any
                    // result is read.
                    reply.readException();
                    bundle = (Bundle) ParcelHelper.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    // Both parcels are recycled even when the transaction or the read throws.
                    reply.recycle();
                    data.recycle();
                }
                return bundle;
            }
        }
    }

    Bundle getPurchases(int i, String str, String str2, String str3) throws RemoteException;

    abstract class ParcelHelper {
        private static Object readNullableTypedObject(Parcel parcel, Parcelable.Creator creator) {
            // A zero int marks a null object; any other value means the object's data follows and
            // the creator builds it.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
        static Object readTypedObject(Parcel parcel, Parcelable.Creator creator) {
            return readNullableTypedObject(parcel, creator);
        }
    }
}
