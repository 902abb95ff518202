/*
 * Holds one fragment's id, its position among sibling fragments and the property configurations
 * checked under it.
 */
package com.al.validation.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验配置Form fragment类
 * 
 *
 */
public class FragmentValid {
	//fragment id
	private String id;
	//在同父查询层级的序号
	private int  seq;
	//多个属性校验
	private List<PropertyValid> propertyValids = new ArrayList<PropertyValid>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSeq() {
		return seq;
	}
	/**
	 * JsonValidParser sets seq from the order of fields in the JSON object, starting at 0.
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public List<PropertyValid> getPropertyValids() {
		return propertyValids;
	}
	public void setPropertyValids(List<PropertyValid> propertyValids) {
		this.propertyValids = propertyValids;
	}
	/**
	 * Duplicates are judged by PropertyValid.equals.
	 */
	public void addValid(PropertyValid valid) {
		if(!propertyValids.contains(valid)){
			propertyValids.add(valid);
		}
	}
	
	/**
	 * A linear search returns the first property with an equal name. It returns null for a null
	 * name, an empty list or no match.
	 */
	public PropertyValid getPropertyValid(String property){
		if(propertyValids.isEmpty() || property == null){
			return null;
		}
		for(PropertyValid propertyValid : propertyValids){
			if(property.equals(propertyValid.getProperty())){
				return propertyValid;
			}
		}
		return null;
	}

	public String toString(){
		StringBuilder buff  = new StringBuilder("\n\tFragmentValid [id=");
		buff.append(id).append(", propertyValids=");
		buff.append(propertyValids).append("\n\t]");
		return buff.toString();
	}
}
