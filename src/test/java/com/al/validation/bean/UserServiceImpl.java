/*
 * Test service that records each registered user in a static list.
 */
package com.al.validation.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用服务,校验配置为 UserServiceImpl-Valid.json
 */
public class UserServiceImpl implements UserService {
	/**
	 * Static and never cleared, so the count grows across calls within one JVM.
	 */
	public static final List<User> registered = new ArrayList<User>();

	public void register(User user) {
		registered.add(user);
	}
}
