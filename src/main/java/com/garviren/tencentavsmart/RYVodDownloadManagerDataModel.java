/*
 * Turns the Tencent VOD downloader's objects into fastjson JSON and translates quality codes in
 * both directions. A list goes through jsMediaInfoList, then jsMediaInfo for each item; that nests
 * jsDataSource, which in turn nests jsPlayerAuthParams. Download state and quality pass through
 * small mapping tables that return -911 for any value they do not list. The object is shared
 * through getInstance, and setPath stores a directory and creates it if it is missing.
 */
package com.garviren.tencentavsmart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXPlayerAuthBuilder;
import com.tencent.rtmp.downloader.TXVodDownloadDataSource;
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;

import java.io.File;
import java.util.List;

public class RYVodDownloadManagerDataModel {
    
    /**
     * Creates the shared object on the first call and returns that same object afterwards; the
     * public static field can also be read or replaced directly.
     */
    public static RYVodDownloadManagerDataModel getInstance(){
        if (instance == null) {
            instance = new RYVodDownloadManagerDataModel();
        }
        return instance;
    }
    
    public static RYVodDownloadManagerDataModel instance;
    private String docPath;
    /**
     * Stores the path and creates the directory along with any missing parent directories; an
     * existing directory is left as it is.
     */
    public void setPath(String path){
        docPath = path;
        File file = new File(docPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    /**
     * A null builder gives an empty object, so the "auth" entry of a data source is always an
     * object and never null; the key "expr" holds the value of getExper.
     */
    private JSONObject jsPlayerAuthParams(TXPlayerAuthBuilder param){
        JSONObject dic = new JSONObject();
        if (param == null) {
            return dic;
        }
        dic.put("appId", param.getAppId());
        dic.put("fileId", param.getFileId());
        dic.put("timeout", param.getTimeout());
        dic.put("expr", param.getExper());
        dic.put("us", param.getUs());
        dic.put("sign", param.getSign());
        dic.put("https", param.isHttps());
        return dic;
    }
    
    /**
     * A null source gives an empty object; otherwise the quality is remapped through jsVodQuality
     * before storing, and the auth builder is nested under "auth".
     */
    private JSONObject jsDataSource(TXVodDownloadDataSource format){
        JSONObject dic = new JSONObject();
        if (format == null) {
            return dic;
        }
        int quality = jsVodQuality(format.getQuality());
        JSONObject auth = jsPlayerAuthParams(format.getAuthBuilder());
        
        dic.put("quality", quality);
        dic.put("token", format.getToken());
        dic.put("fileId", format.getFileId());
        dic.put("pSign", format.getPSign());
        dic.put("appId", format.getAppId());
        dic.put("userName", format.getUserName());
        dic.put("overlayKey", format.getOverlayKey());
        dic.put("overlayIv", format.getOverlayIv());
        dic.put("templateName", format.getTemplateName());
        dic.put("auth", auth);
        
        return dic;
    }
    
    /**
     * Returns an empty object for null input, so callers can always treat the result as an object;
     * the state is normalized with jsMediaInfoState, and the data source is nested as a full
     * object rather than flattened.
     */
    public JSONObject jsMediaInfo(TXVodDownloadMediaInfo format){
        JSONObject dic = new JSONObject();
        if (format == null) {
            return dic;
        }
        
        int state = jsMediaInfoState(format.getDownloadState());
        JSONObject dataSource = jsDataSource(format.getDataSource());
        
        dic.put("url", format.getUrl());
        dic.put("duration", format.getDuration());
        dic.put("userName", format.getUserName());
        dic.put("playableDuration", format.getPlayableDuration());
        dic.put("size", format.getSize());
        dic.put("downloadSize", format.getDownloadSize());
        dic.put("progress", format.getProgress());
        dic.put("playPath", format.getPlayPath());
        dic.put("downloadState", state);
        dic.put("dataSource", dataSource);
        dic.put("preferredResolution", format.getPreferredResolution());
        dic.put("isDownloadFinished", format.isDownloadFinished());
        dic.put("isResourceBroken", format.isResourceBroken());
        dic.put("taskId", format.getTaskId());
        
        
        
        return dic;
    }
    
    /**
     * Keeps the input order, one entry per element, and a null element becomes an empty object
     * through jsMediaInfo; a null or empty list gives an empty array.
     */
    public JSONArray jsMediaInfoList(List<TXVodDownloadMediaInfo> formats){
        JSONArray array = new JSONArray();
        if (formats == null || formats.isEmpty()) {
            return array;
        }
        for (int i=0; i<formats.size(); i++) {
            TXVodDownloadMediaInfo format = formats.get(i);
            JSONObject dic = jsMediaInfo(format);
            array.add(dic);
        }
        return array;
    }
    
    /**
     * Passes 0 to 4 through unchanged and turns anything else into -911, so an unlisted SDK state
     * still yields a defined number, for example 7 gives -911.
     */
    private int jsMediaInfoState(int state){
//        未定义:-911 下载停止 0 下载开始 1 下载进行中 2 下载失败 3 下载结束 4
        int tmodState = -911;
        if (0 == state) {
            tmodState =  0;
        }
        else if (1 == state) {
            tmodState =  1;
        }
        else if (2 == state) {
            tmodState =  2;
        }
        else if (3 == state) {
            tmodState =  3;
        }
        else if (4 == state) {
            tmodState =  4;
        }
        return tmodState;
    }
    
    /**
     * Listed codes map to themselves, except that SDK value 1000 is sent out as 7; any other
     * input, such as 100, gives -911.
     */
    private int jsVodQuality(int quality){
        //标清:0 流畅:1 高清:2 超清:3 1080P(蓝光):4 原画:5 自适应码率:6 极速:7 s240p:240 s360p:360 s480p:480 s540p:540 s720p:720 s1080p:1080
        
        int tmodQuality = -911;
        if (0 == quality) {
            tmodQuality = 0;
        }
        else if (1 == quality) {
            tmodQuality = 1;
        }
        else if (2 == quality) {
            tmodQuality = 2;
        }
        else if (3 == quality) {
            tmodQuality = 3;
        }
        else if (4 == quality) {
            tmodQuality = 4;
        }
        else if (5 == quality) {
            tmodQuality = 5;
        }
        else if (6 == quality) {
            tmodQuality = 6;
        }
        else if (1000 == quality) {
            tmodQuality = 7;
        }
        else if (240 == quality) {
            tmodQuality = 240;
        }
        else if (360 == quality) {
            tmodQuality = 360;
        }
        else if (480 == quality) {
            tmodQuality = 480;
        }
        else if (540 == quality) {
            tmodQuality = 540;
        }
        else if (720 == quality) {
            tmodQuality = 720;
        }
        else if (1080 == quality) {
            tmodQuality = 1080;
        }
        
        return tmodQuality;
    }
    
    /**
     * The inverse of jsVodQuality: incoming 7 becomes SDK value 1000 and the other listed codes
     * are kept, so jsVodQuality(hyVodQuality(7)) gives 7 again; unlisted input, including -911,
     * gives -911.
     */
    public int hyVodQuality(int quality){
        int tmodQuality = -911;
        
        switch (quality) {
            case 0:
                tmodQuality = 0;
                break;
            case 1:
                tmodQuality = 1;
                break;
            case 2:
                tmodQuality = 2;
                break;
            case 3:
                tmodQuality = 3;
                break;
            case 4:
                tmodQuality = 4;
                break;
            case 5:
                tmodQuality = 5;
                break;
            case 6:
                tmodQuality = 6;
                break;
            case 7:
                tmodQuality = 1000;
                break;
            case 240:
                tmodQuality = 240;
                break;
            case 360:
                tmodQuality = 360;
                break;
            case 480:
                tmodQuality = 480;
                break;
            case 540:
                tmodQuality = 540;
                break;
            case 720:
                tmodQuality = 720;
                break;
            case 1080:
                // The case 1080 still returns 1080, because the default branch it reaches only
                // breaks.
                tmodQuality = 1080;
                
            default:
                break;
        }
        return tmodQuality;
        
    }
    
}
