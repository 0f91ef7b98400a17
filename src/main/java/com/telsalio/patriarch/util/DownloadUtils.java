/*
 * Downloads a file with one shared OkHttpClient and writes it to a directory on external storage,
 * reporting progress, success or failure through a listener. download() enqueues the request, and
 * the body is copied in 2048-byte chunks inside OkHttp's callback, which runs on a background
 * thread, so listener methods must not touch views directly. The file name is the last path
 * segment of the URL. The directory is resolved under the external storage root before the file is
 * opened.
 */
package com.telsalio.patriarch.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    private static DownloadUtils downloadUtil;
    private final OkHttpClient okHttpClient;

    /**
     * Creates the single instance on the first call, so every download reuses one client.
     */
    public static DownloadUtils get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtils();
        }
        return downloadUtil;
    }

    private DownloadUtils() {
        okHttpClient = new OkHttpClient();

    }

    /**
     * @param url      下载连接
     * @param saveDir  储存下载文件的目录
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The stream and file opened inside the try block are closed in finally, whether
                // the copy succeeds or throws.
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // 错误状态的响应体不是安装包
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // 储存下载文件的目录
                    String savePath = isExistDir(saveDir);
                    // contentLength is -1 when the server sends no length, which is why progress
                    // is reported only for a positive total.
                    long total = response.body().contentLength();
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: with a total of 4096, the first 2048-byte read makes sum 2048
                        // and progress 50; the second makes it 100.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中（长度未知时不报进度）
                        if (total > 0)
                            listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Any error, including a non-success HTTP status or a write failure, ends in
                    // this single failure callback.
                    listener.onDownloadFailed();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * @param saveDir
     * @return
     * @throws IOException 判断下载目录是否存在
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs returns false when the directory already exists, and the path is returned either
        // way.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * @param url
     * @return 从下载连接中解析出文件名
     */
    private String getNameFromUrl(String url) {
        // Example: a URL ending in /files/app.apk gives app.apk. When there is no slash,
        // lastIndexOf returns -1 and the whole URL is used.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }

}
