/*
 * Shipment record holding a shop name, tracking number, string state and a Traces list that is
 * null until set.
 */
package com.lorvolin.mprepubreader.entity;

import java.util.ArrayList;

public class LogisticsEntity {
	public String shopName;
	public String code; // 物流单号
	public ArrayList<Traces> tracesList;
	
	public String state; // 物流状态  2-在途中,3-签收,4-问题件 
}
