/*
 * Static helpers that each wrap one platform call: saving a canvas layer over the rectangle from
 * the origin to width by height, reading the work-spec id extra from a job bundle, and finishing a
 * system job.
 */
package app.nearby;

import android.app.job.JobParameters;
import android.graphics.Canvas;
import android.os.PersistableBundle;

import androidx.work.impl.background.systemjob.SystemJobService;

public abstract class AndroidCompat {
	public static int saveCanvasLayer(Canvas canvas, float width, float height) {
		return canvas.saveLayer(0, 0, width, height, null);
	}

	//Work Manager compats
	public static boolean hasWorkSpecId(PersistableBundle persistableBundle) {
		return persistableBundle.containsKey("EXTRA_WORK_SPEC_ID");
	}

	public static String getWorkSpecId(PersistableBundle persistableBundle) {
		return persistableBundle.getString("EXTRA_WORK_SPEC_ID");
	}

	public static void finishJob(SystemJobService systemJobService, JobParameters jobParameters) {
		// Passing true as the reschedule flag asks the job scheduler to run this job again.
		systemJobService.jobFinished(jobParameters, true);
	}
}
