/*
 * Stand-in for the Tencent COS SDK's service (com.tencent.cos.xml, not served; its storage server can't be had): a folder
 * on this machine is the storage. The folder that the environment variable COS_ROOT names (else cos/ under the app's
 * files dir) holds a folder per region, that one a folder per bucket, and each object is the file at its key in it.
 * Every call runs on a worker thread, is refused while the provider's credentials are out of their span, and answers
 * its listener there: with the result, or with exactly one of the client exception (a local fault) and the service
 * exception (what the storage answers, such as NoSuchKey).
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.common.COSStorageClass;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.AbortMultiUploadRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectRequest;
import com.tencent.cos.xml.model.object.DeleteMultiObjectResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.tag.DeleteResult;
import com.tencent.cos.xml.model.tag.ListBucket;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CosXmlService {
    private final File root;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        String dir = System.getenv("COS_ROOT");
        root = new File(dir != null ? new File(dir) : new File(context.getFilesDir(), "cos"), config.region);
        this.credentialProvider = credentialProvider;
    }

    /** A call's work on the folders. */
    public interface Call {
        CosXmlResult run() throws QCloudClientException, CosXmlServiceException;
    }

    /** Runs a call on a worker thread and answers its listener there. */
    public void async(CosXmlRequest request, CosXmlResultListener listener, Call call) {
        new Thread(() -> {
            CosXmlResult result;
            try {
                if (!credentialProvider.getCredentials().isValid()) {
                    throw new CosXmlServiceException("AccessDenied", "Request has expired");
                }
                result = call.run();
            } catch (CosXmlClientException e) {
                listener.onFail(request, e, null);
                return;
            } catch (QCloudClientException e) {
                listener.onFail(request, new CosXmlClientException(CosXmlClientException.IO_ERROR, e.getMessage()), null);
                return;
            } catch (CosXmlServiceException e) {
                listener.onFail(request, null, e);
                return;
            }
            listener.onSuccess(request, result);
        }).start();
    }

    /** The file of an object, whether or not it is stored. */
    public File file(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    /** The file of a stored object. */
    public File object(String bucket, String key) throws CosXmlServiceException {
        File file = new File(bucket(bucket), key);
        if (!file.isFile()) {
            throw new CosXmlServiceException("NoSuchKey", "The specified key does not exist.");
        }
        return file;
    }

    /** What an upload has stored so far; a bucket's name never starts with a dot. */
    public File part(String uploadId) {
        return new File(new File(root, ".uploads"), uploadId);
    }

    private File bucket(String bucket) throws CosXmlServiceException {
        File dir = new File(root, bucket);
        if (!dir.isDirectory()) {
            throw new CosXmlServiceException("NoSuchBucket", "The specified bucket does not exist.");
        }
        return dir;
    }

    /** The quoted hex MD5 of a file. */
    public static String eTag(File file) throws CosXmlClientException {
        try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), MessageDigest.getInstance("MD5"))) {
            in.transferTo(OutputStream.nullOutputStream());
            return String.format("\"%032x\"", new BigInteger(1, ((DigestInputStream) in).getMessageDigest().digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString());
        }
    }

    /** Aborting an upload drops what it stored; the upload, if it is running, fails at its next slice. */
    public void abortMultiUploadAsync(AbortMultiUploadRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            if (!part(request.uploadId).delete()) {
                throw new CosXmlServiceException("NoSuchUpload", "The specified upload does not exist.");
            }
            return new CosXmlResult();
        });
    }

    /** Deleting a key that is not stored succeeds. */
    public void deleteObjectAsync(DeleteObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            if (!delete(bucket(request.bucket), request.key)) {
                throw new CosXmlClientException(CosXmlClientException.IO_ERROR, "could not delete " + request.key);
            }
            return new CosXmlResult();
        });
    }

    public void deleteMultiObjectAsync(DeleteMultiObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            File dir = bucket(request.bucket);
            DeleteResult deleteResult = new DeleteResult();
            for (String key : request.keys) {
                if (!delete(dir, key)) {
                    DeleteResult.Error error = new DeleteResult.Error();
                    error.key = key;
                    error.code = "InternalError";
                    error.message = "could not delete " + key;
                    deleteResult.errorList.add(error);
                } else if (!request.quiet) {
                    DeleteResult.Deleted deleted = new DeleteResult.Deleted();
                    deleted.key = key;
                    deleteResult.deletedList.add(deleted);
                }
            }
            DeleteMultiObjectResult result = new DeleteMultiObjectResult();
            result.deleteResult = deleteResult;
            return result;
        });
    }

    private static boolean delete(File dir, String key) {
        File file = new File(dir, key);
        return !file.isFile() || file.delete();
    }

    /**
     * Lists the keys that start with the prefix, in order, after the marker; with a delimiter, the keys that hold it
     * after the prefix fold into one common prefix each. Up to maxKeys entries; then isTruncated and nextMarker.
     */
    public void getBucketAsync(GetBucketRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            Path dir = bucket(request.bucket).toPath();
            List<String> keys;
            try (Stream<Path> walk = Files.walk(dir)) {
                keys = walk.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace(File.separatorChar, '/'))
                        .filter(k -> k.startsWith(request.prefix)).sorted().collect(Collectors.toList());
            } catch (IOException e) {
                throw new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString());
            }
            ListBucket list = new ListBucket();
            list.name = request.bucket;
            list.prefix = request.prefix;
            list.marker = request.marker;
            list.delimiter = request.delimiter;
            list.maxKeys = (int) request.maxKeys;
            String last = null;
            int count = 0;
            for (String key : keys) {
                int cut = request.delimiter.isEmpty() ? -1 : key.indexOf(request.delimiter, request.prefix.length());
                String entry = cut < 0 ? key : key.substring(0, cut + request.delimiter.length());
                if (entry.compareTo(request.marker) <= 0 || entry.equals(last)) {
                    continue;
                }
                if (count++ == list.maxKeys) {
                    list.isTruncated = true;
                    list.nextMarker = last;
                    break;
                }
                last = entry;
                if (cut >= 0) {
                    ListBucket.CommonPrefixes prefix = new ListBucket.CommonPrefixes();
                    prefix.prefix = encode(request, entry);
                    list.commonPrefixesList.add(prefix);
                } else {
                    File file = dir.resolve(key).toFile();
                    ListBucket.Contents contents = new ListBucket.Contents();
                    contents.key = encode(request, key);
                    contents.lastModified = Instant.ofEpochMilli(file.lastModified()).toString();
                    contents.eTag = eTag(file);
                    contents.size = file.length();
                    contents.storageClass = COSStorageClass.STANDARD.name();
                    list.contentsList.add(contents);
                }
            }
            GetBucketResult result = new GetBucketResult();
            result.listBucket = list;
            return result;
        });
    }

    /**
     * Only keys and common prefixes are encoded in this stub; with url encoding COS also encodes
     * the prefix, delimiter, marker and nextMarker it lists.
     */
    private static String encode(GetBucketRequest request, String key) {
        return "url".equals(request.encodingType) ? URLEncoder.encode(key, StandardCharsets.UTF_8) : key;
    }

    public void headObjectAsync(HeadObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            File file = object(request.bucket, request.key);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            HeadObjectResult result = new HeadObjectResult();
            // This is the file's file: URI, where COS gives the object's https URL.
            result.accessUrl = file.toURI().toString();
            result.headers = new LinkedHashMap<>();
            result.headers.put("Content-Length", List.of(String.valueOf(file.length())));
            result.headers.put("Content-Type", List.of(type != null ? type : "application/octet-stream"));
            result.headers.put("ETag", List.of(eTag(file)));
            result.headers.put("Last-Modified", List.of(DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC))));
            result.cosObjectType = "normal";
            result.cosStorageClass = COSStorageClass.STANDARD.name();
            return result;
        });
    }
}
