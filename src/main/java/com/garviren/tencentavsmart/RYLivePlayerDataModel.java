/*
 * Moves recording output and writes snapshots into a document directory, returning
 * "_doc/"-prefixed relative paths, or "" on failure. It also translates numeric codes between the
 * native SDK and script values. setPath stores the shared docPath that jsRecordResult (through
 * jsFileWithPath) and jsImage build their targets on, so it must run before them. Record results
 * go through jsFileName to pick the bare name, then through jsFileWithPath to move the file under
 * "tencentLivePlayer/record/".
 */
package com.garviren.tencentavsmart;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RYLivePlayerDataModel {
	private String docPath;
	public static RYLivePlayerDataModel instance;
	
	/**
	 * Creates one shared instance on the first call; later calls return the same object, so a
	 * docPath set once is seen everywhere.
	 */
	public static RYLivePlayerDataModel getInstance() {
		if(instance==null) {
			instance = new RYLivePlayerDataModel();
		}
		return instance;
	}
	public void setPath(String path) {
		docPath = path;
		File destDir = new File(docPath);
		if (  !destDir.exists()) {
			destDir.mkdirs();
		}
	}
	/**
	 * Keeps the text after the last "/": "/sd/rec/a.mp4" gives "a.mp4". With no slash, lastIndexOf
	 * returns -1, so the start index is 0 and the whole string comes back.
	 */
	private String jsFileName(String localFileName) {
		String fileName = localFileName.substring(
			localFileName.lastIndexOf("/") + 1
		);
		return fileName;
	}
	/**
	 * Renames the source file to docPath/fileName after removing any existing target, so a stale
	 * file of the same name is replaced. On success the source is gone from its old path and the
	 * script-side "_doc/" path is returned.
	 */
	private String jsFileWithPath(String localFileName,String fileName) {
		String destPath = docPath + "/" + fileName;
		File resultFile = new File(destPath);
		File destDir = resultFile.getParentFile();
		if (  !destDir.exists()) {
			destDir.mkdirs();
		}
		if(resultFile.exists()) {
			resultFile.delete();
		}
		boolean success = new File(localFileName).renameTo(resultFile);
		if(success) {
			return "_doc/" + fileName;
		}
		return "";
	}
    public JSONObject jsRecordResult(TXRecordCommon.TXRecordResult result) {
		JSONObject obj = new JSONObject();
    	String videoPath = "";
		// An empty video path skips the move and leaves "videoPath" as "".
		if(result.videoPath!=null && result.videoPath.length() > 0){
			String filePath = "tencentLivePlayer/record/" + jsFileName(result.videoPath);
			videoPath = jsFileWithPath(result.videoPath,filePath);
		}
    	String coverPath = "";
    	// An empty cover path leaves "coverImage" as "", while the other fields are still filled.
    	if(!result.coverPath.isEmpty()) {
    		String coverPathPath = "tencentLivePlayer/record/" + jsFileName(result.coverPath);
    		coverPath = jsFileWithPath(result.coverPath,coverPathPath);
    	}
    	obj.put("retCode", jsRecordResultCode(result.retCode));
    	obj.put("descMsg", result.descMsg);
    	obj.put("coverImage", coverPath);
    	obj.put("videoPath", videoPath);
    	return obj;
    }
    /**
     * Overwrites docPath/fileName with the bitmap at quality 100. A suffix of "png" in any case
     * selects PNG and every other suffix selects JPEG, so "shot.PNG" is PNG and "shot.webp" is
     * JPEG.
     */
    public String jsImage(Bitmap bitmap,String fileName) {
		String destPath = docPath + "/" + fileName;
		File resultFile = new File(destPath);
		File destDir = resultFile.getParentFile();
		if (  !destDir.exists()) {
			destDir.mkdirs();
		}
		if(resultFile.exists()) {
			resultFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(resultFile);
			String nameSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			if (nameSuffix.equalsIgnoreCase("png")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (nameSuffix.equalsIgnoreCase("jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			}
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
			return "_doc/" + fileName;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
    }
    /**
     * Maps 0, -1 and -2 to 0, 1 and 2; any other code yields -911.
     */
    private int jsRecordResultCode(int code) {
    	int c = -911;
    	switch(code) {
    	case 0:
    		c = 0;
	    	break;
    	case -1:
    	    c = 1;
    	    break;
    	case -2:
    	    c = 2;
    	    break;
    	}
		return c;
    }
    //音频输出路径
    public int hyAudioRoute(int route) {
    	// Inputs other than 0 and 1 return -911.
    	int hyRoute = -911;
    	switch(route) {
    	case 0:
    		hyRoute = 0;//输出到扬声器
    	    break;
    	case 1:
    		hyRoute = 1;//输出到听筒
    	    break;
    	}
    	return hyRoute;
    }
    //录制 type
    public int hyRecordType(int type) {
    	// Only type 1 passes through; anything else gives -911.
    	int t = -911;
    	switch (type) {
    	case 1:
    		t = 1;
    		break;
    	}
		return t;
    }
    //渲染填充模式
    public int hyRenderMode(int mode) {
    	int hyMode = -911;
    	switch (mode) {
    	case 0:
			hyMode = 0;//将图像等比例铺满整个屏幕，多余部分裁剪掉，此模式下画面不会留黑边，但可能因为部分区域被裁剪而显示不全。
			break;
    	case 1:
    		hyMode = 1;//将图像等比例缩放，适配最长边，缩放后的宽和高都不会超过显示区域，居中显示，画面可能会留有黑边。
			break;
    	}
    	return hyMode;
    }
    //渲染顺时针旋转
    public int hyRenderRotation(int rotation) {
    	// Index 1 maps to 270 and index 3 to 90, so the index order does not follow clockwise
    	// degrees; unknown values give -911.
    	int hyRotation = -911;
    	switch (rotation) {
    	case 0:
			hyRotation = 0;//不旋转
			break;
    	case 1:
    		hyRotation = 270;//顺时针旋转270度
			break;
    	case 2:
    		hyRotation = 180;//顺时针旋转180度
			break;
    	case 3:
    		hyRotation = 90;//顺时针旋转90度
			break;
    	}
    	return hyRotation;
    }
}
