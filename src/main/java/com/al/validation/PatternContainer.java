/*
 * Keeps one static, name-keyed map of compiled regular expressions and matches input against them
 * by name or by a given Pattern. The class's static block fills the map on first use, from the
 * bundled rule file and then from the optional extension file at the classpath root. Each key
 * becomes a rule name and each value is compiled as its expression. Callers can also add or
 * replace rules at run time through addPattern.
 */
package com.al.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 类功能: 正则表达式匹配容器
 */
public abstract class PatternContainer {
	/**
	 * 默认的正则匹配规则配置文件
	 */
	private static final String PATTERN_CONF = "/com/al/validation/valid-pattern.properties";
	/**
	 * 扩展的正则表达式匹配规则配置文件
	 */
	private static final String PATTERN_CONF_EXT = "/valid-pattern-ext.properties";
	
	/**
	 * 通过配置文件中 key来获取验证器（注：配置文件中应没有完全相同的以防被覆盖） 
	 */
	private static Map<String, Pattern> patterns = new HashMap<String, Pattern>();
	
	static{
		// Runs once when the class is loaded, so the bundled rules are in the map before the first
		// lookup; calling init again reloads both files over the current entries.
		init();
	}
	
	/**
	 * 通过名称获取匹配器
	 * @param name:匹配器规则名称(如:EMAIL)
	 * @return Pattern
	 */
	public static Pattern getPattern(String name){
		// Gives null for a name that was never loaded or added.
		return patterns.get(name);
	}
	
	/**
	 * 是否包含正则校验
	 * @param name:匹配器规则名称(如:EMAIL)
	 * @return boolean
	 */
	public static boolean contains(String name){
		return patterns.containsKey(name);
	}
	

	/**
	 * 添加正则匹配(name+pattern)
	 * @param name:匹配器规则名称(如:EMAIL)
	 * @param pattern:正则表达式规则(java 正则表达式)
	 */
	public static void addPattern(String name, Pattern pattern){
		patterns.put(name, pattern);
	}
	
	/**
	 * 添加正则匹配(name+pattern)
	 * @param name:匹配器规则名称(如:EMAIL)
	 * @param pattern:正则表达式规则(java 正则表达式)
	 */
	public static void addPattern(String name, String pattern){
		addPattern(name,  Pattern.compile(pattern));
	}
	
	/**
	 * 直接通过正则表达式匹配
	 * @param input:输入字符串
	 * @param name:匹配器规则名称(如:EMAIL)
	 * @return boolean
	 */
	public static boolean doMatch(String input, String name){
		// An unknown name yields false rather than an exception.
		if(contains(name))
			return doMatch(input, getPattern(name));
		return false;
	}
	
	/**
	 * 通过指定的正则表达式匹配
	 * @param input:输入字符串
	 * @param pattern:正则表达式规则(java 正则表达式)
	 * @return boolean
	 */
	public static boolean doMatch(String input,  Pattern pattern){
		// matches() needs the whole input to fit, not just a part, so "\\d+" accepts "123" but
		// rejects "12a".
		if(pattern!=null)
			return pattern.matcher(input).matches();
		return false;
	}
	
	
	
	
	
	
	/**
	 * 初始化
	 */
	public static void init(){

		Properties properties = new Properties();
		InputStream inputStream = null;
		
		Properties propertiesExt = new Properties();
		InputStream inputStreamExt = null;
		try {
			inputStream = PatternContainer.class.getResourceAsStream(PATTERN_CONF);
			properties.load(inputStream);
			
			// The bundled rules go in first, so an extension entry with the same key replaces the
			// bundled Pattern through put.
			initPattern(properties);
			
			inputStreamExt = PatternContainer.class.getResourceAsStream(PATTERN_CONF_EXT);
			if(inputStreamExt!=null){
				propertiesExt.load(inputStreamExt);
				initPattern(propertiesExt);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream!=null)
				try {inputStream.close();} catch (IOException e){}
			if(inputStreamExt!=null)
				try {inputStreamExt.close();} catch (IOException e){}
			// Only the local Properties are cleared; the compiled Patterns already sit in the
			// static map.
			properties.clear();
			propertiesExt.clear();
		}
	}
	
	/**
	 * 初始化 正则表达式的Map
	 * @param properties
	 */
	private static void initPattern(Properties properties){
		if(properties.isEmpty()){
			return ;
		}
		Pattern pattern;
		for(Map.Entry<Object,Object> entry:properties.entrySet()){
			// An invalid expression makes Pattern.compile throw PatternSyntaxException, which is
			// not an IOException and so leaves init.
			pattern = Pattern.compile(entry.getValue().toString());
			addPattern(entry.getKey().toString(), pattern);
		}
	}

}
