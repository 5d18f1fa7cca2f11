/*
 * Holds a list of work requests, copying each request's id string into both mIds and mAllIds in
 * list order, plus an enqueued flag and a future slot. addAndCheckOverlap first adds this
 * continuation's ids to a shared set. It then looks for any member of that set in the set returned
 * by createIdSet. It returns true on the first match; otherwise it removes the added ids and
 * returns false.
 */
package app.work.scheduling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.chess.ui.ChessHelper;
import app.core3.TaggedHolder;
import app.work.Logger2;
import app.work.WorkSpecRef;

public final class WorkContinuation extends ChessHelper {
    public static final String LOG_TAG = Logger2.tagFor("WorkContinuationImpl");
    public boolean enqueued;
    public TaggedHolder future;
    public final List mWorkRequests;
    public final PlayListener mWorkManagerImpl;

    public final ArrayList mAllIds;

    public final ArrayList mIds;

    public WorkContinuation(PlayListener playListener, List list) {
        super(3);
        this.mWorkManagerImpl = playListener;
        this.mWorkRequests = list;
        this.mIds = new ArrayList<>(list.size());
        this.mAllIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Every list element must be a WorkSpecRef, and its id is stored via toString.
            String obj = ((WorkSpecRef) list.get(i)).id.toString();
            this.mIds.add(obj);
            this.mAllIds.add(obj);
        }
    }

    public static HashSet createIdSet(WorkContinuation workContinuation) {
        HashSet hashSet = new HashSet();
        workContinuation.getClass();
        return hashSet;
    }

    public static boolean addAndCheckOverlap(WorkContinuation workContinuation, HashSet hashSet) {
        hashSet.addAll(workContinuation.mIds);
        HashSet idSet = createIdSet(workContinuation);
        // The scan covers the whole shared set, including ids that were in it before this call.
        for (String id : (HashSet<String>) hashSet) {
            if (idSet.contains(id)) {
                return true;
            }
        }
        // This runs only on the false path. A true return leaves this continuation's ids in the
        // caller's set.
        hashSet.removeAll(workContinuation.mIds);
        return false;
    }
}
