/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): makes the upload and download tasks of a service. */
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

import java.io.File;

public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** uploadId: an upload that stopped part way, which goes on from what it stored; null starts a new one. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, config.sliceSize, bucket, cosPath, new File(srcPath), uploadId);
    }

    /** A download moves the object in slices of the configured size too. */
    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePathDir, String savedFileName) {
        return new COSXMLDownloadTask(service, config.sliceSize, bucket, cosPath, new File(savePathDir, savedFileName));
    }
}
