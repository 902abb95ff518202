package com.al.validation;

import com.al.validation.config.FormValid;
import com.al.validation.config.FragmentValid;
import com.al.validation.config.PropertyValid;
import com.al.validation.config.Rule;
import com.al.validation.config.Valid;
import com.al.validation.config.ValidConfigure;
import com.al.validation.error.Errors;
import com.al.validation.exception.ValidateTargetNullException;
import com.al.validation.util.ObjectHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.ClassUtils;

/**
 * 类功能: 校验主要执行类
 * 例子:
 * （1）ValidatorHandler.getHandler().doCheck(obj,ctr_formId,errors);//通过传入一个对象来验证
 * （2）ValidatorHandler.getHandler().doCheck(Emp.class,obj,ctr_formId,errors);//参数依次为 -> 1.用于确定校验文件的 class,2.需要校验的对象, 3.校验用的validId,4.校验生成的错误
 * （3）ValidatorHandler.getHandler().doCheck("/com/al/login.xml", obj, formId, fragmentId, errors);//通过传入一个校验文件来验证
 * （4）ValidatorHandler.getHandler().doCheck("/com/al/login.xml", obj, ctr_formId,errors);
 * （5）ValidatorHandler.getHandler().doCheck(xmlUrl,obj,formId,fragmentId,errors);//参数依次为 -> 1.通过URL,2.需要校验的对象, 3.校验用的formId,4.fragmentId,5.校验生成的错误
 */
public class ValidatorHandler {
	
	private static ValidatorHandler handler = null;
	
	private ValidatorHandler(){}
	
	public static ValidatorHandler getHandler(){
		// The handler is created on the first call and reused after that.
		if(handler==null)
			handler = new ValidatorHandler();
		return handler;
	}
	
	
	/**
	 * 待校验对象属性集合进行校验
	 * 说明:obj对象又可能是一个集合 参见: ObjectHelper
	 * @param valid
	 * @param target
	 * @param formId
	 * @param fragmentId
	 * @param errors
	 */
	public void doCheck(Valid valid, Object target,String formId, String fragmentId, Errors errors){
		if(valid==null)
			return;
		//1.获取valid中将要验证的formId和 fragmentId所对应的对象
		FormValid formValid = valid.getFormValid(formId);
		
		// formId is recorded on errors even when the form is not found.
		errors.setFormId(formId);
		
		if(formValid!=null){
			List<FragmentValid> fragmentValids = formValid.getFragmentValid(fragmentId);
			if(fragmentValids.isEmpty())//验证fragmentId对象为空
				return;//无需要验证的
			//对其验证集合fragmentValids进行验证
			Object[] objs;
			String property;
			for(FragmentValid fragmentValid:fragmentValids){
				if(fragmentValid.getPropertyValids().isEmpty())//将要验证的字段数为0
					continue;
				// fragmentId is recorded only once a fragment has at least one property to check.
				errors.setFragmentId(fragmentId);//验证文本块
					
				for(PropertyValid pv :fragmentValid.getPropertyValids()){
					if(pv!=null){
						objs = null;
						property = pv.getProperty();
						
						//obj对象又可能是一个集合或数组
						if(target!=null && (target instanceof ArrayList || target.getClass().isArray())){
							//按fragment的seq取出元素,若第一个元素为对象则再取其属性值
							objs = ObjectHelper.getArrayValue(fragmentValid.getSeq(), target);
							if(objs[0]!=null && !ClassUtils.isPrimitiveOrWrapper(objs[0].getClass()))
								objs = ObjectHelper.getArrayValue(property, objs[0]);
						}else{
							objs = ObjectHelper.getArrayValue(property, target);
						}
											
						//2.获取其对应校验器
						int errNum = errors.getAllErrors().size();
						for(Rule rule:pv.getRules()){
							// A rule with no valid id, or with no supporting validator, is
							// skipped.
							Validator validator = ValidatorFatory.getValidator(rule);
							//3.开始验证
							if(validator!=null){
								// The whole target is passed, not the selected element.
								validator.validate(target, objs, property, rule, errors);
								//3.1若有错误则退出该字段验证
								if(errors.getAllErrors().size()>errNum)
									break;
							}
						}
					}
				}
			}
		}else{
			return ;
		}
	}
	
	
	/**
	 * 待校验对象属性集合进行校验
	 * @param url
	 * @param target
	 * @param formId
	 * @param fragmentId
	 * @param errors
	 */
	public void doCheck(URL url, Object target,String formId, String fragmentId, Errors errors){
		
		Valid valid = ValidConfigure.getValid(url);
		if(valid == null)
			return;
		doCheck(valid,target,formId,fragmentId,errors);
	}
	
	/**
	 * String url
	 * @param url
	 * @param object
	 * @param formId
	 * @param fragmentId
	 * @param errors
	 */
	public void doCheck(String url, Object object, String formId, String fragmentId, Errors errors) {
		//获取绝对路径
		doCheck(ValidatorHandler.class.getResource(url),object,formId,fragmentId,errors);
	}
	
	/**
	 * 依路径传递validId来约定校验对象
	 * @param url
	 * @param object
	 * @param validId : 约定校验对象
	 * @param errors : 错误放入
	 */
	public void doCheck(String url, Object object, String validId, Errors errors) {
		String[] ids = ValidConfigure.parserValidId(validId);
		// parserValidId must return the formId at index 0 and the fragmentId at index 1.
		doCheck(url, object, ids[0], ids[1], errors);
	}
	
	/**
	 * 依路径传递validId来约定校验对象
	 * @param url
	 * @param object
	 * @param validId
	 * @param errors
	 */
	public void doCheck(URL url, Object object, String validId, Errors errors) {
		String[] ids = ValidConfigure.parserValidId(validId);
		doCheck(url, object, ids[0], ids[1], errors);
	}
	
	/**
	 * 传递校验对象本身,通过对象获取校验配置
	 * @param target
	 * @param validId : 约定校验对象
	 * @param errors : 错误放入
	 */
	public void doCheck(Object target, String validId, Errors errors) {
		
		if(target==null){
			// The configuration location comes from the target's class, so a null target cannot be
			// resolved.
			throw new ValidateTargetNullException("通过target来获取校验配置信息时,target不能为空!");
		}
		URL url = ValidConfigure.getUrlForObject(target);
		doCheck(url, target, validId, errors);
	}
	
	/**
	 * 传递校验对象的 Class,通过Class获取校验配置
	 * @param clazz : 传递校验对象的 Class
	 * @param object
	 * @param validId : 约定校验对象
	 * @param errors : 错误放入
	 */
	public void doCheck(Class<?> clazz, Object object, String validId, Errors errors) {
		URL url = ValidConfigure.getUrlForClass(clazz);
		doCheck(url,object,validId,errors);
	}
}
