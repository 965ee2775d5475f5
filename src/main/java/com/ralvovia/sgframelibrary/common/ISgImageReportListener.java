package com.ralvovia.sgframelibrary.common;

/**
 * sTime and eTime bracket one load, so their difference is its duration.
 */
public interface ISgImageReportListener {
	/**
	 * 
	 * @param imageUri  图片路径
	 * @param width     图片宽度
	 * @param height    图片高度
	 * @param loadedFrom  图片加载方式
	 * @param sTime        开始加载时间
	 * @param eTime        结束加载时间
	 */
	public void onImageReport(String imageUri, int width, int height,
			int loadedFrom, long sTime, long eTime);

}
