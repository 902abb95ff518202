package com.al.validation;

import com.al.validation.config.Rule;
import com.al.validation.error.Errors;

/**
 * 类功能: 字段校验接口,所有校验器都要实现此接口
 * <p>
 * 扩展说明,如何实现自定义的校验器
 *<br>1、在校验器配置文件中以 VALID_ 开头的键配置实现类,或开启 SCAN_INTERFACE / SCAN_VALIDATOR 由 ValidatorFatory 扫描装载
 *<br>2、实现类必须实现supports(com.al.validation.config.Rule)方法.实现此方法来确定是否使用该验证器
 *<br>3、实现类必须实现接口方法 validate(Object target, Object[] objs, String field, Rule rule, Errors errors)来具体完成校验逻辑,
 *	 验证失败时将错误写入errors对象中
 */
public interface Validator {
	
	/**
	 * 得到当前校验器的ID
	 * @return
	 */
	public String getValidId();
	
	/**
	 * 此验证器是否支持 指定的rule，该方法是用于动态验证器校验而提供
	 * @param rule
	 * @return
	 */
	public boolean supports(Rule rule);
	
	/**
	 * 字段验证规则实现方法
	 * @param target : 校验对象
	 * @param objs : 验证字段值
	 * @param field : 验证字段名称
	 * @param rule : 字段规则信息
	 * @param errors : 错误字段封装
	 */
	public void validate(Object target, Object[] objs, String field, Rule rule, Errors errors);
	
}
