package com.brivitro.object;

/**
 * 修改活动报名学生时提交的一项（转成 JSON 放进 args[students]）：
 * 学生 a_id，status 为 "1" 加入、"9" 移除。
 */
public class UpDateStudentBean {
	private String a_id;
	private String status;

	public UpDateStudentBean() {
	}

	/**
	 * No check is made here: any a_id and status are stored as given.
	 */
	public UpDateStudentBean(String a_id, String status) {
		this.a_id = a_id;
		this.status = status;
	}
}
