/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): an upload into the folder storage. It stores the
 * slices under its upload id, and puts the whole file in place at the end; aborting the upload id stops it.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class COSXMLUploadTask extends COSXMLTask {
    private final String bucket;
    private final String cosPath;
    private final File src;
    private final String uploadId;

    COSXMLUploadTask(CosXmlService service, long sliceSize, String bucket, String cosPath, File src, String uploadId) {
        super(service, sliceSize);
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.src = src;
        this.uploadId = uploadId != null ? uploadId : UUID.randomUUID().toString();
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    protected CosXmlResult run() throws CosXmlClientException, CosXmlServiceException {
        File part = service.part(uploadId);
        File file = service.file(bucket, cosPath);
        try (InputStream in = new FileInputStream(src)) {
            part.getParentFile().mkdirs();
            part.createNewFile();
            boolean whole = copy(in, src.length(), part, part.length());
            file.getParentFile().mkdirs();
            if (!whole || !part.renameTo(file)) {
                throw new CosXmlServiceException("NoSuchUpload", "The specified upload does not exist.");
            }
        } catch (IOException e) {
            throw new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString());
        }
        COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
        // As in the download, accessUrl is a file: URI of the stored file rather than the object's
        // web address the SDK gives.
        result.accessUrl = file.toURI().toString();
        result.eTag = CosXmlService.eTag(file);
        return result;
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }
}
