/*
 * Stub ad loader that answers incoming binder transactions without loading anything. It unpacks
 * requests, raises a warning about missing or outdated Google Play services, and gives queries
 * empty replies. zzbK dispatches by transaction code. Both request codes and onAdRequest lead to
 * warnMissingGms.
 */
package ads.client;

import android.os.Parcel;

import androidx.activity.d_2;

import com.google.android.gms.internal.ads.zzavh;
import com.google.android.gms.internal.ads.zzavi;
import com.google.android.gms.internal.ads.zzcbg;
import com.google.android.gms.internal.ads.zzcbn;

public final class AdLoaderStub extends zzavh implements AdLoaderListener {
    public final AdLoaderDelegate delegate;

    public AdLoaderStub(final AdLoaderDelegate d) {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
        delegate =
                d;
    }

    @Override
    public final void onAdRequest(final AdRequestParcel adRequestParcel) { warnMissingGms(); }

    @Override
    public final boolean zzbK(final int code, final Parcel in, final Parcel out, final int flags) {
        boolean ret =
                true;
        switch (code) {
            case 0x1: {
                AdRequestParcel request = (AdRequestParcel) zzavi.zza(in, AdRequestParcel.CREATOR);
                zzavi.zzc(in);
                warnMissingGms();
                out.writeNoException();
                break;
            }
            case 0x2: {
                // Codes 2 and 4 reply with a null string, and code 3 replies with 0.
                out.writeNoException();
                out.writeString(null);
                break;
            }
            case 0x3: {
                out.writeNoException();
                out.writeInt(0);
                break;
            }
            case 0x4: {
                out.writeNoException();
                out.writeString(null);
                break;
            }
            case 0x5: {
                AdRequestParcel request = (AdRequestParcel) zzavi.zza(in, AdRequestParcel.CREATOR);
                // Code 5 carries an extra int after the request. It is read and discarded so the
                // parcel is consumed past it.
                in.readInt();
                zzavi.zzc(in);
                warnMissingGms();
                out.writeNoException();
                break;
            }
            default:
                ret = false;
        }
        return ret;
    }

    public final void warnMissingGms() {
        zzcbn.zzg("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // After logging, posts a d_2 task built from this stub with 18 through zzcbg.zza.
        zzcbg.zza.post(new d_2(this, 18));
    }
}
