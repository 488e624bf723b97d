package com.brivitro.object.thread;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.brivitro.object.Appl;
import com.brivitro.object.utils.CipherUtil;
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
 * Like PostThread, but adds fixed client fields, optional account fields and an MD5 sign computed
 * over the sorted parameters.
 */
public class RequestThread extends Thread {
    private Handler handler;
    private int flag;
    private String url_path;
    private Map<String, Object> partmers;
    private String method;
    private List<Map.Entry<String, Object>> infoIds;
    private String tag = "PostThread";
    private boolean isAdd = true;
    private boolean existSkey = true;
    private ProgressBar progressBar;
    /**
     * run() is invoked directly, so setup and dispatch happen on the caller's thread. The caller's
     * map is filled with method, format, ts, client, optional a_id and skey, and sign.
     */
    public RequestThread(Handler handler, String method, int flag, Map<String,Object> partmers) {
        this.handler = handler;
        this.flag = flag;
        url_path = Appl.url("http://api.example/Api");
        this.partmers = partmers;
        this.method = method;
        this.run();
    }
    // 直播调用
    public RequestThread(Handler handler, String method, int flag, Map<String,Object> partmers,String live) {
        this.handler = handler;
        this.flag = flag;
        url_path = Appl.url("http://203.0.113.10/Api");
        this.partmers = partmers;
        this.method = method;
        this.run();
    }

    public RequestThread(Handler handler, String method, int flag, Map<String,Object> partmers, boolean existA_id, boolean existSkey) {
        this.handler = handler;
        this.flag = flag;
        url_path = Appl.url("http://api.example/Api");
        this.partmers = partmers;
        this.method = method;
        this.isAdd = existA_id;
        this.existSkey = existSkey;
        this.run();
    }
    /**
     * setProgress(60) runs after run() has issued the request, and the success callback moves it
     * to 80. A null bar is allowed.
     */
    public RequestThread(ProgressBar progressBar,Handler handler, String method, int flag, Map<String,Object> partmers) {
        this.handler = handler;
        this.flag = flag;
        this.progressBar=progressBar;
        url_path = Appl.url("http://api.example/Api");
        this.partmers = partmers;
        this.method = method;
        this.run();
        if (progressBar !=null){
            progressBar.setProgress(60);
        }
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
     * Order matters: every field must be in the map before the sign is computed. Sign is added
     * only afterwards, so it is not part of its own input. a_id and skey are added only when a
     * non-empty skey exists, and isAdd and existSkey can each suppress one of them.
     */
    private void setParm() {
        partmers.put("method", method);
        partmers.put("format", "JSON");
        partmers.put("ts","1000254862");
        partmers.put("args[hl_client]","3");
        String skey= Appl.getAppIns().getSkey();
        if (skey != null && !"".equals(skey)) {
            if (isAdd && !TextUtils.isEmpty(Appl.getAppIns().getAuth_id())) {
                partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
            }
            if (existSkey && !TextUtils.isEmpty(skey)) {
                partmers.put("skey", skey);//存在
            }
        }
        infoIds = new ArrayList<Map.Entry<String, Object>>(partmers.entrySet());
        sortMap(infoIds);
        // The sign covers the URL-encoded pairs in sorted order, so changing the sort or the
        // encoding changes every sign.
        String str = getArgsUrl(infoIds, method); //获得 签名
        LogUtils.v("签名前字符串", str);
        String sign = CipherUtil.MD5(str);
        partmers.put("sign", sign);//此处为md5加密
        // Rebuilt without sorting to include sign, so the posted parameters follow the map's
        // iteration order rather than key order.
        infoIds = new ArrayList<Map.Entry<String, Object>>(partmers.entrySet());//重新赋值
    }
    private String getCurrrentTime() {
        return (System.currentTimeMillis() + "").substring(0, 10);
    }
    /**
     * Case-insensitive key order: "alpha" sorts before "Zeta", unlike the case-sensitive sort in
     * PostThread.
     */
    public void sortMap(List<Map.Entry<String, Object>> infoIds) {
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                return (o1.getKey().toString().compareToIgnoreCase(o2.getKey()));
            }
        });
    }
    /**
     * Null values are signed as empty values. A pair whose encoding throws is left out of the
     * signed string but is still posted.
     */
    private String getArgsUrl(List<Map.Entry<String, Object>> infoIds, String method) {//签名
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            if (i > 0) {
                builder.append("&");
            }
            try {
                builder.append(URLEncoder.encode(infoIds.get(i).getKey(), "utf-8"))
                        .append("=").append(URLEncoder.encode(infoIds.get(i).getValue() == null ? "" : infoIds.get(i).getValue().toString(), "utf-8"));
            } catch (Exception e) {
                LogUtils.e(tag, "参数传递有问题");
            }
        }
        LogUtils.i("sign", builder.toString());
        return builder.toString();
    }
    public RequestParams getRequestParms() {
        RequestParams params = new RequestParams();
        for (int i = 0; i < infoIds.size(); i++) {
            params.put(infoIds.get(i).getKey(), infoIds.get(i).getValue());
        }
        return params;
    }

    private void doRequestCommond() {
       RequestParams params = getRequestParms();
        LogUtils.i("paramsLLLLLLLLLLL", "url_path = " + url_path + " *** params=" + params.toString());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // 超时时间
        httpClient.setTimeout(20000);
        httpClient.post(url_path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // An empty body gives obj null. A whitespace-only body becomes an empty string
                // after trimming.
                String strJson = new String(bytes);
                LogUtils.v("zzx", strJson);
                Message message = Message.obtain();
                if (progressBar!=null) {
                    progressBar.setProgress(80);
                }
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
                LogUtils.e("fial", method + "方法==>" + "失败"+throwable.getMessage()+",错误类型"+i);
                throwable.printStackTrace();
                Message message = Message.obtain();
                message.what = flag;
                // Failure is reported under the same flag with this fixed errCode 999 text. The
                // throwable's message and the status code go only to the log.
                message.obj = "{errCode:999,errMessage:请求失败}";
                handler.sendMessage(message);
            }
        });
    }
    private void printParm(String path, RequestParams parm) {
    }
    private RequestResult do_con;
    /**
     * Reports through do_con with a 30-second timeout. An empty response body triggers neither
     * callback.
     */
    void doPostAction() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams req = this.getRequestParms();
        printParm(url_path, req);
        httpClient.setTimeout(30000);
        httpClient.post(url_path, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String strJson = new String(bytes);
                if (strJson != null) {
                    LogUtils.e("prise", strJson);
                } else {
                    LogUtils.e("prise", "null--->失败");
                }
                if (!"".equals(strJson)) {
                    strJson = strJson.replaceAll("\r", "").replaceAll("\n", "").trim();
                    if (do_con != null) {
                        do_con.onSuccess(strJson);
                    }
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (do_con != null) {
                    do_con.onFail();
                }
            }
        });
    }
    /**
     * No Handler or flag: signs the parameters and posts immediately, delivering results to reqCon
     * only.
     */
    public RequestThread(String method, Map<String, Object> pam,RequestResult reqCon)
    {
        url_path = Appl.url("http://api.example/Api");
        this.partmers=pam;
        this.method=method;
        this.do_con=reqCon;
        this.setParm();
        this.doPostAction();
    }
}
