/*
 * Plain holder for one validation rule: the rule id that selects a validator, the rule's argument
 * value, and the message that becomes the initial text of an Error.
 */
package com.al.validation.config;

/**
 * 校验配置规则类
 * 
 *
 */
public class Rule {
	//规则ID(如:required,maxlength)
	private String valid;
	//规则值
	private String value;
	//错误提示消息
	private String message;
	
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Prints all three fields, and null ones appear as "null".
	 */
	public String toString(){
		StringBuilder buff  = new StringBuilder("Rule [valid=");
		buff.append(valid).append(", value=").append(value);
		buff.append(", message=").append(message).append("]");
		return buff.toString();
	}
}
