/*
 * Serializes player data from the Tencent player SDK (bitrate items and track lists) into fastjson
 * arrays, maps enum-like integers between the two sides, and saves bitmaps as image files. Lookups
 * return -911 for codes they do not list, and the subtitle lookup returns null instead. Image
 * saving depends on setPath having been called on the shared object, because jsImage and
 * isInsideDocPath both build their paths from the stored directory.
 */
package com.garviren.tencentavsmart;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXBitrateItem;
import com.tencent.rtmp.TXTrackInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class RYVodPlayerDataModel {
    public static RYVodPlayerDataModel instance;
    /**
     * Lazily creates the single shared object; callers of jsImage must use this same object after
     * setPath so that docPath is set.
     */
    public static RYVodPlayerDataModel getInstance(){
        if (instance==null) {
            instance = new RYVodPlayerDataModel();
        }
        return instance;
    }
    
    private String docPath;
    
    public void setPath(String path){
        docPath = path;
        
        File file = new File(docPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    
    private JSONObject jsBitrateItem(TXBitrateItem model){
        JSONObject dic = new JSONObject();
        if (model == null) {
            return dic;
        }
        
        dic.put("index", model.index);
        dic.put("width", model.width);
        dic.put("height", model.height);
        dic.put("bitrate", model.bitrate);
        
        return dic;
    }
    
    /**
     * Converts each element in order; a null element becomes an empty object, and a null or empty
     * list gives an empty array.
     */
    public JSONArray jsBitrateItemList(List<TXBitrateItem> models){
        JSONArray array = new JSONArray();
        if (models==null || models.isEmpty()) {
            return array;
        }
        for (TXBitrateItem model: models) {
            JSONObject dic = jsBitrateItem(model);
            array.add(dic);
        }
        return array;
    }
    
    /**
     * Maps 0 to the SRT MIME type and 1 to the WebVTT type; any other value returns null instead
     * of a number sentinel.
     */
    public String hySubtitleMimeType(int mimeType){
        //0: SRT 1: VTT
        String mime = null;
        switch (mimeType) {
            case 0:
                mime = "text/x-subrip";
                break;
            case 1:
                mime = "text/vtt";
                break;
            default:
                break;
        }
        return mime;
    }
    
    private JSONObject jsTrackInfo(TXTrackInfo model){
        JSONObject dic = new JSONObject();
        if (model == null) {
            return dic;
        }
        
        // The track type goes through jsMediaTrackType, so codes outside 0 to 3 appear as -911.
        dic.put("trackType", jsMediaTrackType(model.trackType));
        dic.put("trackIndex", model.trackIndex);
        dic.put("name", model.name);
        dic.put("isSelected", model.isSelected);
        dic.put("isExclusive", model.isExclusive);
        dic.put("isInternal", model.isInternal);
        
        return dic;
    }
    
    public JSONArray jsTrackInfoList(List<TXTrackInfo> models){
        JSONArray array = new JSONArray();
        if (models == null || models.size() == 0) {
            return array;
        }
        
        for (TXTrackInfo model : models) {
            JSONObject dic = jsTrackInfo(model);
            array.add(dic);
        }
        return array;
    }
    
    /**
     * Writes the bitmap to docPath/fileName and returns "_doc/" + fileName, or "" when the path
     * leaves docPath or an I/O error occurs; for example "shots/a.JPG" is saved as JPEG and
     * returns "_doc/shots/a.JPG".
     */
    public String jsImage(Bitmap image, String fileName){
        String filePath_full = docPath + "/" + fileName;
        File file_full = new File(filePath_full);
        try {
            // The path check runs before any directory is created or any file is deleted, so a
            // name such as "../x.png" touches nothing on disk.
            if (!isInsideDocPath(file_full)) {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        File dictionary_full = file_full.getParentFile();
        if (!dictionary_full.exists()) {
            dictionary_full.mkdirs();
        }
        
        // Any existing file is removed first, so the new image always replaces the old one.
        if (file_full.exists()) {
            file_full.delete();
        }
        
        try {
            FileOutputStream fos = new FileOutputStream(file_full);
            Bitmap bitmap = image;
    
            // With no dot in the name, lastIndexOf gives -1, so the whole name is treated as the
            // extension; "cover" therefore falls through to PNG.
            int posit = fileName.lastIndexOf(".") + 1;
            String extFileName = fileName.substring(posit);
            
            Bitmap.CompressFormat format = null;
            
            if (extFileName.equalsIgnoreCase("jpeg") || extFileName.equalsIgnoreCase("jpg")) {
                format = Bitmap.CompressFormat.JPEG;
            }
            else {
                format = Bitmap.CompressFormat.PNG;
            }
            // Quality 100 is the highest setting for JPEG.
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
            
            String rePath_full = "_doc/" + fileName;
            
            return rePath_full;
            
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        
    }
    
    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the prefix test. The
     * trailing separator keeps a sibling such as "/data/doc2/x" from matching the base
     * "/data/doc", and it also makes docPath itself count as outside.
     */
    private boolean isInsideDocPath(File file) throws IOException {
        String base = new File(docPath + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * Codes 0 to 3 pass through unchanged; any other value gives -911.
     */
    private int jsMediaTrackType(int rnType){
        int trackType = -911;
        if (0 == rnType) {
            trackType = 0;
        }
        else if (1 == rnType) {
            trackType = 1;
        }
        else if (2 == rnType) {
            trackType = 2;
        }
        else if (3 == rnType) {
            trackType = 3;
        }
        return trackType;
    }
    
    /**
     * Only 0 and 1 are accepted, and both are kept as they are; every other value gives -911.
     */
    public int hyMediaType(int type){
        int rnType = -911;
        switch (type) {
            case 0:
                rnType = 0;
                break;
            case 1:
                rnType = 1;
                break;
                
                
            default:
                break;
        }
        
        return rnType;
    }
    
    /**
     * Only 0 and 1 are accepted, and both are kept as they are; every other value gives -911.
     */
    public int hyRenderMode(int mode){
        int rnMode = -911;
        switch (mode) {
            case 0:
                rnMode = 0;
                break;
            case 1:
                rnMode = 1;
                break;
                
            default:
                break;
        }
        return rnMode;
    }
    
    /**
     * Turns a quarter-turn index into degrees in the reverse direction: 1 gives 270 and 3 gives
     * 90, while 0 and 2 give 0 and 180; other input gives -911.
     */
    public int hyRenderRotation(int rotation){
        int rnRotation = -911;
        switch (rotation) {
            case 0:
                rnRotation = 0;
                break;
            case 1:
                rnRotation = 270;
                break;
            case 2:
                rnRotation = 180;
                break;
            case 3:
                rnRotation = 90;
                break;
                
            default:
                break;
        }
        
        return rnRotation;
    }
    

}
