/*
 * Service interface whose register call the aspect test validates.
 */
package com.al.validation.bean;

public interface UserService {
	void register(User user);
}
