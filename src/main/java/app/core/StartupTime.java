/*
 * An immutable value holding three timestamps taken together, with equality, hashing and a
 * readable string that all use every field.
 */
package app.core;

public final class StartupTime {
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StartupTime) {
            StartupTime other = (StartupTime) o;
            return this.epochMillis == other.epochMillis && this.elapsedRealtime == other.elapsedRealtime && this.uptimeMillis == other.uptimeMillis;
        }
        return false;
    }

    public final int hashCode() {
        long epoch = this.epochMillis;
        long elapsed = this.elapsedRealtime;
        long uptime = this.uptimeMillis;
        // Each long is folded to an int by xoring its high and low halves. The epoch, elapsed and
        // uptime values are then combined with xors and multiplications by 1000003, so instances
        // that are equal field by field always hash alike.
        return ((int) (uptime ^ (uptime >>> 32))) ^ (((((int) ((epoch >>> 32) ^ epoch)) ^ 1000003) * 1000003) ^ ((int) ((elapsed >>> 32) ^ elapsed))) * 1000003;
    }

    public final String toString() {
        return "StartupTime{epochMillis=" + this.epochMillis + ", elapsedRealtime=" + this.elapsedRealtime + ", uptimeMillis=" + this.uptimeMillis + "}";
    }
}
