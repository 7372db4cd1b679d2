/*
 * Shared state for the preload module: a lazily created singleton that holds docPath, creates that
 * directory, and maps media type values.
 */
package com.garviren.tencentavsmart;

import java.io.File;

/**
*#### 数据模型
*/
public class RYVodPreloadManagerDataModel {

	/// 单例对象
	public static RYVodPreloadManagerDataModel instance;
	public static RYVodPreloadManagerDataModel getInstance() {
		if (instance == null) {
			instance = new RYVodPreloadManagerDataModel();
		}
		return instance;
	}

	/// 路径
	private String docPath;

	/**
	* 设置docPath
	*
	*/
	public void setPath(String docPath) {
		this.docPath = docPath;

		// 创建路径
		File path = new File(this.docPath);
		if (!path.exists()) {
			path.mkdirs();
		}
	}


	/**
	* 转换数据模型字段
	*
	* @param mediaType 媒体类型(0-4), 其它值返回-1
	*
	*/
	public int hyMediaType(int mediaType) {
		// Identity mapping for 0–4 and -1 for anything else, e.g. 7 becomes -1.
		if (mediaType ==0) {
			return 0;
		} else if (1 == mediaType) {
			return 1;
		} else if (2 == mediaType) {
			return 2;
		} else if (3 == mediaType) {
			return 3;
		} else if (4 == mediaType) {
			return 4;
		} else {
			return -1;
		}
	}

}
