/* Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the keys a multi-delete deleted, and those it failed on. */
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class DeleteResult {
    public List<Deleted> deletedList = new ArrayList<>();
    public List<Error> errorList = new ArrayList<>();

    public static class Deleted {
        public String key;
    }

    public static class Error {
        public String key;
        public String code;
        public String message;
    }
}
