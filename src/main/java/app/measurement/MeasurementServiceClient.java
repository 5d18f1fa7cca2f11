/*
 * Proxy that forwards each measurement-service call across an IBinder. Each method takes a fresh
 * parcel from a_(), writes its arguments in a fixed order and passes the parcel with a numeric
 * code. Methods without a result hand it to zzb. Methods with a result hand it to zza, decode the
 * returned parcel and recycle it after reading. The codes and write orders must match what the
 * receiving side reads, so changing either one breaks that call.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzbu;
import com.google.android.gms.internal.measurement.zzbw;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceClient extends zzbu implements MeasurementService {
	public MeasurementServiceClient(IBinder binder) {
		// The descriptor string is passed to the base class along with the binder; Binder services
		// conventionally check this descriptor on each transaction, so it must stay identical to
		// the service's.
		super(binder, "com.google.android.gms.measurement.internal.IMeasurementService");
	}

	@Override
	public final void storeEvent(EventRecord eventRecord, ConditionalPropertyParcel conditionalPropertyParcel)
			throws RemoteException {
		Parcel parcel = a_();
		// A parcel is read back in the order it was written, so the event record must stay ahead
		// of the conditional-property parcel here.
		zzbw.zza(parcel, eventRecord);
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(2, parcel);
	}

	@Override
	public final void disconnect(ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(4, parcel);
	}

	@Override
	public final byte[] executeBatch(EventParcel eventParcel, String s)
			throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, eventParcel);
		parcel.writeString(s);
		parcel = zza(9, parcel);
		// The reply is read before recycling because a recycled parcel must not be touched;
		// createByteArray yields null if the service wrote a null array.
		byte[] bytes = parcel.createByteArray();
		parcel.recycle();
		return bytes;
	}

	@Override
	public final List getConditionalUserProperties(String s, String s2, String s3)
			throws RemoteException {
		Parcel parcel = a_();
		parcel.writeString(s);
		parcel.writeString(s2);
		parcel.writeString(s3);
		parcel = zza(17, parcel);
		// The reply holds a typed list decoded with ConditionalUserProperty.CREATOR, so the
		// service must write elements of that type.
		ArrayList list = parcel.createTypedArrayList(ConditionalUserProperty.CREATOR);
		parcel.recycle();
		return list;
	}

	@Override
	public final String getAppInstanceId(ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalPropertyParcel);
		parcel = zza(11, parcel);
		String str = parcel.readString();
		parcel.recycle();
		return str;
	}

	@Override
	public final List getConditionalUserPropertiesFor(String s, String s2, ConditionalPropertyParcel conditionalPropertyParcel)
			throws RemoteException {
		Parcel parcel = a_();
		parcel.writeString(s);
		parcel.writeString(s2);
		zzbw.zza(parcel, conditionalPropertyParcel);
		parcel = zza(16, parcel);
		ArrayList list = parcel.createTypedArrayList(ConditionalUserProperty.CREATOR);
		parcel.recycle();
		return list;
	}

	@Override
	public final List getFilteredUserProperties(String s, String s2, String s3, boolean flag)
			throws RemoteException {
		Parcel parcel = a_();
		parcel.writeString(s);
		parcel.writeString(s2);
		parcel.writeString(s3);
		// The boolean is written after the three strings, matching the order the service reads
		// them in.
		zzbw.zza(parcel, flag);
		parcel = zza(15, parcel);
		ArrayList list = parcel.createTypedArrayList(EventRecord.CREATOR);
		parcel.recycle();
		return list;
	}

	@Override
	public final List queryTriggerEvents(Bundle bundle, ConditionalPropertyParcel conditionalPropertyParcel)
			throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalPropertyParcel);
		// Here the property parcel is written before the bundle, the reverse of setConsent, so the
		// two calls cannot share a write helper.
		zzbw.zza(parcel, bundle);
		parcel = zza(24, parcel);
		ArrayList list = parcel.createTypedArrayList(TriggerEvent.CREATOR);
		parcel.recycle();
		return list;
	}

	@Override
	public final void logTimedEvent(long timestamp, String s, String origin, String s3) {
		// This method declares no RemoteException, so every throwable from the write or the
		// transaction is caught and rethrown unchecked.
		try {
			Parcel parcel = a_();
			parcel.writeLong(timestamp);
			parcel.writeString(s);
			parcel.writeString(origin);
			parcel.writeString(s3);
			zzb(10, parcel);
		} catch (Throwable thrown) {
			// sneakyThrow always throws, so nothing is ever returned. The throw statement only
			// lets the method end without a return value.
			throw MeasurementServiceClient.<RuntimeException>sneakyThrow(thrown);
		}
	}

	@Override
	public final void unregisterListener(ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(18, parcel);
	}

	@Override
	public final void resetData(ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(6, parcel);
	}

	@Override
	public final List getUserProperties(String s, String s2, boolean flag, ConditionalPropertyParcel conditionalPropertyParcel)
			throws RemoteException {
		Parcel parcel = a_();
		parcel.writeString(s);
		parcel.writeString(s2);
		zzbw.zza(parcel, flag);
		zzbw.zza(parcel, conditionalPropertyParcel);
		parcel = zza(14, parcel);
		ArrayList list = parcel.createTypedArrayList(EventRecord.CREATOR);
		parcel.recycle();
		return list;
	}

	@Override
	public final void initialize(EventParcel eventParcel, ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, eventParcel);
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(1, parcel);
	}
	
	@Override
	public final void beginSession(ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(20, parcel);
	}

	@Override
	public final void setConsent(Bundle bundle, ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, bundle);
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(19, parcel);
	}

	@Override
	public final void setConditionalUserProperty(ConditionalUserProperty conditionalUserProperty, ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel = a_();
		zzbw.zza(parcel, conditionalUserProperty);
		zzbw.zza(parcel, conditionalPropertyParcel);
		zzb(12, parcel);
	}

	@Override
	public final AppConfig getAppConfig(ConditionalPropertyParcel conditionalPropertyParcel) throws RemoteException {
		Parcel parcel1 = a_();
		zzbw.zza(parcel1, conditionalPropertyParcel);
		Parcel parcel2 = zza(21, parcel1);
		// The reply is decoded with AppConfig.CREATOR before the parcel is recycled.
		AppConfig appConfig = zzbw.zza(parcel2, AppConfig.CREATOR);
		parcel2.recycle();
		return appConfig;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased, so the cast never fails and the original throwable, checked or
		// not, propagates unchanged.
		throw (T) thrown;
	}
}
