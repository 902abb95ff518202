/*
 * Flags every element of objs that is null or has an empty string form, one Error each. Rules with
 * the id "required" reach this class through the inherited supports.
 */
package com.al.validation.actuator;

import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;

/**
 * 必填验证类
 * 
 *
 */
public class RequiredValidator extends AbstractValidator {
	protected static final String valid = "required"; 

	@Override
	public void validate(Object target,Object[] objs, String property, Rule rule,Errors errors) {
		int index = 0;
		for(Object o : objs){
			if(o == null || o.toString().length() == 0){
				// An empty objs array reports nothing.
				Error error = new Error(index++, property,rule,o);
				errors.addErrorAndFormat(error,target);
			}
		}
	}

	@Override
	public String getValidId() {
		return RequiredValidator.valid;
	}
}
