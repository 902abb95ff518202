/*
 * Handles the length, numeric, selection-count and substring rules named by the Range constants.
 * The select family compares the number of elements in objs with the rule value, adds at most one
 * Error, then returns. Every other id is checked element by element, skipping null and empty
 * values. Rule values are parsed with Integer.valueOf, so a non-integer limit throws
 * NumberFormatException. The exception is range, which parses with Double.valueOf inside a try.
 */
package com.al.validation.actuator;

import com.al.validation.config.Rule;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;

/**
 * 范围验证类
 * 
 *
 */
public class RangeValidator extends AbstractValidator {

	/**
	 * Each constant's name must equal a rule id exactly and case-sensitively; a null id matches no
	 * constant.
	 */
	private enum Range{
		length("length") 
		,minlength("minlength")
		,maxlength("maxlength")
		,rangelength("rangelength") 
		,min("min")
		,max("max")
		,range("range")
		,select("select")
		,minselect("minselect")
		,maxselect("maxselect")
		,rangeselect("rangeselect")
		,contains("contains")
		;
		private final String name;
		private Range(String name){
			this.name = name;
		}
		public String toString() {
			return name;
		}
		public boolean match(String name){
			return this.name.equals(name);
		}
	}

	/**
	 * Accepts any rule whose id names a Range constant, unless its value is "false".
	 */
	public boolean supports(Rule rule) {
		for(Range range : Range.values()){
			if(range.match(rule.getValid())){
				return !"false".equals(rule.getValue());
			}
		}
		return false;
	}

	@Override
	public String getValidId() {
		return "";
	}

	public void validate(Object target,Object[] objs, String property, Rule rule,Errors errors) {
		String validId = rule.getValid();
		int objsLen = objs.length;
		//select
		if(Range.select.match(validId)){
			// select needs an exact count: value 2 with 3 elements fails. The Error carries the
			// actual count, not an element.
			int vl = Integer.valueOf(rule.getValue());
			if(vl !=objsLen){
				errors.addErrorAndFormat(new Error(property,rule,objsLen),target);
			}
			return ;
		}
		//minselect
		else if(Range.minselect.match(validId)){
			int vl = Integer.valueOf(rule.getValue());
			// minselect fails when there are fewer elements than required, e.g. value 2 with 1
			// element.
			if(vl > objsLen){
				errors.addErrorAndFormat(new Error(property,rule,objsLen),target);
			}
			return ;
		}
		//maxselect
		else if(Range.maxselect.match(validId)){
			int vl = Integer.valueOf(rule.getValue());
			if(vl < objsLen){
				errors.addErrorAndFormat(new Error(property,rule,objsLen),target);
			}
			return ;
		}
		//rangeselect
		else if(Range.rangeselect.match(validId)){
			String vl = rule.getValue();
			String[] vls = vl.split(",");
			// A single number is an upper bound with 0 as the minimum, so "5" allows 0 to 5
			// elements inclusive, and "2,5" allows 2 to 5.
			if(vls.length ==1){//length
				vls = new String[]{"0",vls[0]};
			}
			int vl1 = Integer.valueOf(vls[0]);
			int vl2= Integer.valueOf(vls[1]);
			if(vl1>objsLen || vl2<objsLen){
				errors.addErrorAndFormat(new Error(property,rule,objsLen),target);
			}
			return ;
		}
		// From here each non-empty element is tested on its own; index counts failures only.
		int index = 0;
		for(Object o : objs){
			if(o != null && o.toString().length() > 0){
				String value = o.toString();
				boolean havError = false;
				int length = value.length();
				//length
				if(Range.length.match(validId)){
					int vl = Integer.valueOf(rule.getValue());
					if(length != vl){
						havError = true;
					}
				}
				//minlength
				else if(Range.minlength.match(validId)){
					int vl = Integer.valueOf(rule.getValue());
					if(length < vl){
						havError = true;
					}
				}
				//maxlength
				else if(Range.maxlength.match(validId)){
					int vl = Integer.valueOf(rule.getValue());
					if(length > vl){
						havError = true;
					}
				}
				//rangelength
				else if(Range.rangelength.match(validId)){
					String vl = rule.getValue();
					String[] vls = vl.split(",");
					// As for rangelength on selections: "8" means a length of 0 to 8 characters,
					// and "3,8" means 3 to 8, both inclusive.
					if(vls.length ==1){//length
						vls = new String[]{"0",vls[0]};
					}
					int vl1 = Integer.valueOf(vls[0]);
					int vl2= Integer.valueOf(vls[1]);
					if(vl1>length || vl2<length){
						havError = true;
					}
				}
				else if(Range.min.match(validId)){
					// The limit is parsed outside the try, so a non-integer limit throws instead
					// of flagging the element.
					int vl = Integer.valueOf(rule.getValue());
					// A submitted value that is not an integer is an error.
					try {
						int intValue = Integer.valueOf(value);
						if(intValue <vl){
							havError = true;
						}
					} catch (NumberFormatException e) {
						havError = true;
					}
				}
				else if(Range.max.match(validId)){
					int vl = Integer.valueOf(rule.getValue());
					try {
						int intValue = Integer.valueOf(value);
						if(intValue >vl){
							havError = true;
						}
					} catch (NumberFormatException e) {
						havError = true;
					}
				}
				else if(Range.range.match(validId)){
					String vl = rule.getValue();
					String[] vls = vl.split(",");
					try {
						Double[] ivls =null;
						// range accepts decimals: "10" means 0 to 10, and "1.5,9" means 1.5 to 9;
						// with the latter, 9.5 fails.
						if(vls.length ==1){
							ivls = new Double[]{0d,Double.valueOf(vls[0])};
						}else{
							ivls = new Double[]{Double.valueOf(vls[0]),Double.valueOf(vls[1])};
						}
						Double doubleValue = Double.valueOf(value);
						if(ivls[0]>doubleValue || ivls[1]<doubleValue){
							havError = true;
						}
					} catch (Exception e) {
						// Any parse failure, of the value or of a limit, marks an error unless the
						// value equals one of the comma-separated parts literally. For example,
						// the value "abc" passes the rule "abc,xyz".
						havError = true;
						for( String v:vls){
							if(v.equals(value)){havError = false;break;}
						}
					}
				}else if(Range.contains.match(validId)){//包含某个字符串
					// contains passes when the value holds any comma-separated part as a
					// substring, e.g. "abc" passes "x,bc".
					String[] containsStrs = rule.getValue().split(",");
					havError = true;
					for(String s:containsStrs){
						if(o.toString().indexOf(s) !=-1){
							havError = false;
							break;
						}
					}
				}
				if(havError){
					Error error = new Error(index++, property,rule,value);
					errors.addErrorAndFormat(error,target);
				}
			}
		}
	}
}
