/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an element of a message. The server's copy of a file that
 * was sent is the file it was sent from, so a download copies that file to the path asked for.
 */
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class V2TIMElem {
    V2TIMElem nextElem;

    public V2TIMElem getNextElem() {
        return nextElem;
    }

    static void download(String from, String path, V2TIMDownloadCallback callback) {
        V2TIMManager.post(() -> {
            try {
                File source = new File(from);
                File target = new File(path);
                target.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                V2ProgressInfo progress = new V2ProgressInfo();
                progress.currentSize = progress.totalSize = target.length();
                callback.onProgress(progress);
                callback.onSuccess();
            } catch (IOException | RuntimeException e) {
                callback.onError(V2TIMManager.ERR_NOT_FOUND, "download failed: " + e);
            }
        });
    }

    public static class V2ProgressInfo {
        long currentSize;
        long totalSize;

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
