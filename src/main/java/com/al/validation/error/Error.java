/*
 * One validation failure for a property, carrying the rule, the rejected value and the message
 * text. The message starts as the rule's message and can be replaced through setError, for example
 * after placeholders are filled.
 */
package com.al.validation.error;

import com.al.validation.config.Rule;

/**
 * 校验错误信息，表示一个字段的一条错误
 * 
 *
 */
public class Error {
	//错误序号
	private int index;
	//字段名称
	private String property;
	//校验规则
	private Rule rule;
	//字段值
	private Object value;
	//错误提示,初始为规则的消息
	private String error;
	
	public Error(int index, String property, Rule rule, Object value) {
		this.index = index;
		this.property = property;
		this.rule = rule;
		this.value = value;
		// The rule's message is copied at construction, so a null rule throws NullPointerException
		// here and a rule without a message leaves error null.
		this.error = rule.getMessage();
	}
	
	/**
	 * Used where failures are not counted; the index defaults to 0.
	 */
	public Error(String property, Rule rule, Object value) {
		this(0, property, rule, value);
	}

	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public Rule getRule() {
		return rule;
	}
	public String getProperty() {
		return property;
	}

	@Override
	public String toString() {
		return new StringBuilder(64).append("Error [index=").append(index).append(",property=").append(property)
				.append(",value=").append(value).append(",error=").append(error).append("]").toString();
	}
}
