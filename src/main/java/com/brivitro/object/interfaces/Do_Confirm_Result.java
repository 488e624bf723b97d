/*
 * Callback that receives, in one call, a map of string keys to JSON objects.
 */
package com.brivitro.object.interfaces;

import java.util.Map;

import org.json.JSONObject;

/**  通过页面标识，返回修改之后的各个页面要保存的参数
 * @ClassName: Do_Confirm_Result 
 */
public interface Do_Confirm_Result {
	public void doConfirm(Map<String, JSONObject> data);
}
