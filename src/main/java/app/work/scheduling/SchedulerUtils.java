/*
 * Hands work specs to a list of schedulers. A null or empty list returns before the database is
 * touched. Inside one transaction it fetches a capped batch of eligible specs, stamps each with
 * the current time as its last enqueue time, and fetches all eligible specs. After the commit,
 * limited schedulers get the capped batch and unlimited ones get the full set.
 */
package app.work.scheduling;

import android.os.Build;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.List;

import app.work.Logger2;
import app.work.WorkerConfig;
import app.work.model.WorkSpecDao;
import app.work.model.WorkSpecRow;

public abstract class SchedulerUtils {
    public static final String SCHEDULER_TAG = Logger2.tagFor("Schedulers");

    public static void reschedule(WorkerConfig workerConfig, WorkDatabase workDatabase, List list) {
        if (list == null || list.size() == 0) {
            return;
        }
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        workDatabase.beginTransaction();
        ArrayList eligibleWorkSpecsForScheduling;
        ArrayList allEligibleWorkSpecs;
        try {
            int i = Build.VERSION.SDK_INT;
            int i2 = workerConfig.schedulerLimit;
            // API 23 gets only half of the scheduling slots
            eligibleWorkSpecsForScheduling = workSpecDao.getEligibleWorkSpecsForScheduling(i == 23 ? i2 / 2 : i2);
            allEligibleWorkSpecs = workSpecDao.getAllEligibleWorkSpecs();
            if (eligibleWorkSpecsForScheduling.size() > 0) {
                // One timestamp is shared by every spec in the batch.
                long currentTimeMillis = System.currentTimeMillis();
                for (WorkSpecRow workSpecRow : (ArrayList<WorkSpecRow>) eligibleWorkSpecsForScheduling) {
                    workSpecDao.setLastEnqueueTime(currentTimeMillis, workSpecRow.id);
                }
            }
            // Without this mark, endTransaction rolls back and the enqueue-time stamps are lost.
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        // The schedulers are called only after the transaction has ended, outside it.
        if (eligibleWorkSpecsForScheduling.size() > 0) {
            WorkSpecRow[] workSpecRowArr = (WorkSpecRow[]) eligibleWorkSpecsForScheduling.toArray(new WorkSpecRow[eligibleWorkSpecsForScheduling.size()]);
            for (Scheduler scheduler : (List<Scheduler>) list) {
                if (scheduler.isLimited()) {
                    scheduler.schedule(workSpecRowArr);
                }
            }
        }
        // The full set is fetched separately from the capped batch, so a spec can reach both kinds
        // of scheduler.
        if (allEligibleWorkSpecs.size() > 0) {
            WorkSpecRow[] workSpecRowArr2 = (WorkSpecRow[]) allEligibleWorkSpecs.toArray(new WorkSpecRow[allEligibleWorkSpecs.size()]);
            for (Scheduler scheduler2 : (List<Scheduler>) list) {
                if (!scheduler2.isLimited()) {
                    scheduler2.schedule(workSpecRowArr2);
                }
            }
        }
    }
}
