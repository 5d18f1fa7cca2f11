/*
 * Parses a length string into an absolute, relative or auto value, and resolve turns that into a
 * concrete size, with relative values scaled by a reference size. A number with no suffix or with
 * "px" is absolute. "pct" and "%" are stored as fractions, and "auto" cannot be resolved.
 */
package app.html;

import com.badlogic.gdx.utils.GdxRuntimeException;

/** Represents a length expression. */
public final class Length {
    static final int UNIT_ABSOLUTE = 0;
    static final int UNIT_RELATIVE = 1;
    static final int UNIT_AUTO = 2;

    public int unit;
    public float value;

    /**
     * An unrecognised suffix leaves unit at its default of 0, which is UNIT_ABSOLUTE, and value at
     * 0. A malformed number, such as "abcpx", makes parseFloat throw NumberFormatException.
     */
    public Length (String input) {
        if (input.length() == 0) {
            unit = UNIT_ABSOLUTE;
            value = 0;
        } else if (Character.isDigit(input.charAt(input.length() - 1))) {
            unit = UNIT_ABSOLUTE;
            value = Float.parseFloat(input);
        } else if (input.endsWith("px")) {
            unit = UNIT_ABSOLUTE;
            value = Float.parseFloat(input.substring(0, input.length() - 2));
        } else if (input.endsWith("pct")) {
            unit = UNIT_RELATIVE;
            // The percentage is stored as a fraction, so "50pct" stores 0.5.
            value = Float.parseFloat(input.substring(0, input.length() - 3)) / 100.0f;
        } else if (input.endsWith("%")) {
            unit = UNIT_RELATIVE;
            value = Float.parseFloat(input.substring(0, input.length() - 1)) / 100.0f;
        } else if (input.equals("auto")) {
            unit = UNIT_AUTO;
            value = 0;
        }
    }

    public Length () {
    }

    public final float resolve (float pc) {
        switch (unit) {
        case UNIT_ABSOLUTE:
            return value;
        case UNIT_RELATIVE:
            // A relative value is scaled by the reference size: "50%" gives 0.5, and resolve(300)
            // returns 150.
            return value * pc;
        default:
            // UNIT_AUTO reaches this branch, so a caller must handle auto lengths before calling
            // resolve.
            throw new GdxRuntimeException("Unsupported unit");
        }
    }
}
