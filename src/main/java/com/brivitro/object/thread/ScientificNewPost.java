package com.brivitro.object.thread;

import android.os.Handler;
import android.os.Message;

import com.brivitro.object.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Posts to the appmanager base URL plus path, without adding method, format or a sign. The
 * caller's map is sent as given.
 */
public class ScientificNewPost extends Thread {
    private Handler handler;
    private int flag;
    private String url_path;
    private Map<String, Object> partmers;
    private String path;
    private List<Map.Entry<String, Object>> infoIds;
    private String tag = "ScientificNewPost";
    private boolean isAdd = true;
    private boolean existSkey = true;
    /**
     * run() is called directly, so parameters are gathered and the request is issued on the
     * caller's thread.
     */
    public ScientificNewPost(Handler handler, String path, int flag, Map<String,Object> partmers) {
        this.handler = handler;
        this.flag = flag;
        url_path = com.brivitro.object.Appl.url("http://appmanager.example/api/appmanager/");
        this.partmers = partmers;
        this.path = path;
        this.run();
    }
    public interface RequestResult {
        /**
         * 返回结果成功
         */
        public void onSuccess(String json);
        /**
         * 返回结果失败
         */
        public void onFail();
    }
    @Override
    public void run() {
        setParm();
        doRequestCommond();
    }
    private void doRequestCommond() {
        RequestParams params = new RequestParams();
        for (int i = 0; i < infoIds.size(); i++) {
            params.put(infoIds.get(i).getKey(), infoIds.get(i).getValue());

        }
        LogUtils.e("params", "url_path = " + url_path + " ******* params=" + params.toString()+"--------接口名称"+path);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        // path is appended directly to the base URL with no separator added.
        httpClient.post(url_path + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String strJson = new String(bytes);
                Message message = Message.obtain();
                // An empty body gives obj null. Otherwise line breaks are stripped and the text
                // trimmed.
                if (!"".equals(strJson)) {
                    strJson = strJson.replaceAll("\r", "").replaceAll("\n", "").trim();
                    LogUtils.e("json_root", "method=" + path + strJson);
                    message.obj = strJson;
                } else {
                    message.obj = null;
                }
                message.what = flag;
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                LogUtils.e("fial", path + "方法==>" + "失败");
                Message message = Message.obtain();
                message.what = flag;
                // Failure arrives under the same flag with a fixed errCode 999 text.
                message.obj = "{errCode:999,errMessage:请求失败}";
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Snapshot of the map entries in case-sensitive key order. Later changes to the map are not
     * sent.
     */
    private void setParm() {
        infoIds = new ArrayList<Map.Entry<String, Object>>(partmers.entrySet());
        sortMap(infoIds);
        infoIds = new ArrayList<Map.Entry<String, Object>>(partmers.entrySet());
        sortMap(infoIds);
    }
    public void sortMap(List<Map.Entry<String, Object>> infoIds) {
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                return (o1.getKey().toString().compareTo(o2.getKey()));
            }
        });
    }
    RequestResult do_con;

}
