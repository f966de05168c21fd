/*
 * Plain group record holding a name, a number and an id, all as strings.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * Class Note: 群组实体类
 */
public class GroupEntity {

	public String groupName;
	public String groupNum;
	public String groupId;
}
