package com.brivitro.object.thread;

import android.os.Handler;
import android.os.Message;

import com.brivitro.object.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Builds a request from the caller's map and posts it to the Api endpoint. Results reach a Handler
 * as a Message whose what is the given flag, or go to a RequestResult callback.
 */
public class PostThread extends Thread {
    private Handler handler;
    private int flag;
    private String url_path;
    private Map<String, Object> partmers;
    private String method;
    private List<Map.Entry<String, Object>> infoIds;
    private String tag = "PostThread";
    private boolean isAdd = true;
    private boolean existSkey = true;
    String str = null;
    /**
     * run() is called directly, so no new thread starts. Parameters are built and the request is
     * issued on the caller's thread before the constructor returns. The caller's map gets "method"
     * and "format" added.
     */
    public PostThread(Handler handler, String method, int flag, Map<String,Object> partmers) {
        this.handler = handler;
        this.flag = flag;
        url_path = com.brivitro.object.Appl.url("http://api.example/Api");
        this.partmers = partmers;
        this.method = method;
        this.run();
    }

    public PostThread(Handler handler, String method, int flag, Map<String,Object> partmers, boolean existA_id,boolean existSkey) {
        this.handler = handler;
        this.flag = flag;
        url_path = com.brivitro.object.Appl.url("http://api.example/Api");
        this.partmers = partmers;
        this.method = method;
        this.isAdd = existA_id;
        this.existSkey = existSkey;
        this.run();
    }
    @Override
    public void run() {
        setParm();
        doRequestCommond();
    }
    public interface RequestResult
    {
        /**
         * 返回结果成功
         */
        public void onSuccess(String json);
        /**
         * 返回结果失败
         */
        public void onFail();
    }

    /**
     * Adds method and format to the caller's map, then snapshots its entries sorted by key.
     * Entries put into the map afterwards are not in infoIds.
     */
    private void setParm(){
        partmers.put("method",method);
        partmers.put("format", "JSON");
        infoIds = new ArrayList<Map.Entry<String, Object>>(partmers.entrySet());
        sortMap(infoIds);
        infoIds = new ArrayList<Map.Entry<String, Object>>(partmers.entrySet());
        sortMap(infoIds);
    }

    /**
     * First 10 digits of the millisecond clock, i.e. whole seconds: 1234567890123 gives
     * "1234567890".
     */
    private String getCurrrentTime(){
        return (System.currentTimeMillis() + "").substring(0, 10);
    }

    /**
     * Sorts in place by key with case-sensitive compareTo, so uppercase keys come first: "Zeta"
     * precedes "alpha".
     */
    public void sortMap(List<Map.Entry<String, Object>> infoIds) {
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                return (o1.getKey().toString().compareTo(o2.getKey()));
            }
        });
    }
    /**
     * Joins URL-encoded key=value pairs with "&". A null value becomes an empty value. If encoding
     * a pair throws, that pair is dropped but the "&" before it stays.
     */
    private String getArgsUrl(List<Map.Entry<String, Object>> infoIds, String method) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < infoIds.size(); i++){
            if(i > 0){
                builder.append("&");
            }
            try {
                builder.append(URLEncoder.encode(infoIds.get(i).getKey(),"utf-8"))
                        .append("=").append(URLEncoder.encode(infoIds.get(i).getValue() == null ? "" : infoIds.get(i).getValue().toString(),"utf-8"));
            } catch (Exception e) {
                LogUtils.e(tag,"参数传递有问题");
            }
        }
        LogUtils.i("sign", builder.toString());
        return builder.toString();
    }
    public RequestParams getParms(){
        RequestParams params = new RequestParams();
        for(int i = 0; i < infoIds.size(); i++){
            params.put(infoIds.get(i).getKey(),infoIds.get(i).getValue());
        }
        return params;
    }

    public String getPath(){
       return url_path;
    }

    private void doRequestCommond(){
        RequestParams params = new RequestParams();
        for(int i = 0; i < infoIds.size(); i++){
            params.put(infoIds.get(i).getKey(), infoIds.get(i).getValue());

        }
        LogUtils.e("params", "url_path = " + url_path + " ***OPOP params=" + params.toString());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        httpClient.post(url_path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset. An empty body yields obj null.
                // Otherwise CR and LF are removed and the text trimmed, so a whitespace-only body
                // arrives as an empty string, not null.
                String strJson = new String(bytes);
                Message message = Message.obtain();
                if (!"".equals(strJson)) {
                    strJson = strJson.replaceAll("\r", "").replaceAll("\n", "").trim();
                    LogUtils.e("json_root", "method=" + method + strJson);
                    message.obj = strJson;
                } else {
                    message.obj = null;
                }
                message.what = flag;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                LogUtils.e("fial", method + "方法==>" + "失败");
                Message message = Message.obtain();
                message.what = flag;
                // Failures reach the handler under the same flag as successes, told apart only by
                // this fixed errCode 999 text.
                message.obj = "{errCode:999,errMessage:请求失败}";
                handler.sendMessage(message);
            }
        });
    }

    private void printParm(String path,RequestParams parm){
    }
    /**
     * Reports through do_con instead of a Handler. An empty body calls neither onSuccess nor
     * onFail.
     */
    void doPostAction() {
        RequestParams req = this.getParms();
        String path = this.getPath();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        printParm(url_path, req);
        httpClient.post(path, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String strJson = new String(bytes);
                if (strJson!=null)
                {
                    LogUtils.e("prise", strJson);
                }
                else
                {
                    LogUtils.e("prise", "null--->失败");
                }
                if (!"".equals(strJson)) {
                    strJson = strJson.replaceAll("\r", "").replaceAll("\n", "").trim();
                    if (do_con != null)
                    {
                        do_con.onSuccess(strJson);
                    }
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (do_con != null)
                {
                    do_con.onFail();
                }

            }
        });

    }
    RequestResult do_con;
    /**
     * Used without a Handler: builds parameters and posts at once, and results go only to reqCon.
     */
    public PostThread(String method, Map<String, Object> pam,RequestResult reqCon)//构造方法无返回值，方法有返回值
    {
        url_path = com.brivitro.object.Appl.url("http://api.example/Api");
        this.partmers=pam;
        this.method=method;
        this.do_con=reqCon;
        this.setParm();
        this.doPostAction();
    }
}
