/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): one page of a bucket's objects and common prefixes. */
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListBucket {
    public String name;
    public String prefix;
    public String marker;
    public String nextMarker;
    public String delimiter;
    public int maxKeys;
    public boolean isTruncated;
    public List<Contents> contentsList = new ArrayList<>();
    public List<CommonPrefixes> commonPrefixesList = new ArrayList<>();

    public static class Owner {
        public String id;
    }

    public static class Contents {
        public String key;
        public String lastModified;
        public String eTag;
        public long size;
        public Owner owner;
        public String storageClass;
    }

    public static class CommonPrefixes {
        public String prefix;
    }
}
