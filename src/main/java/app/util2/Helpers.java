/*
 * Static helpers for null-safe equality, power-of-two rounding and rethrowing Kotlin Result
 * failures, plus public static slots for libGDX application, graphics, input, GL and file handles.
 */
package app.util2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import app.math.CapacityMath;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public abstract class Helpers {

    public Helpers() {
    }

    public Helpers(int value) {
    }

    public Helpers(Object value) {
    }

    public static boolean equalsNullSafe(Object a, Object b) {
            return a == b || (a != null && a.equals(b));
        }

    public static int nextPowerOfTwo(int value) {
            // Above 2^30 the next power of two would overflow an int.
            if (value > 1073741824) {
                throw new IllegalArgumentException(CapacityMath.formatMessage("There is no larger power of 2 int for value:", value, " since it exceeds 2^31."));
            }
            if (value < 0) {
                throw new IllegalArgumentException(CapacityMath.formatMessage("Given value:", value, ". Expecting value >= 0."));
            }
            // Uses the bit length of value - 1: for 5, the value 4 has 29 leading zeros, so 1 << 3
            // = 8; 8 maps to itself, and 0 or 1 give 1 because Java masks a shift of 32 to 0.
            return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
        }

        public static final void throwOnFailure(Object $this$throwOnFailure) {
        // Any value that is not a Result.Failure passes silently; a failure's stored exception is
        // rethrown as is, even if checked.
        if (!($this$throwOnFailure instanceof Result.Failure)) {
            return;
        }
        throw sneakyThrow(((Result.Failure) $this$throwOnFailure).exception);
    }

    public static final Result.Failure createFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * These start null and are shared by all callers, so assign them before reading.
     */
    public static Application sharedConfig;

    public static Graphics dataStore;

    public static Input sessionState;

    public static GL20 primaryTokens;

    public static Files networkState;

    public static GL30 secondaryTokens;

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
