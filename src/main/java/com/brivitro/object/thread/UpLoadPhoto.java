package com.brivitro.object.thread;

import android.os.Handler;
import android.os.Message;

import com.brivitro.object.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Posts prepared RequestParams to the appmanager URL with method appended, reporting to a Handler
 * under flag.
 */
public class UpLoadPhoto extends Thread {
    private Handler handler;
    private int flag;
    private String url_path;
    private RequestParams partmers;
    private String method;
    private String tag = "UpLoadPhoto";
    /**
     * run() is called directly, so the upload starts on the caller's thread.
     */
    public UpLoadPhoto(Handler handler, int flag, String method, RequestParams partmers){
        this.handler = handler;
        this.flag = flag;
        url_path = com.brivitro.object.Appl.url("http://appmanager.example/api/appmanager/"+method);
        this.partmers = partmers;
        this.method = method;
        this.run();
    }
    @Override
    public void run() {
        // Exceptions while starting the upload are only printed. In that case the handler receives
        // no message.
        try {
            uploadFile(partmers, url_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCurrrentTime(){
        return (System.currentTimeMillis() + "").substring(0, 10);
    }
    public void uploadFile(RequestParams params,String url_path) throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        LogUtils.e("file---",url_path+"*****"+ params.toString());
        client.post(url_path,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String strJson=new String(bytes);
                System.out.println(flag + "upuupupuuu1111111111"+strJson);
                Message message = Message.obtain();
                if (!"".equals(strJson)) {
                    strJson = strJson.replaceAll("\r", "").replaceAll("\n", "").trim();
                    LogUtils.i("json_root", strJson);
                    message.obj = strJson;
                } else {
                    message.obj = null;
                }
                message.what = flag;
                handler.sendMessage(message);


            }
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // 1.0 forces floating division, since integer division would read 0 until
                // completion. 512 of 2048 bytes gives 25. A totalSize of 0 gives NaN or Infinity,
                // which the cast turns into 0 or Integer.MAX_VALUE. The value is only logged.
                int count = (int) ((1.0 * bytesWritten / totalSize) * 100);
                LogUtils.e("上传进度",count+"");
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
                System.out.println("upuupupuuu2222222222");
                LogUtils.e("fial", method + "<-->"+"失败");
                Message message = Message.obtain();
                message.what = flag;
                // Failures use errCode 888, not the 999 of the other request classes, under the
                // same flag.
                message.obj = "{errCode:888,errMessage:请求失败}";
                handler.sendMessage(message);

            }
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                LogUtils.e("返回重试次数",retryNo+"");
}
        });
    }

}
