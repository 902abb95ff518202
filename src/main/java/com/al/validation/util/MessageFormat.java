/*
 * Replaces {key} placeholders in a pattern with values read from an object through ObjectHelper's
 * expression lookup, while an empty {} inserts the object itself.
 */
package com.al.validation.util;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>message 格式化类</p>
 * <p>格式 {data_key}</p>
 *
 */
public abstract class MessageFormat {

	private static final String PLACEHOLDER_START = "{";

	private static final String PLACEHOLDER_END = "}";

	public static final String PLACEHOLDER = "{}";

	/**
	 * <p>格式化
	 * 
	 * @param pattern
	 * @param object
	 * @return
	 */
	public static String format(String pattern, Object object) {
		// A null object or a null or blank pattern returns the pattern unchanged.
		if (object == null || pattern==null || pattern.trim().length()==0) {
			return pattern;
		}

		StringBuffer buff = new StringBuffer(pattern);
		int start = 0;
		int end = 0;
		Object value = null;
		// Each distinct key is evaluated once per call, and later repeats of it reuse the cached
		// value.
		Map<String,Object> cachedKey=new HashMap<String, Object>();
		while ((start = buff.indexOf(PLACEHOLDER_START, end)) != -1) {
			end = buff.indexOf(PLACEHOLDER_END, start);
			if(end==-1){
				// unclosed placeholder: nothing more to replace
				break;
			}
			String key = buff.substring(start + 1, end);
			if(key==null){
				continue;
			}
			if(key.trim().length()==0){
				key="objSelf";
				value=object;
				cachedKey.put(key, value);
			}else if(!cachedKey.containsKey(key)){
				value = ObjectHelper.getValue(key, object);
				cachedKey.put(key, value);
			}else{
				value=cachedKey.get(key);
			}
			// A key whose value is null stays in the text, and the next search starts from its
			// closing brace.
			if(value!=null){
				buff.delete(start, end + 1);
				buff.insert(start, value.toString());
				// The search goes on after the inserted text.
				end = start + value.toString().length();
			}
		}
		return buff.toString();
	}
	
	/**
	 * This prints sdf12ksdj---sdffkd,{12}, followed by the map's own text for {}, and the inserted
	 * {12} is not expanded again.
	 */
	public static void main(String[] args) {
		Map<String,Object> data=new HashMap<String, Object>();
		data.put("a1", "12");
		data.put("a2", "{12}");
		data.put("a0", "---sdf");
		String s=format("sdf{a1}ksdj{a0}fkd,{a2},{}",data);
		System.out.println(s);
	}
}
