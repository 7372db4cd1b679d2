/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a transfer between a local file and the folder
 * storage, in slices, on a worker thread. It starts once its result listener is set, which its callers do right after
 * the progress listener (the SDK starts at once, and the network gives the caller that time).
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class COSXMLTask {
    protected final CosXmlService service;
    private final long sliceSize;
    private volatile CosXmlProgressListener progressListener;

    COSXMLTask(CosXmlService service, long sliceSize) {
        this.service = service;
        this.sliceSize = sliceSize;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        service.async(null, listener, this::run);
    }

    protected abstract CosXmlResult run() throws QCloudClientException, CosXmlServiceException;

    /** Appends in, from byte from of total on, to dst, a slice at a time, telling the progress after each; false when dst went meanwhile. */
    protected boolean copy(InputStream in, long total, File dst, long from) throws IOException {
        in.skipNBytes(from);
        byte[] slice = new byte[(int) Math.max(1, Math.min(sliceSize, total - from))];
        for (long done = from, n; (n = in.readNBytes(slice, 0, slice.length)) > 0; ) {
            if (!dst.exists()) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(dst, true)) {
                out.write(slice, 0, (int) n);
            }
            done += n;
            if (progressListener != null) {
                progressListener.onProgress(done, total);
            }
        }
        return true;
    }
}
