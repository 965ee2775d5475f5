/*
 * Combines a page's optional newsGuided section with its parsed groups, and exposes all of their
 * items as one flat sequence indexed across the groups in order. toModel parses the groups one by
 * one through ServicePageGroupModel.toModel and drops any that come back null, so each group it
 * adds holds at least one item.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class ServicePageModel extends SgModel {
	
	public ServiceNewsGuidedModel newsGuidedModel ;
		
	public int getGroupCount(){
		return groupList == null ? 0 : groupList.size();
	}
	
	public List<ServicePageGroupModel> groupList;
		
	public void addGroup(ServicePageGroupModel model){
		if(groupList == null){
			groupList = new ArrayList<>();
		}
		
		groupList.add(model);
	}
	
	
	public ServicePageGroupModel getGroup(int index){
		if(groupList == null || index >= groupList.size()){
			return null;
		}
		
		return groupList.get(index);
	}
	
	public int getGroupItemCount(){
		int count = 0;
		for(int i = 0; i < getGroupCount(); i ++){
			// Sums the item counts of all groups; getGroup cannot return null here because i stays
			// below the group count.
			count += getGroup(i).getCount();
		}
		return count;
	}
	
	
	
	/**
	 * Walks the groups while start holds the flat index of each group's first item. With group
	 * sizes 3 and 2, index 4 skips the first group (start becomes 3) and returns item 1 of the
	 * second group; index 5 passes both groups and yields null.
	 */
	public ServicePageGroupItemModel getGroupItem(int index){
		ServicePageGroupModel groupModel = null;
		int start = 0;
		int cou = 0;
		for(int i = 0; i < getGroupCount(); i ++){
			
			groupModel = getGroup(i);
			cou = groupModel.getCount();
			
			if(index < (cou + start)){
				for(int pos = 0; pos<cou ; pos++){
					if(pos + start == index){
						return getGroup(i).getItem(pos);
					}
				}
				
			}else{
				start += cou;
			}
		}
		return null;
	}
	
	public void clear(){
		newsGuidedModel = null;
		groupList = null;
	}
	
	
	public static ServicePageModel toModel(JSONObjectProxy data){
		if(data == null) return null;
		
		ServicePageModel model = new ServicePageModel();
		
		
		model.newsGuidedModel = ServiceNewsGuidedModel.toModel(data.getJSONObjectOrNull("newsGuided"));
		
		
		// 获取 ServicePageGroupModel 列表
		JSONArrayProxy groups = data.getJSONArrayOrNull("groups");
		if(groups !=null ){
			for(int i = 0; i < groups.length() ; i++){
				ServicePageGroupModel m = ServicePageGroupModel.toModel(groups.getJSONObjectOrNull(i));
				if(m != null){
					model.addGroup(m);
				}
			}
		}
		
		return model;
	}
}
