/*
 * Called for every outcome, error strings such as "Err" included.
 */
package bsg.lhm.tkr.kyv.async;

/**
 * Callback that hands a task's text result back to its caller.
 */
public interface IfBooleanWithString {
	void onReturnTrue(String strResult);
}
