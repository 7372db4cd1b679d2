/*
 * Stand-in for SVGAPlayer's parser (com.opensource.svgaplayer, a renderer library that is not served). It reads a
 * movie's size, fps and frame count: SVGA 1.x is a zip holding movie.spec (JSON) or movie.binary, 2.x is zlib-deflated
 * protobuf (MovieEntity: params = 2 {viewBoxWidth = 1, viewBoxHeight = 2, fps = 3, frames = 4}). It parses on a worker
 * thread and answers on the main thread; what it can't read, or a parse before init, answers onError.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Each decode starts its own thread, keeps only the view box, fps and frame count, and posts a
 * single answer to the main looper. Nothing is cached between calls, while the library caches the
 * movies it decodes.
 */
public class SVGAParser {
    public static final Companion Companion = new Companion();
    private static final SVGAParser shared = new SVGAParser();
    private volatile Context context;

    public static final class Companion {
        public SVGAParser shareParser() {
            return shared;
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface PlayCallback {
        void onPlay(List<File> file);
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * cacheKey, playCallback and alias are ignored here, so a second decode under the same
     * cacheKey parses the stream again and playCallback is never called; the library uses cacheKey
     * to cache the decoded movie.
     */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream, PlayCallback playCallback, String alias) {
        new Thread(() -> {
            SVGAVideoEntity entity = null;
            try {
                entity = parse(inputStream.readAllBytes());
            } catch (Exception ignored) {
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            answer(callback, entity);
        }).start();
    }

    public void decodeFromURL(URL url, ParseCompletion callback, PlayCallback playCallback) {
        new Thread(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream in = url.openStream()) {
                entity = parse(in.readAllBytes());
            } catch (Exception ignored) {
            }
            answer(callback, entity);
        }).start();
    }

    /**
     * A null callback throws on the main thread here, while the library accepts a null
     * ParseCompletion.
     */
    private void answer(ParseCompletion callback, SVGAVideoEntity entity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (entity != null) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }

    private SVGAVideoEntity parse(byte[] bytes) throws Exception {
        if (context == null) {
            throw new IllegalStateException("SVGAParser used before init");
        }
        if (bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().equals("movie.spec")) {
                        JSONObject movie = new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("movie");
                        JSONObject viewBox = movie.getJSONObject("viewBox");
                        return entity(viewBox.getDouble("width"), viewBox.getDouble("height"), movie.getInt("fps"), movie.getInt("frames"));
                    }
                    if (e.getName().equals("movie.binary")) {
                        return fromProto(zip.readAllBytes());
                    }
                }
            }
            throw new IOException("no movie in the zip");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated");
            }
            out.write(buf, 0, n);
        }
        return fromProto(out.toByteArray());
    }

    /** MovieEntity: reads field 2 (MovieParams), skips the rest. */
    private static SVGAVideoEntity fromProto(byte[] movie) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(movie).order(ByteOrder.LITTLE_ENDIAN);
        while (in.hasRemaining()) {
            long tag = varint(in);
            if (tag >>> 3 == 2 && (tag & 7) == 2) {
                int length = (int) varint(in);
                ByteBuffer p = in.slice().order(ByteOrder.LITTLE_ENDIAN);
                p.limit(length);
                double width = 0, height = 0;
                int fps = 0, frames = 0;
                while (p.hasRemaining()) {
                    long t = varint(p);
                    int field = (int) (t >>> 3);
                    if ((t & 7) == 5 && field <= 2) {
                        float f = p.getFloat();
                        if (field == 1) width = f; else height = f;
                    } else if ((t & 7) == 0 && (field == 3 || field == 4)) {
                        int v = (int) varint(p);
                        if (field == 3) fps = v; else frames = v;
                    } else {
                        skip(p, t);
                    }
                }
                return entity(width, height, fps, frames);
            }
            skip(in, tag);
        }
        throw new IOException("no movie params");
    }

    private static SVGAVideoEntity entity(double width, double height, int fps, int frames) throws IOException {
        if (fps <= 0 || frames <= 0) {
            throw new IOException("no frames");
        }
        return new SVGAVideoEntity(width, height, fps, frames);
    }

    private static long varint(ByteBuffer in) throws IOException {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.get();
            v |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return v;
            }
        }
        throw new IOException("bad varint");
    }

    private static void skip(ByteBuffer in, long tag) throws IOException {
        switch ((int) (tag & 7)) {
            case 0: varint(in); break;
            case 1: in.position(in.position() + 8); break;
            case 2:
                int length = (int) varint(in);
                in.position(in.position() + length);
                break;
            case 5: in.position(in.position() + 4); break;
            default: throw new IOException("bad wire type");
        }
    }
}
