// Stand-in for the room SDK's document list (courseware): documents, their change observable, upload with translation, delete.
package com.baijiayun.livecore.viewmodels.impl;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPUploadDocModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The room's documents. {@link #setDocList}, {@link #addDocument}, {@link #deleteDocument} and a finished
 * upload each emit the whole new list on {@link #getObservableOfDocListChanged()} (on the thread making the
 * change).
 * <p>
 * Upload of a document ({@link #uploadDocument}) really runs, step by step:
 * <ol>
 * <li>upload: a new thread "doc-upload" reads the file, calling {@code onUploadProgress} as it goes; a
 * missing, unreadable or empty file ends here with {@code onUploadFailure(HttpException)}, called on that
 * thread, which has no Looper;</li>
 * <li>translation, on the main thread, one step every 300 ms: {@code onTranslateProgress} with progress 0, then 50;</li>
 * <li>then the file content is checked against its type (ppt/doc: OLE2, pptx/docx: zip, pdf, png, jpg, webp,
 * bmp signatures): on a mismatch {@code onTranslateFailure}; else progress 100, the document (bindSource 0,
 * docId from 10001 upward) joins the list, the change is emitted and {@code onUploadSuccess} is called.</li>
 * </ol>
 * A Robolectric test waits until {@link #getUploadState} leaves {@link #UPLOAD_STATE_UPLOADING}, then idles
 * the main looper for the translate steps.
 */
public class LPDocListViewModel {
    public static final int UPLOAD_STATE_NONE = 0;
    public static final int UPLOAD_STATE_UPLOADING = 1;
    public static final int UPLOAD_STATE_FAILED = -1;

    private static final AtomicInteger NEXT_DOC_ID = new AtomicInteger(10001);

    private final List<DocModel> docList = new ArrayList<>();
    private final PublishSubject<List<DocModel>> docListChanged = PublishSubject.create();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long TRANSLATE_STEP_MILLIS = 300;
    private DocModel openedDocument;

    public static class DocModel {
        public String docId;
        public String name;
        /**
         * File type with its dot, e.g. ".pptx", ".png".
         */
        public String ext;
        public String url;
        /**
         * 0: uploaded in class ("my files"); otherwise bound to the course.
         */
        public int bindSource;
        /**
         * Image size in px; 0 when unknown or not an image.
         */
        public float width;
        public float height;

        public DocModel() {
        }

        public DocModel(String docId, String name, String ext, String url, int bindSource) {
            this.docId = docId;
            this.name = name;
            this.ext = ext;
            this.url = url;
            this.bindSource = bindSource;
        }
    }

    /**
     * Callbacks of one document upload; the thread of each is given.
     */
    public interface OnUploadListener {
        /** Upload thread; 0..100. */
        void onUploadProgress(String path, int percent);

        /** Upload thread (no Looper); the upload is over. */
        void onUploadFailure(String path, HttpException e);

        /** Main thread; progress 0 means translation has started. */
        void onTranslateProgress(String path, LPDocTranslateProgressModel progress);

        /** Main thread; the upload is over. */
        void onTranslateFailure(String path, LPDocTranslateProgressModel progress);

        /** Main thread; the document is already in the list. */
        void onUploadSuccess(String path, DocModel doc);
    }

    public synchronized List<DocModel> getDocList() {
        return new ArrayList<>(docList);
    }

    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return docListChanged;
    }

    public void setDocList(List<DocModel> docs) {
        List<DocModel> copy;
        synchronized (this) {
            docList.clear();
            docList.addAll(docs);
            copy = new ArrayList<>(docList);
        }
        docListChanged.onNext(copy);
    }

    public void addDocument(DocModel doc) {
        List<DocModel> copy;
        synchronized (this) {
            docList.add(doc);
            copy = new ArrayList<>(docList);
        }
        docListChanged.onNext(copy);
    }

    /**
     * Removes every document with this docId, and forgets a failed upload of this file path. A running
     * upload of the path goes on: the courseware window asks to delete the failed upload by path and
     * re-uploads the same path at once, so the delete (after a confirmation) must not stop the new one.
     * Emits the list only if a document left it.
     */
    public void deleteDocument(String docIdOrPath) {
        Upload upload = docIdOrPath == null ? null : uploads.get(docIdOrPath);
        if (upload != null && upload.state < 0) {
            uploads.remove(docIdOrPath, upload);
        }
        List<DocModel> copy = null;
        synchronized (this) {
            boolean removed = false;
            for (Iterator<DocModel> it = docList.iterator(); it.hasNext(); ) {
                if (it.next().docId.equals(docIdOrPath)) {
                    it.remove();
                    removed = true;
                }
            }
            if (removed) {
                copy = new ArrayList<>(docList);
            }
        }
        if (copy != null) {
            docListChanged.onNext(copy);
        }
    }

    /**
     * Opens a document on the whiteboard (kept for {@link #getOpenedDocument()}).
     */
    public void openDocument(DocModel doc) {
        openedDocument = doc;
    }

    public DocModel getOpenedDocument() {
        return openedDocument;
    }

    /**
     * For the latest upload of this path: UPLOADING while the file is read, FAILED once the upload or its
     * translation failed, else NONE (also if never uploaded or deleted).
     */
    public int getUploadState(String path) {
        Upload upload = uploads.get(path);
        return upload == null ? UPLOAD_STATE_NONE : upload.state;
    }

    /**
     * Uploads a document as described in the class comment. A new upload of the same path replaces an
     * earlier one still running.
     */
    public void uploadDocument(String path, boolean isAnim, OnUploadListener listener) {
        Upload upload = new Upload(path, isAnim, listener);
        Upload old = uploads.put(path, upload);
        if (old != null) {
            old.cancelled = true;
        }
        Thread thread = new Thread(upload::run, "doc-upload");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Uploads an image for the whiteboard: on an io thread, checks the file and reads its size. Errors are
     * HttpException (missing, unreadable or empty file, or not an image).
     */
    public Observable<LPUploadDocModel> uploadImage(String path) {
        return Observable.fromCallable(() -> {
            File file = checkFile(path);
            int[] size = imageSize(file);
            if (size[0] <= 0 || size[1] <= 0) {
                throw new HttpException("图片格式不支持");
            }
            LPUploadDocModel model = new LPUploadDocModel();
            model.width = size[0];
            model.height = size[1];
            model.url = Uri.fromFile(file).toString();
            return model;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Drops every pending upload and translation step (the room was left).
     */
    public void destroy() {
        for (Upload upload : uploads.values()) {
            upload.cancelled = true;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static File checkFile(String path) throws HttpException {
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            throw new HttpException("文件不存在");
        }
        if (!file.canRead()) {
            throw new HttpException("文件无法读取");
        }
        if (file.length() == 0) {
            throw new HttpException("文件为空");
        }
        return file;
    }

    /**
     * Width and height of an image file, or -1s if it cannot be decoded.
     */
    private static int[] imageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return new int[]{-1, -1};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Whether the first bytes of the file fit its type.
     */
    private static boolean contentMatches(String ext, boolean isAnim, byte[] h) {
        boolean ole2 = h.length >= 4 && (h[0] & 0xff) == 0xD0 && (h[1] & 0xff) == 0xCF && (h[2] & 0xff) == 0x11 && (h[3] & 0xff) == 0xE0;
        boolean zip = h.length >= 4 && h[0] == 'P' && h[1] == 'K' && h[2] == 3 && h[3] == 4;
        if (isAnim && !ext.startsWith("ppt")) {
            return false;
        }
        switch (ext) {
            case "ppt":
            case "doc":
                return ole2;
            case "pptx":
            case "docx":
                return zip;
            case "pdf":
                return h.length >= 4 && h[0] == '%' && h[1] == 'P' && h[2] == 'D' && h[3] == 'F';
            case "png":
                return h.length >= 4 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G';
            case "jpg":
            case "jpeg":
                return h.length >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF;
            case "webp":
                return h.length >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                        && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P';
            case "bmp":
                return h.length >= 2 && h[0] == 'B' && h[1] == 'M';
            default:
                return false;
        }
    }

    private class Upload {
        final String path;
        final boolean isAnim;
        final OnUploadListener listener;
        volatile boolean cancelled;
        volatile int state = UPLOAD_STATE_UPLOADING;
        String docId;
        String name;

        Upload(String path, boolean isAnim, OnUploadListener listener) {
            this.path = path;
            this.isAnim = isAnim;
            this.listener = listener;
        }

        /**
         * Upload thread.
         */
        void run() {
            byte[] header = new byte[12];
            int headerLength = 0;
            File file;
            try {
                file = checkFile(path);
                long total = file.length();
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (headerLength < header.length) {
                            int copy = Math.min(n, header.length - headerLength);
                            System.arraycopy(buffer, 0, header, headerLength, copy);
                            headerLength += copy;
                        }
                        done += n;
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent && !cancelled) {
                            lastPercent = percent;
                            listener.onUploadProgress(path, percent);
                        }
                    }
                } catch (IOException e) {
                    throw new HttpException("文件读取失败");
                }
            } catch (HttpException e) {
                if (!cancelled) {
                    state = UPLOAD_STATE_FAILED;
                    listener.onUploadFailure(path, e);
                }
                return;
            }
            if (cancelled) {
                return;
            }
            byte[] head = new byte[headerLength];
            System.arraycopy(header, 0, head, 0, headerLength);
            docId = String.valueOf(NEXT_DOC_ID.getAndIncrement());
            name = file.getName();
            state = UPLOAD_STATE_NONE;
            long step = TRANSLATE_STEP_MILLIS;
            mainHandler.post(() -> translate(0));
            mainHandler.postDelayed(() -> translate(50), step);
            mainHandler.postDelayed(() -> finish(file, head), 2 * step);
        }

        /**
         * Main thread.
         */
        void translate(int progress) {
            if (!cancelled) {
                listener.onTranslateProgress(path, new LPDocTranslateProgressModel(progress, null));
            }
        }

        /**
         * Main thread.
         */
        void finish(File file, byte[] head) {
            if (cancelled) {
                return;
            }
            String ext = extension(path);
            if (!contentMatches(ext, isAnim, head)) {
                state = UPLOAD_STATE_FAILED;
                listener.onTranslateFailure(path, new LPDocTranslateProgressModel(50, "文件转码失败，文件内容与格式不符"));
                return;
            }
            listener.onTranslateProgress(path, new LPDocTranslateProgressModel(100, null));
            DocModel doc = new DocModel(docId, name, "." + ext, Uri.fromFile(file).toString(), 0);
            if (ext.equals("png") || ext.startsWith("jp") || ext.equals("webp") || ext.equals("bmp")) {
                int[] size = imageSize(file);
                doc.width = Math.max(size[0], 0);
                doc.height = Math.max(size[1], 0);
            }
            addDocument(doc);
            listener.onUploadSuccess(path, doc);
        }
    }
}
