/*
 * Holds one form's id and its fragment configurations, keeping insertion order and skipping
 * duplicates.
 */
package com.al.validation.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验配置Form类
 * 
 *
 */
public class FormValid {
	//Form id
	private String id;
	//下边有多个模块
	private List<FragmentValid> fragmentValids = new ArrayList<FragmentValid>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<FragmentValid> getFragmentValids() {
		return fragmentValids;
	}

	public void setFragmentValids(List<FragmentValid> fragmentValids) {
		this.fragmentValids = fragmentValids;
	}

	/**
	 * FragmentValid does not override equals, so only an already added instance is skipped.
	 */
	public void addValid(FragmentValid fragmentValid) {
		if(!fragmentValids.contains(fragmentValid)){
			fragmentValids.add(fragmentValid);
		}
	}
	
	/**
	 * Returns an empty list for a null id or when there are no fragments. For "*" it returns the
	 * live list itself; otherwise a new list holding at most the first fragment whose id matches.
	 */
	public List<FragmentValid> getFragmentValid(String fragmentId){
		List<FragmentValid> list = new ArrayList<FragmentValid>();
		if(fragmentValids.isEmpty() || fragmentId == null){
			return list;
		}
		if("*".equals(fragmentId)){
			return fragmentValids;
		}
		for(FragmentValid fragmentValid : fragmentValids){
			if(fragmentId.equals(fragmentValid.getId())){
				list.add(fragmentValid);
				break;
			}
		}
		return list;
	}

	public String toString(){
		StringBuilder buff  = new StringBuilder("\nFormValid [id=");
		buff.append(id).append(", fragmentValids=");
		buff.append(fragmentValids).append("\n]");
		return buff.toString();
	}
}
