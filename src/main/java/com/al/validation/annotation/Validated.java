/*
 * Runtime-retained annotation for methods or parameters that carries a configuration id and path
 * as strings, with an enable flag that defaults to true.
 */
package com.al.validation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要校验注解
 * 
 *
 */
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Validated {
	/**
	 * 验证配置ID
	 */
	public String value() default "";
	
	/**
	 * 验证配置路径
	 */
	public String path() default "";
	
	public boolean enable() default true;
}
