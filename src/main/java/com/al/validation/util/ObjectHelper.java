/*
 * Evaluates OGNL expressions against a target and reshapes the results. getValue unwraps
 * one-element arrays and collections to their single element, the getArrayValue variants turn a
 * value into an Object array, and getNotNullObject yields a string. The expression-based methods
 * go through get, which turns a null target or an OGNL failure into null.
 */
package com.al.validation.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

/**
 * <p>OGNL 表达式取值helper</p>
 *
 */
public abstract class ObjectHelper {

	/***
	 * <p>根据表达式取值</p> <p>此方法不转换值的类型</p>
	 * 
	 * @param property
	 * @param target
	 * @return
	 */
	private static Object get(final String property, final Object target) {
		if (target == null) {
			return target;
		}
		// Any OgnlException becomes null, so callers cannot tell a failed expression from a null
		// value.
		try {
			return Ognl.getValue(property, target);
		} catch (OgnlException e) {
			return null;
		}
	}

	/***
	 * <p>根据表达式取值</p> <p>此方法转换值的类型</p>
	 * 
	 * @param property
	 * @param target
	 * @return
	 */
	public static Object getValue(final String property, final Object target) {
		Object value = get(property, target);
		if (value != null) {
			int lenght = 0;
			Object tmp = null;
			Class<?> clazz = value.getClass();
			// Only a length of exactly one unwraps, so {"afsa"} gives "afsa", while an empty array
			// or [1, 2] is returned as is.
			if (clazz.isArray()) {
				lenght = Array.getLength(value);
				if (lenght == 1) {
					tmp = Array.get(value, 0);
				}
			} else if (value instanceof Collection<?>) {
				Collection<?> list = (Collection<?>) value;
				lenght = list.size();
				if (lenght == 1) {
					tmp = list.iterator().next();
				}
			}
			if (lenght == 1) {
				return tmp;
			}
		}
		return value;
	}
	
	/***
	 * <p>根据index仅取一个值</p> <p>此方法转换值的类型</p>
	 * 
	 * @param propertyIdx
	 * @param target
	 * @return
	 */
	public static Object[] getArrayValue(final int propertyIdx, final Object target){
		Object value=null;
		if (target != null) {
			Class<?> clazz = target.getClass();
			if (clazz.isArray()) {
				// An index past the end, or a target that is neither an array nor a List, leaves
				// value null, and the result is {null}.
				if(Array.getLength(target)>propertyIdx){
					value=Array.get(target, propertyIdx);
				}
			} else if (target instanceof List<?>) {
				List<?> list = (List<?>) target;
				if(list.size()>propertyIdx){
					value=list.get(propertyIdx);
				}
			}
		}
		// A found element is flattened too, so index 0 of [[1, 2], 3] gives {1, 2}.
		if(value != null){
			return getArrayValue(value);
		}
		return new Object[]{value};
	}
	
	/**
	 * Arrays, primitive ones too, and collections are copied into a new array, and anything else
	 * is wrapped as one element.
	 */
	private static Object[] getArrayValue(final Object value){
		Class<?> clazz = value.getClass();
		if (clazz.isArray()) {
			Object[] array = new Object[Array.getLength(value)];
			for (int i = 0; i < array.length; i++) {
				array[i] = Array.get(value, i);
			}
			return array;
		} else if (value instanceof Collection<?>) {
			Collection<?> list = (Collection<?>) value;
			return list.toArray(new Object[list.size()]);
		}
		return new Object[]{value};
	}
	
	/***
	 * <p>根据表达式取数组</p> <p>此方法转换值的类型</p>
	 * 
	 * @param property
	 * @param target
	 * @return
	 */
	public static Object[] getArrayValue(final String property, final Object target) {
		Object value = get(property, target);
		if (value != null) {
			return getArrayValue(value);
		}
		// A null result still gives a one-element array holding null rather than an empty array.
		return new Object[]{value};
	}

	/**
	 * 必须获取到不为空的Object,如果为空设为""
	 *
	 * @param property
	 * @param target
	 * @return
	 */
	public static Object getNotNullObject(final String property, final Object target) {
		// Since this uses getValue, a one-element list [5] gives "5", and null maps to an empty
		// string.
		Object obj = getValue(property, target);
		String value=null;
		if (obj == null) {
			value = "";
		} else {
			value = obj.toString();
		}
		return value;
	}
	
	/**
	 * Prints afsa, because the one-element array is unwrapped.
	 */
	public static void main(String[] args) {
		Map data=new HashMap<>();
		data.put("id", "1212");
		List list=new ArrayList<>();
		list.add(12);
		data.put("list", list);
		String[] array={"afsa"};
		data.put("array", array);
		
		System.out.println(getValue("array", data));
	}
}
