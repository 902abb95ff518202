/*
 * Turns fragment configurations into one JSON-like string that maps "#" plus each property name to
 * a two-item array: a rule string and the fixed events "keyup focus". Each rule is written as its
 * id, then (value) for the listed parameterised ids, then :message if present, followed by a
 * comma.
 */
package com.al.validation.config;

import java.util.List;

/**
 * 默认校验输出解析器
 * 如：
 *  {"#category":["required:该字段必须填写,maxlength(20),","keyup focus"]}
 * 
 *
 */
public class DefValidOutParser implements ValidOutParser{

	@Override
	public String transform(List<FragmentValid> fragmentValids) {
		StringBuffer buff = new StringBuffer("{");
		if(fragmentValids != null && !fragmentValids.isEmpty()){
			// first is shared across all fragments, so commas also separate properties that come
			// from different fragments.
			boolean first = true;
			for(FragmentValid fv : fragmentValids){
				List<PropertyValid> propertyValids = fv.getPropertyValids();
				for(PropertyValid pv : propertyValids){
					if(!first){
						buff.append(",");
					}else{
						first = false;
					}
					String propertyName = pv.getProperty();
					buff.append("\"#").append(propertyName);
					buff.append("\":[\"");
					List<Rule> rules = pv.getRules();
					for(Rule rule : rules){
						// A rule switched off with false is left out.
						if("false".equals(rule.getValue())){
							continue;
						}
						String valid = rule.getValid();
						buff.append(valid);
						// Only these ids carry their value in parentheses, e.g. maxlength(20):too
						// long, while required is written by name alone.
						if("mask".equals(valid) || 
								"minlength".equals(valid) || 
								"maxlength".equals(valid) || 
								"rangelength".equals(valid) || 
								"min".equals(valid) || 
								"max".equals(valid) || 
								"range".equals(valid) ||
								"minselect".equals(valid) ||
								"maxselect".equals(valid) ||
								"rangeselect".equals(valid) 
								){
							buff.append("(");
							buff.append(rule.getValue());
							buff.append(")");
						}
						
						String msg = rule.getMessage();
						if(msg !=null  && msg.trim().length() > 0){
							buff.append(":").append(rule.getMessage());
						}
						buff.append(",");
					}
					buff.append("\",\"keyup focus\"]");
				}
			}
		}
		buff.append("}");
		return buff.toString();
	}

}
