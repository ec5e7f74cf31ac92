/*
 * Callback that receives two int values whenever they change.
 */
package net.renrira.secmail.activity.setup;

public interface IntPairListener {
    void onValuesChanged(int i, int i2);
}
