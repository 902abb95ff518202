/*
 * Custom validator with only a String constructor, so it cannot be created through a no-argument
 * constructor; it answers to "broken" and checks nothing.
 */
package com.al.validation.custom;

import com.al.validation.actuator.AbstractValidator;
import com.al.validation.config.Rule;
import com.al.validation.error.Errors;

/**
 * 由 /validator-ext.properties 的 VALID_BROKEN 装载, 但没有无参构造方法, 无法创建
 */
public class BrokenValidator extends AbstractValidator {
	public BrokenValidator(String validId) {
	}

	public String getValidId() {
		return "broken";
	}

	public void validate(Object target, Object[] objs, String property, Rule rule, Errors errors) {
	}
}
