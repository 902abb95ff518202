/*
 * Validator for rule id "even" that records an error for each value whose integer form is odd.
 */
package com.al.validation.custom;

import com.al.validation.actuator.AbstractValidator;
import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;

/**
 * 由 /validator-ext.properties 的 VALID_EVEN 装载: 值须为偶数
 */
public class EvenValidator extends AbstractValidator {
	public String getValidId() {
		return "even";
	}

	public void validate(Object target, Object[] objs, String property, Rule rule, Errors errors) {
		for (Object o : objs) {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value, so
			// each value must be a digit string.
			if (Integer.parseInt(String.valueOf(o)) % 2 != 0)
				errors.addErrorAndFormat(new Error(property, rule, o), target);
		}
	}
}
