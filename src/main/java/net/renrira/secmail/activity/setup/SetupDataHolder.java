/*
 * Gives read and write access to a SetupData instance kept by the implementer.
 */
package net.renrira.secmail.activity.setup;

public interface SetupDataHolder {
    SetupData getSetupData();

    void setSetupData(SetupData setupData);
}
