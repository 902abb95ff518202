/*
 * Base validator: a rule is supported when its id equals getValidId() and its value is neither
 * null nor "false". Subclasses implement validate.
 */
package com.al.validation.actuator;

import com.al.validation.Validator;
import com.al.validation.config.Rule;
import com.al.validation.error.Errors;

/**
 * 校验抽象类
 * 
 *
 */
public abstract class AbstractValidator implements Validator {
	
	public boolean supports(Rule rule) {
		String validId = getValidId();
		// A null getValidId() never supports any rule.
		boolean support = (validId !=null ) && validId.equals(rule.getValid());
		if(support){
			support = (rule.getValue() !=null ) && !rule.getValue().equals("false");
		}
		return support;
	}

	public abstract void validate(Object target, Object[] objs, String property, Rule rule, Errors errors);
}
