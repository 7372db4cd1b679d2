/*
 * Converts result objects from the COS XML SDK into fastjson JSON trees with fixed key names,
 * covering upload tasks, multi-object deletes, bucket listings and head-object responses. The
 * top-level converters build the outer object and pass each nested list to a private helper, which
 * maps it element by element through a row converter. A single shared instance comes from
 * getInstance. Several converters return an empty object or array for null input instead of
 * throwing.
 */
package com.garviren.tencentcos;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.tag.DeleteResult;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;

import java.util.List;
import java.util.Map;

public class RYCosDataModel {

    /**
     * Shared converter, created by getInstance on its first call.
     */
    public static RYCosDataModel instance;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards; the
     * converters hold no per-call state, so sharing it carries no data between calls.
     */
    public static RYCosDataModel getInstance() {
        if (instance == null) {
            instance = new RYCosDataModel();
        }

        return instance;
    }

    // COSXMLUploadTaskResult 模型
    private JSONObject jsUploadTaskResult(COSXMLUploadTask.COSXMLUploadTaskResult _result) {
        JSONObject result = new JSONObject();

        // A null result gives {} rather than an exception; otherwise the result has just the
        // access URL and the ETag.
        if (_result == null) return result;

        result.put("accessUrl", _result.accessUrl); // 对象访问地址。
        result.put("eTag", _result.eTag); // 上传文件的 Entity Tag。

        return result;
    }

    // Deleted
    public JSONObject jsDeleteResultRow(DeleteResult.Deleted del) {
        JSONObject result = new JSONObject();

        if (del == null) return result;

        result.put("key", del.key);

        return result;
    }

    // Deleted 集合
    private JSONArray jsDeleteResultRowList(List<DeleteResult.Deleted> deleteList) {
        JSONArray result = new JSONArray();

        // Keeps the SDK's list order, and a null element becomes {} through jsDeleteResultRow.
        for (DeleteResult.Deleted del : deleteList) {
            result.add(jsDeleteResultRow(del));
        }

        return result;
    }

    // Error 集合
    private JSONArray jsDeleteFailedResultRowList(List<DeleteResult.Error> errorList) {
        JSONArray result = new JSONArray();

        // Each failed deletion keeps its key together with the service's error code and message,
        // giving one {"key","code","message"} row per error.
        for (DeleteResult.Error err : errorList) {
            JSONObject row = new JSONObject();

            row.put("key", err.key);
            row.put("code", err.code);
            row.put("message", err.message);

            result.add(row);
        }

        return result;
    }

    // DeleteMultiObjectResult 模型
    JSONObject jsDeleteMultiObjectResult(DeleteMultiObjectResult _result) {
        // Both lists are read directly from deleteResult, so _result and its deleteResult must be
        // non-null; the output is {"deleteObjects":[...],"deleteFailedObjects":[...]}.
        JSONArray deleteObjects = jsDeleteResultRowList(_result.deleteResult.deletedList);
        JSONArray deleteFailedObjects = jsDeleteFailedResultRowList(_result.deleteResult.errorList);

        JSONObject result = new JSONObject();

        result.put("deleteObjects", deleteObjects);
        result.put("deleteFailedObjects", deleteFailedObjects);

        return result;
    }

    // 存储类型
    private int jsStorageClass(COSStorageClass cosStorageClass) {
        // STANDARD maps to 0, STANDARD_IA to 1 and ARCHIVE to 2; any other class, including null,
        // falls through to -1.
        if (cosStorageClass == COSStorageClass.STANDARD) {
            return 0;
        } else if (cosStorageClass == COSStorageClass.STANDARD_IA) {
            return 1;
        }else if (cosStorageClass == COSStorageClass.ARCHIVE) {
            return 2;
        } else {
            return -1;
        }
    }

    // Owner
    private JSONObject jsOwner(ListBucket.Owner owner) {
        JSONObject result = new JSONObject();

        if (owner == null) return result;

        // The owner id is written under the key "identifier", not "id".
        result.put("identifier", owner.id);

        return result;
    }

    // Contents
    private JSONObject jsContents(ListBucket.Contents contents) {
        JSONObject result = new JSONObject();

        if (contents == null) return result;

        // Converted first, so a null owner still yields "owner": {} in the row.
        JSONObject owner = jsOwner(contents.owner);

        result.put("key", contents.key);
        result.put("lastModified", contents.lastModified);
        result.put("eTag", contents.eTag);
        result.put("size", contents.size);
        result.put("owner", owner);
        // The storage class is stored as the SDK gives it and is not turned into a number by
        // jsStorageClass.
        result.put("storageClass", contents.storageClass);

        return result;
    }

    // Contents 集合
    private JSONArray jsBucketContentsList(List<ListBucket.Contents> contentsList) {
        JSONArray result = new JSONArray();

        // A null or empty list gives [] rather than failing.
        if (contentsList == null || contentsList.size() == 0) return result;

        for (ListBucket.Contents item : contentsList) {
            result.add(jsContents(item));
        }

        return result;
    }

    // CommonPrefixes
    private JSONObject jsCommonPrefixes(ListBucket.CommonPrefixes commonPrefixes) {
        JSONObject result = new JSONObject();

        if (commonPrefixes == null) return result;

        result.put("prefix", commonPrefixes.prefix);

        return result;
    }

    // CommonPrefixes 集合
    private JSONArray jsCommonPrefixesList(List<ListBucket.CommonPrefixes> list) {
        JSONArray result = new JSONArray();

        // A null or empty list gives [], so a listing without folders still has a "commonPrefixes"
        // array.
        if (list == null || list.size() == 0) return result;

        for (ListBucket.CommonPrefixes item : list) {
            result.add(jsCommonPrefixes(item));
        }

        return result;
    }

    // ListBucket 模型
    public JSONObject jsListBucketResult(GetBucketResult _result) {
        JSONObject result = new JSONObject();

        if (_result == null) return result;

        // For a non-null result, listBucket is read without a check, so it must be present.
        ListBucket listBucket = _result.listBucket;

        JSONArray _contents = jsBucketContentsList(listBucket.contentsList);
        JSONArray _commonPrefixes = jsCommonPrefixesList(listBucket.commonPrefixesList);

        // 对应桶名
        result.put("name", listBucket.name);
        // 前缀匹配，用来规定返回的文件前缀地址
        result.put("prefix", listBucket.prefix);
        // 起始标记
        result.put("marker", listBucket.marker);
        // 结束标记
        result.put("nextMarker", listBucket.nextMarker);
        // 单次返回最大的条目数量
        result.put("maxKeys", listBucket.maxKeys);
        // 分隔符
        result.put("delimiter", listBucket.delimiter);
        // 查询结果是否被截断。
        result.put("isTruncated", listBucket.isTruncated);

        // A listing with two objects and one folder, for example, gives a contents array of length
        // 2 and commonPrefixes [{"prefix": ...}].
        result.put("contents", _contents);
        result.put("commonPrefixes", _commonPrefixes);

        return result;
    }

    // HeadObject 模型
    public JSONObject jsHeadObjectResult(HeadObjectResult _result) {
        JSONObject result = new JSONObject();

        if (_result == null) return result;

        result.put("accessUrl", _result.accessUrl);
        result.put("cosObjectType", _result.cosObjectType);
        result.put("cosStorageClass", _result.cosStorageClass);

        // Header names are written into the same object as accessUrl, cosObjectType and
        // cosStorageClass, so a header with one of those names replaces the earlier value.
        Map<String, List<String>> headers = _result.headers;

        // 单值头部直接写入，多值头部写成数组
        for (String key : _result.headers.keySet()) {
            List<String> values = headers.get(key);

            // Headers {"ETag":["abc"], "X":["a","b"]} give "ETag":"abc" and "X":["a","b"]; an
            // empty value list takes the else branch and becomes [].
            if (values.size() == 1) {
                result.put(key, values.get(0));
            } else {
                JSONArray valueList = new JSONArray();

                for (int i = 0; i < values.size(); i ++) {
                    valueList.add(values.get(i));
                }

                result.put(key, valueList);
            }
        }

        return result;
    }
}
