package com.fm1031.app.model;

import java.io.Serializable;

/**
 * 发布帖子时"对谁说"的对象：被@的车友或选中的主持人/客服。CompereList 以 "pub_2_info" 返回给
 * PubQuestion / PubPhoto，发布时送出 toId、role 和 is_public。
 */
public class PubToObjectItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 对方的用户id；由@车友补全得来时可能为空。
	 */
	public Integer toId;

	/**
	 * 对方的角色：0 普通车友，其余为主持人、客服等（CompereList 的分组）。
	 */
	public int role;

	/**
	 * 对方的名称，显示在"对谁说"按钮上。
	 */
	public String name;

	/**
	 * toId may be null, so unboxing it into an int would throw.
	 */
	public PubToObjectItem(Integer toId, int role, String name) {
		this.toId = toId;
		this.role = role;
		this.name = name;
	}

	/**
	 * 发布时的 is_public：对普通车友说仍是公开帖子（1），对主持人、客服说是面对面交流的私信（2），
	 * 与 FaqHelper.PUB_QUSTION / PRIVATE_QUSTION 一致。
	 */
	public int getPubType() {
		// Any non-zero role gives 2, not only host or service: role 3 is also private.
		return role == 0 ? 1 : 2;
	}

	@Override
	public String toString() {
		return "PubToObjectItem [toId=" + toId + ", role=" + role + ", name=" + name + "]";
	}
}
