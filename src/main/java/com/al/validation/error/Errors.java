/*
 * Collects one form's validation failures, grouped by fragment id. addErrorAndFormat takes a
 * default message from ErrorContainer when an error has no text, runs ErrorFormat against the
 * handler object, and then stores the error. havError and getAllErrors let handlers such as
 * JsonErrorOutHandler decide whether to respond and read every error as one flat list.
 */
package com.al.validation.error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存校验错误信息，表示一个form表单的错误结果
 * 
 *
 */
public class Errors implements Serializable {
	
	
	private static final long serialVersionUID = -3469235192990909155L;
	
	private String formId = null;
	
	private String fragmentId = null;
	
	
	
	private Map<String, List<Error>> errors = new HashMap<String, List<Error>>();

	/**
	 * Builds a new list on each call by joining the groups in the map's iteration order; the list
	 * is empty when nothing was stored.
	 */
	public List<Error> getAllErrors() {
		List<Error> allList = new ArrayList<Error>();
		 if (havError()) {
			for (Collection<Error> list : errors.values()) {
				allList.addAll(list);
			}
			return allList;
		}
		return allList;
	}

	/**
	 * 保存格式
	 * <fragmentId,List<Error>>(fragmentId为可选项，当为<form id="my.form1.root">
	 * 的时候就会有以下结构,formId=my.form1,fragmentId=root)
	 * 
	 * @param erroes
	 */
	public void setErrors(Map<String, List<Error>> erroes) {
		this.errors = erroes;
	}
	
	public void addErrorAndFormat(Error error,Object handleObject){
		
		  // Blank text such as "  " is replaced by the message keyed by the rule's valid name;
		  // when no such message exists, the blank text stays.
		  if (error.getError() == null || error.getError().trim().length() == 0) {
		    String errMsg = ErrorContainer.getError(error.getRule().getValid()) ;
		    if(errMsg!=null){
		    	error.setError(errMsg) ;
		    }
		  }
		  List<Error> list = this.errors.get(fragmentId);
		  if (list == null) {
		    list = new ArrayList<Error>();
		    // A null or blank fragment id is rewritten to "def" and stays set, so later calls find
		    // the same "def" list.
		    if (fragmentId == null || fragmentId.trim().length() == 0) {
		      fragmentId = "def";
		    }
		    this.errors.put(fragmentId, list);
		  }
		  ErrorFormat.format(error,handleObject);
		  list.add(error);
	}
	
	public boolean havError() {
		// True once any fragment key exists, even when setErrors supplied only empty lists.
		return !errors.isEmpty();
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFragmentId() {
		return fragmentId;
	}

	public void setFragmentId(String fragmentId) {
		this.fragmentId = fragmentId;
	}

	@Override
	public String toString() {
		return new StringBuilder(64).append("Errors [formId=")
				.append(formId).append(",fragmentId=").append(fragmentId).append(",\n\terroes=").append(errors)
				.append("]").toString();
	}

}
