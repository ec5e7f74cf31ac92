/*
 * Receives the member status found by IbcRegisterJudgeTask, which is -1 on failure.
 */
package net.renrira.secmail.fragment;

public interface RegisterJudgeListener {

    void onRegisterJudged(int status);
}
