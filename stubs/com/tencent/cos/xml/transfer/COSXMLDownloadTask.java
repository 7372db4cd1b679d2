/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a download of an object of the folder storage into a local file. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class COSXMLDownloadTask extends COSXMLTask {
    private final String bucket;
    private final String cosPath;
    private final File dst;

    COSXMLDownloadTask(CosXmlService service, long sliceSize, String bucket, String cosPath, File dst) {
        super(service, sliceSize);
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.dst = dst;
    }

    @Override
    protected CosXmlResult run() throws CosXmlClientException, CosXmlServiceException {
        File object = service.object(bucket, cosPath);
        try (InputStream in = new FileInputStream(object)) {
            dst.getParentFile().mkdirs();
            new FileOutputStream(dst).close();
            if (!copy(in, object.length(), dst, 0)) {
                throw new IOException(dst + " went away");
            }
        } catch (IOException e) {
            throw new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString());
        }
        CosXmlResult result = new CosXmlResult();
        // accessUrl here is a file: URI of the stored object, where the SDK gives the object's web
        // address.
        result.accessUrl = object.toURI().toString();
        return result;
    }
}
