/*
 * Read and write access to one int value through get and setValue.
 */
package org.welvidex.fpack.widgets;

public interface IntSetting {

    void setValue(int value);

    int get();
}
