/*
 * Test bean with name, email and two password fields, set once in the constructor and read through
 * getters by the validation rules.
 */
package com.al.validation.bean;

/**
 * 测试用JavaBean
 */
public class User {
	private String name;
	private String email;
	private String password;
	private String password2;

	public User(String name, String email, String password, String password2) {
		this.name = name;
		this.email = email;
		this.password = password;
		this.password2 = password2;
	}
	public String getName() {
		return name;
	}
	public String getEmail() {
		return email;
	}
	public String getPassword() {
		return password;
	}
	public String getPassword2() {
		return password2;
	}
}
