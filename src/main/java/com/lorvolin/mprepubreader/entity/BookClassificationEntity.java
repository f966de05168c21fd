/*
 * Parses a book-category JSON reply into a two-level list: one entity per top-level class, each
 * holding its second-level classes.
 */
package com.lorvolin.mprepubreader.entity;

import com.lorvolin.mprepubreader.entity.dictionary.BookClassificationListEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookClassificationEntity {
	public String classId;
	public String className;
	public String classCount;
	public String totalCount;
	public List<BookClassificationListEntity> listEntities = new ArrayList<BookClassificationListEntity>();
	
	/**
	 * Reads status.class_info, and every entity gets the same status.total_count. Any exception is
	 * printed and the list built so far is returned. A missing status object therefore yields an
	 * empty list, and a bad entry ends the list at that point.
	 */
	public static List<BookClassificationEntity> parseContent(String content) {
		List<BookClassificationEntity> classEntityList = new ArrayList<BookClassificationEntity>();
		try {
			JSONObject obj = new JSONObject(content);
			JSONObject status = obj.optJSONObject("status");
			String total_count = status.optString("total_count");
			
			JSONArray array = status.optJSONArray("class_info");
			if (array != null) {
				for(int i=0;i<array.length();i++) {
					BookClassificationEntity classInfo = new BookClassificationEntity();
					// getJSONObject throws for a non-object entry, which ends the whole parse.
					// Missing keys read through optString become empty strings.
					JSONObject item = array.getJSONObject(i);
					classInfo.classId = item.optString("first_class_id");
					classInfo.className = item.optString("first_class_name");
					classInfo.classCount = item.optString("first_class_count");
					classInfo.totalCount = total_count;
					JSONArray list = item.optJSONArray("second_class");
					if (list != null) {
						for(int j=0;j<list.length();j++) {
							BookClassificationListEntity listInfo = new BookClassificationListEntity();
							JSONObject itemObj = list.optJSONObject(j);
							listInfo.classId = itemObj.optString("second_class_id");
							listInfo.className = itemObj.optString("second_class_name");
							classInfo.listEntities.add(listInfo);
						}
					}
					classEntityList.add(classInfo);
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return classEntityList;
	}
}
