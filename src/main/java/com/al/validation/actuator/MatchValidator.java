/*
 * Checks that the string form of each non-null value equals the rule value, and records one Error
 * per mismatch. Rules with the id "match" reach this class through the inherited supports.
 */
package com.al.validation.actuator;

import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;
import com.al.validation.util.MessageFormat;

/**
 * match(value)验证类
 * 
 *
 */
public class MatchValidator extends  AbstractValidator{
	protected static final String valid = "match"; 

	@Override
	public void validate(Object target,Object[] objs, String property, Rule rule,Errors errors) {
		int index = 0;
		String ruleValue = rule.getValue();
		for(Object o : objs){
			if(o != null){
				// A rule value containing a brace is formatted against target by MessageFormat.
				// The result overwrites ruleValue, so later elements are compared with the already
				// formatted text.
				if(ruleValue.indexOf("{") !=-1 ){
					ruleValue = MessageFormat.format(ruleValue, target);
				}
				if(!o.toString().equals(ruleValue)){
					// index counts only failing elements, not positions in objs.
					Error error = new Error(index++, property,rule,o);
					errors.addErrorAndFormat(error,target);
				}
			}
		}
	}

	@Override
	public String getValidId() {
		return MatchValidator.valid;
	}
}
