/*
 * Plain holder for the mark and product id produced by a scan; it has no parser.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.model.SgModel;

public class ScanModel extends SgModel {


	//扫描生成信息
	public String mark;
	public String productId;
	
}
