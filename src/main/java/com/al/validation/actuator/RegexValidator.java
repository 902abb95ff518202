/*
 * Checks each value of a property against the regular expression held in the rule's value. It
 * records one error, formatted against the target, for each non-empty value that does not match,
 * and answers to the rule id "regex".
 */
package com.al.validation.actuator;

import com.al.validation.PatternContainer;
import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;

import java.util.regex.Pattern;

/**
 * regex(正则表达式)验证类
 * 
 *
 */
public class RegexValidator extends AbstractValidator {
	/**
	 * Rule id this validator answers to, through AbstractValidator.supports.
	 */
	protected static final String valid = "regex"; 

	@Override
	public void validate(Object target,Object[] objs, String property, Rule rule,Errors errors) {
		int index = 0;
		// The pattern is compiled once per call, before the loop, so every value is matched
		// against the same compiled pattern.
		Pattern pattern = Pattern.compile(rule.getValue());
		for(Object o : objs){
			// Null and empty values are skipped, as in GeneralValidator.
			if(o !=null && o.toString().length() > 0 && !PatternContainer.doMatch(o.toString(), pattern)){
				// index counts only failing values: the first failure gets 0, the next 1, and so
				// on, whatever their positions in objs.
				Error error = new Error(index++, property,rule,o);
				errors.addErrorAndFormat(error,target);
			}
		}
	}

	@Override
	public String getValidId() {
		return RegexValidator.valid;
	}
}
