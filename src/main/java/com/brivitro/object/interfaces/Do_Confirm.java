/*
 * Callback with no arguments, invoked to carry out a confirm action.
 */
package com.brivitro.object.interfaces;

/** 
 * @ClassName: Do_Confirm 
 */
public interface Do_Confirm {
	public void doConfirm();
}
