/*
 * Read and write access to one boolean value through get and setValue.
 */
package org.welvidex.fpack.widgets;

public interface BooleanSetting {

    void setValue(boolean value);

    boolean get();
}
