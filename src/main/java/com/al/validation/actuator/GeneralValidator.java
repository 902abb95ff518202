package com.al.validation.actuator;

import com.al.validation.PatternContainer;
import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;

/**
 * 正则表达式验证类
 *
 */
public class GeneralValidator extends AbstractValidator{

	/**
	 * Ignores getValidId and accepts any rule id that PatternContainer has a pattern for, unless
	 * its value is "false".
	 */
	@Override
	public boolean supports(Rule rule) {
		return PatternContainer.contains(rule.getValid()) && !"false".equals(rule.getValue());
	}

	@Override
	public void validate(Object target, Object[] objs, String property,
			Rule rule, Errors errors) {
		int index = 0;
		 for(Object o:objs){
			// Null and empty values are skipped, so an empty field passes here and needs a
			// separate required rule.
			if(o !=null && o.toString().length() > 0){
				boolean match = PatternContainer.doMatch(o.toString(),PatternContainer.getPattern(rule.getValid()));
				if(!match){
					// index counts reported errors, not element positions.
					Error error = new Error(index++, property,rule,o);
					errors.addErrorAndFormat(error,target);
				}
			}
		}
	}

	@Override
	public String getValidId() {
		return "";
	}

}
