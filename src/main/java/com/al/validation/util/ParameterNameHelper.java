/*
 * Returns the parameter names of a method as Spring's default discoverer finds them, after mapping
 * a proxy class to its user class and the method to that class's most specific version.
 */
package com.al.validation.util;

import java.lang.reflect.Method;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.util.ClassUtils;

/**
 * <p>方法参数名称helper</p>
 *
 */
public abstract class ParameterNameHelper {

	private static final ParameterNameDiscoverer discoverer = new DefaultParameterNameDiscoverer();

	/**
	 * <p>取方法的参数名称,顺序与参数一致</p> <p>方法取自clazz本身(代理类取其原类),找不到时为null</p>
	 * 
	 * @param clazz
	 * @param method
	 * @return
	 */
	public static String[] getMethodParamNames(Class<?> clazz, Method method) {
		return discoverer.getParameterNames(ClassUtils.getMostSpecificMethod(method, ClassUtils.getUserClass(clazz)));
	}
}
