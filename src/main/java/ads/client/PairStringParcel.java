/*
 * Safe-parcelable record of a version code, an int and a string, written as three numbered fields
 * inside a header.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import common.Preconditions;

public final class PairStringParcel extends
        safeparcel.BaseSafeParcelable {

    public static final Parcelable.Creator<PairStringParcel>
            CREATOR =
            new ShapeActor( 2 );
    public final int versionCode;
    public final int content;
    public final String profile;

    public PairStringParcel(final int v, final int d, final String s) {
        versionCode =
                v;
        content =
                d;
        profile = s;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The value that beginHeader returns must reach finishHeader after the last field, which
        // closes the header around fields 1 to 3.
        int header = Preconditions.beginHeader(0x4F45, parcel);
        {
            // Each int field is declared with a 4-byte size before its value is written.
            Preconditions.writeFieldHeader(parcel, 0x1, 0x4);
            parcel.writeInt(versionCode);

            Preconditions.writeFieldHeader(parcel, 0x2, 0x4);
            parcel.writeInt(content);

            Preconditions.writeString(parcel, 0x3, profile, false);
        }
        Preconditions.finishHeader(header, parcel);
    }
}
