package com.brivitro.object.interfaces;

/**  确认修改的接口
 * @ClassName: Do_Confirm_Do 
 */
public interface Do_Confirm_Do {
	/**
	 * The value is a plain Object, so caller and implementer must agree on its real type.
	 */
	public void doConfirm(Object data);
}
