/*
 * Validator for rule id "odd", found by the class scan through its @Validator mark, that records
 * an error for each even value.
 */
package com.al.validation.scan;

import com.al.validation.actuator.AbstractValidator;
import com.al.validation.annotation.Validator;
import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;

/**
 * 由扫描(SCAN_VALIDATOR=Y)装载: 值须为奇数
 */
@Validator
public class OddValidator extends AbstractValidator {
	public String getValidId() {
		return "odd";
	}

	public void validate(Object target, Object[] objs, String property, Rule rule, Errors errors) {
		for (Object o : objs) {
			// Like EvenValidator, each value must parse as an integer.
			if (Integer.parseInt(String.valueOf(o)) % 2 == 0)
				errors.addErrorAndFormat(new Error(property, rule, o), target);
		}
	}
}
