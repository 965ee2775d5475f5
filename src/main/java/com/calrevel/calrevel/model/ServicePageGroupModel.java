/*
 * Holds one group of service-page items parsed from a JSON object's nodes array and keeps them in
 * the order they were added. Only the item added to an empty list is marked as the first one.
 * toModel builds the group through addItem and gives null when nothing usable was parsed.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class ServicePageGroupModel extends SgModel{
	
	public List<ServicePageGroupItemModel> groupItems;
	
	public int getCount(){
		return groupItems == null ? 0 : groupItems.size();
	}
	
	public ServicePageGroupItemModel getItem(int index){
		// Any index at or past the count gives null instead of reaching the list, and so does
		// every index when the list is null.
		if(index >= getCount()){
			return null;
		}
		return groupItems.get(index);
	}
	

	public void addItem(ServicePageGroupItemModel item){
		
		if(groupItems == null){
			groupItems = new ArrayList<>();
		}
		
		// isFirstItem is written on each add, so after clear empties the list, the next item added
		// becomes the first again.
		if(groupItems.size() == 0){
			item.isFirstItem = true;
		}else{
			item.isFirstItem = false;
		}
		
		groupItems.add(item);
	}
	
	public void clear(){
		groupItems.clear();
	}
	
	
	
	public static ServicePageGroupModel toModel(JSONObjectProxy data){
		if(data == null) return null;
		
		// 获取 ServicePageGroupItemModel 列表
		JSONArrayProxy nodes = data.getJSONArrayOrNull("nodes");
		if(nodes == null || nodes.length() == 0){
			return null;
		}
		
		ServicePageGroupModel model = new ServicePageGroupModel();
		
		for(int i = 0; i < nodes.length() ; i++){
			ServicePageGroupItemModel m = ServicePageGroupItemModel.toModel(nodes.getJSONObjectOrNull(i));
			
			if(m != null){
				model.addItem(m);
			}
		}
		
		// If every node fails to parse, the result is also null, so toModel never returns an empty
		// group.
		if(model.getCount() == 0){
			return null;
		}
		
		
		return model;
	}

}
