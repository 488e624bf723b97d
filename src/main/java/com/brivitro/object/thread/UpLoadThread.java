/*
 * Builds a signed set of request fields and uploads one file to a remote API. The result goes to
 * the caller's Handler with what set to flag. Each constructor picks the endpoint and method name
 * and seeds partmers with the auth id. run() adds the common fields and signs them, may write a
 * compressed copy of an image into PHOTO_DIR, then posts to m_handler, which calls uploadFile to
 * send infoIds plus the file as a multipart POST. infoIds is filled only in run(), so uploadFile
 * relies on run() having gone first.
 */
package com.brivitro.object.thread;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.brivitro.object.Appl;
import com.brivitro.object.utils.BitmapUtils;
import com.brivitro.object.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UpLoadThread extends Thread {

    private String tag = "UpLoadThread";
    private String method;
    private String file_path;
    private String url_path;
    private String key;
    private String type;

    private Handler handler;
    private UpLoadControlle upLoadControlle = null;
    /**
     * Request fields. In the constructors that take a map, this is the caller's own map object, so
     * run() also writes method, format, ts, sign and possibly skey into that map.
     */
    private Map<String, Object> partmers;
    /**
     * Built twice in run(): once sorted for signing, then rebuilt after sign is added. The
     * uploaded list therefore includes sign and follows the HashMap's iteration order, not key
     * order.
     */
    private List<Map.Entry<String, Object>> infoIds;
    private String sign;
    private int flag;

    /**
     * Compressed image copies go under <external storage>/object/photo; run() creates both
     * directory levels before writing.
     */
    private final static File PHOTO = new File(Environment.getExternalStorageDirectory() + "/object");
    private final static File PHOTO_DIR = new File(PHOTO + "/" + "photo" + "/");

    public UpLoadThread(Handler handler, int flag, String file_path, String key, UpLoadControlle upLoadControlle) {
        this.handler = handler;
        this.file_path = file_path;
        this.flag = flag;
        this.key = key;
        this.upLoadControlle = upLoadControlle;
        url_path = Appl.url("http://upload.example/Api");
        // A fresh map, so this constructor changes no caller map.
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        this.partmers = partmers;
        Appl.getAppIns().getImageLoad();
        method = "ResourceFile.uploadTmp";
    }

    public UpLoadThread(Handler handler, int flag, String file_path, String key, UpLoadControlle upLoadControlle, Map<String, Object> partmers) {
        this.handler = handler;
        this.file_path = file_path;
        this.flag = flag;
        this.key = key;
        this.upLoadControlle = upLoadControlle;
        url_path = Appl.url("http://upload.example/Api");
        // The map passed in must be non-null and modifiable, because the auth id is written
        // straight into it.
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        this.partmers = partmers;
        Appl.getAppIns().getImageLoad();
        method = "SupervisorFile.uploadsFile";
    }

    public UpLoadThread(Handler handler, int flag, String file_path, String key, UpLoadControlle upLoadControlle, Map<String, Object> partmers, String type) {
        this.handler = handler;
        this.file_path = file_path;
        this.flag = flag;
        this.key = key;
        this.type = type;
        this.upLoadControlle = upLoadControlle;
        url_path = Appl.url("http://203.0.113.10/Api");
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        this.partmers = partmers;
        Appl.getAppIns().getImageLoad();
        method = "TruthHead.insert";
    }

    @Override
    public void run() {
        partmers.put("method", method);
        partmers.put("format", "JSON");
        // Ten-digit seconds timestamp; it is part of the signed string, so it must be set before
        // sorting.
        partmers.put("ts", getCurrrentTime());
        String skey = Appl.getAppIns().getSkey();
        // skey is added only when non-empty, so it takes part in the signature only then.
        if (skey != null && !"".equals(skey)) {
            partmers.put("skey", skey);
        }
        infoIds = new ArrayList<>(partmers.entrySet());
        // Sorting by key gives the joined string a fixed order, which the signature depends on.
        sortMap(infoIds);
        LogUtils.v("加密前", infoIds.toString());
        String str = getArgsUrl(infoIds, method);
        LogUtils.v("sign=before", str);
        // MD5 of the joined string, computed before sign itself is in the map, so sign is never
        // part of its own input.
        sign = com.brivitro.object.utils.CipherUtil.MD5(str);
        partmers.put("sign", sign);
        LogUtils.v("加密后", sign);
        // Rebuilt so that sign is among the fields uploaded by uploadFile.
        infoIds = new ArrayList<>(partmers.entrySet());
        if (!PHOTO.exists()) {
            PHOTO.mkdirs();
        }
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        LogUtils.e("file_path", file_path);
        File file = new File(file_path);
        LogUtils.e("file_path", file_path);
        Bitmap tempBit;
        long start = System.currentTimeMillis();
        String pathfile = file.getAbsolutePath();
        // A plain substring test: any path containing these letters anywhere, even in a directory
        // name, skips compression.
        if (!pathfile.contains("mp4") && !pathfile.contains("wmv") && !pathfile.contains("avi") && !pathfile.contains("3gp")) {
            tempBit = BitmapUtils.getSmallBitmap(pathfile);
            // The name keeps its leading slash, e.g. "/sdcard/DCIM/a.jpg" gives "/a.jpg", so
            // appending it to PHOTO_DIR's path forms a full file path.
            String filename = pathfile.substring(pathfile.lastIndexOf("/"));
            saveBitmapFile(tempBit, PHOTO_DIR.getAbsolutePath() + filename);
        }
        long end = System.currentTimeMillis();
        System.out.println("压缩用时==" + (end - start));
        // The upload is handed to m_handler, so uploadFile runs on the thread whose Looper
        // m_handler is bound to, not on this worker thread. The file sent is file_path itself, not
        // the copy in PHOTO_DIR.
        Message msg = m_handler.obtainMessage();
        msg.arg1 = 0;
        m_handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs a Looper.
     */
    final Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                try {
                    LogUtils.e("UpLoadThread=file_path", file_path);
                    // Any exception here is only logged; the caller's handler gets no message.
                    uploadFile(file_path, url_path, key);
                } catch (Exception e) {
                    LogUtils.e("UpLoadThread=image", "image upload fial");
                }
            }
        }
    };

    /**
     * 获取当前时间戳
     *
     * @return
     */
    private String getCurrrentTime() {
        // Keeps the first ten digits of the millisecond clock, i.e. whole seconds: 1700000000123
        // becomes "1700000000".
        return ("" + System.currentTimeMillis()).substring(0, 10);
    }

    /**
     * 对所有传入参数按照字段名的 ASCII 码从小到大排序（字典序）
     *
     * @param infoIds
     */
    public void sortMap(List<Map.Entry<String, Object>> infoIds) {
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            //正序
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                // String.compareTo orders by UTF-16 code units, e.g. args[a_id] < format < method
                // < skey < ts.
                return (o1.getKey()).toString().compareTo(o2.getKey());
            }
        });
    }

    /**
     * 组合参数
     *
     * @param method
     * @return
     */
    private String getArgsUrl(List<Map.Entry<String, Object>> infoIds, String method) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            if (i > 0) {
                builder.append("&");
            }
            try {
                // Both key and value are UTF-8 URL-encoded, and a null value becomes an empty
                // string. For example, args[a_id] becomes "args%5Ba_id%5D=...".
                builder.append(
                        URLEncoder.encode(infoIds.get(i).getKey(), "utf-8"))
                        .append("=")
                        .append(URLEncoder.encode(infoIds.get(i)
                                .getValue() == null ? "" : infoIds.get(i).getValue().toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(tag, "参数传递有问题");
            }
        }
        LogUtils.i("sign", builder.toString());
        return builder.toString();
    }

    /**
     * 上传文件
     */
    public void uploadFile(String file_path, String url, String key) throws Exception {
        File file = new File(file_path);
        // A missing or zero-length file is only logged; no message reaches the caller's handler.
        if (file.exists() && file.length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            for (int i = 0; i < infoIds.size(); i++) {
                params.put(infoIds.get(i).getKey(), infoIds.get(i).getValue());
            }
            // The file is sent under the form field named by key, next to the signed fields.
            params.put(key, file);
            LogUtils.e("UpLoadThread=file", url_path + "*****" + params.toString());
            client.post(url_path, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] json) {
                    String strJson = new String(json);
                    Message message = Message.obtain();
                    // An empty body still sends a message with what=flag, but with obj null and
                    // without calling upLoadControlle.onSuccess().
                    if (!"".equals(strJson)) {
                        // Line breaks are stripped so the caller receives the JSON on a single
                        // line.
                        strJson = strJson.replaceAll("\r", "").replaceAll("\n", "").trim();
                        LogUtils.i("upload==>", strJson);
                        message.obj = strJson;
                        if (upLoadControlle != null) {
                            upLoadControlle.onSuccess();
                        }
                    } else {
                        message.obj = null;
                    }
                    message.what = flag;
                    handler.sendMessage(message);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Truncated percentage: 2560 of 10240 bytes gives 25, which is reported
                    // because it is a multiple of 5. The next chunk may again give 25, so a
                    // percentage can be reported more than once.
                    int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    if (count % 5 == 0 && upLoadControlle != null) {
                        upLoadControlle.onProgress(count);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                    LogUtils.e("fial", method + "<-->失败");
                    Message message = Message.obtain();
                    message.what = flag;
                    // Failure uses the same what=flag as success, with a fixed error string in
                    // obj, so the caller tells them apart by content.
                    message.obj = "{errCode:888,errMessage:失败}";
                    handler.sendMessage(message);
                    if (upLoadControlle != null) {
                        upLoadControlle.onFailure();
                    }
                }
            });
        } else {
            LogUtils.e("", "文件不存在");
        }
    }

    /**
     * 保存bitmap到指定路径
     */
    public void saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 100; IO errors are only printed, and the upload goes ahead either
            // way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
