/*
 * Callback receiving two int values when a pair is selected.
 */
package net.renrira.secmail.fragment;

public interface IntPairListener {

  public abstract void onPairSelected(int i, int j);
}
