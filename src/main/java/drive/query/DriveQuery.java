/*
 * Immutable Parcelable query holding a filter, page token, sort order, field list, spaces and two
 * flags. writeToParcel frames the fields as one object. beginObject returns a header position,
 * each field is written under its own numeric id, and finishObject closes the object at that
 * position. The two calls must therefore stay paired around all field writes. The ids written are
 * 1 and 3 through 8.
 */
package drive.query;

import android.os.Parcel;
import android.os.Parcelable;

import driveparts.ParcelCreator;
import driveparts.QueryFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import parcel.ParcelWriter;

import safeparcel.BaseParcelable;

public final class DriveQuery extends BaseParcelable {
    public static final Parcelable.Creator<DriveQuery> CREATOR = new ParcelCreator(7);
    public final QueryFilter filter;
    public final String pageToken;
    public final SortOrder sortOrder;
    public final List fieldList;
    public final boolean queryFlag;
    public final List spaces;
    public final boolean extraFlag;

    public DriveQuery(QueryFilter filter, String pageToken, SortOrder sortOrder, List
            fieldList, boolean queryFlag, ArrayList spaces, boolean extraFlag) {
        this.filter = filter;
        this.pageToken = pageToken;
        this.sortOrder = sortOrder;
        this.fieldList = fieldList;
        this.queryFlag = queryFlag;
        this.spaces = spaces;
        this.extraFlag = extraFlag;
    }

    public final String toString() {
        // Only filter, sort order, page token and spaces appear; fieldList and both flags are left
        // out.
        return String.format(Locale.US, "Query[%s,%s,PageToken=%s,Spaces=%s]", new Object[]{this.filter, this.sortOrder, this.pageToken, this.spaces});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = ParcelWriter.beginObject(20293, parcel);
        ParcelWriter.writeParcelable(parcel, 1, this.filter, flags, false);
        ParcelWriter.writeString(parcel, 3, this.pageToken, false);
        ParcelWriter.writeParcelable(parcel, 4, this.sortOrder, flags, false);
        ParcelWriter.writeList(parcel, 5, this.fieldList);
        boolean queryFlag = this.queryFlag;
        // A boolean is written as a header with its id and size 4, followed by the value as int 1
        // or 0.
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(queryFlag ? 1 : 0);
        ParcelWriter.writeTypedList(parcel, 7, this.spaces, false);
        boolean extraFlag = this.extraFlag;
        ParcelWriter.writeHeader(parcel, 8, 4);
        parcel.writeInt(extraFlag ? 1 : 0);
        ParcelWriter.finishObject(headerPosition, parcel);
    }
}
