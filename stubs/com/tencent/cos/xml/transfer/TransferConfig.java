/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the transfer settings; a slice is 1 MiB unless set. */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    final long sliceSize;

    private TransferConfig(long sliceSize) {
        this.sliceSize = sliceSize;
    }

    public static class Builder {
        private long sliceSize = 1024 * 1024;

        public Builder setSliceSizeForUpload(long sliceSize) {
            this.sliceSize = sliceSize;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(sliceSize);
        }
    }
}
