/*
 * Parcelable sort order holding a field list and an ascending flag. writeToParcel places the typed
 * list under id 1 and the flag under id 2 between beginObject and finishObject. toString joins the
 * fields with commas.
 */
package drive.query;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import driveparts.ParcelCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import parcel.ParcelWriter;

import safeparcel.BaseParcelable;

public final class SortOrder extends BaseParcelable {
    public static final Parcelable.Creator<SortOrder> CREATOR = new ParcelCreator(8);
    public final List fields;
    public final boolean isAscending;

    public SortOrder(ArrayList fields, boolean isAscending) {
        this.fields = fields;
        this.isAscending = isAscending;
    }

    public final String toString() {
        return String.format(Locale.US, "SortOrder[%s, %s]", new Object[]{TextUtils.join(",", this.fields), Boolean.valueOf(this.isAscending)});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObject(20293, parcel);
        ParcelWriter.writeTypedList(parcel, 1, this.fields, false);
        boolean isAscending = this.isAscending;
        ParcelWriter.writeHeader(parcel, 2, 4);
        // Written as int 1 for ascending and 0 otherwise, after a header of id 2 and size 4.
        parcel.writeInt(isAscending ? 1 : 0);
        ParcelWriter.finishObject(headerPosition, parcel);
    }
}
