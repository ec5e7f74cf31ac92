package net.renrira.secmail.view;

/**
 * Result of a field check. Animate marks a check whose animation is still running.
 */
public enum ValidationState {

	/** 正确 */
	Correct,
	/** 正在动画中的状态 */
	Animate,
	/** 错误 */
	Wrong;

}
