/*
 * Carries HTTP traffic in two ways: Volley GET and POST requests go through a request queue held
 * by a lazily created singleton, while file download and multipart upload are static methods that
 * each run on a new thread with HttpURLConnection. setRequestQueue must be called on the singleton
 * before httpGet or httpPost, since both add to mQueue. The download and upload methods need no
 * instance. The upload takes its server address and token from LIVChaterData. Both report
 * progress, success and failure only through the listener passed in, called from the worker
 * thread.
 */
package com.lornetec.live800lib.live800sdk.network;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lornetec.live800lib.live800sdk.config.LIVConstant;
import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.error.LIVError;
import com.lornetec.live800lib.live800sdk.listener.LIVDownloaderListener;
import com.lornetec.live800lib.live800sdk.listener.LIVUpFileListener;
import com.lornetec.live800lib.live800sdk.message.LIVMessageContent;
import com.lornetec.live800lib.live800sdk.util.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class LIVHttpDeal {

    /**
     * Null until setRequestQueue runs. httpGet and httpPost add to it without a check, so calling
     * them first throws NullPointerException.
     */
    private RequestQueue mQueue = null;
    /**
     * 8000 ms, used as the Volley request timeout and as the upload connection's connect and read
     * timeouts.
     */
    private static final int TIME_OUT = 8*1000;
    private static final String CHARSET = "utf-8";
    /**
     * Sent with ";boundary=" and the per-upload boundary appended.
     */
    private static String CONTENT_TYPE = "multipart/form-data"; // 内容类型

    /**
     * Replaces any earlier queue with a new Volley queue built from the given context.
     */
    public void setRequestQueue(Context context){
        mQueue = Volley.newRequestQueue(context);
    }

    public void httpGet(String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener){
        // Html.fromHtml decodes HTML entities in the URL, so "&amp;" becomes "&".
        String strURL = Html.fromHtml(url).toString();
        // The override decodes the body bytes as UTF-8 whatever charset the response headers name,
        // and keeps the headers' cache settings. UTF-8 is a required charset in Java, so the
        // ParseError branch is not expected to run.
        MyStringRequest request = new MyStringRequest(strURL,listener,errorListener){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Each attempt waits up to TIME_OUT, and Volley's default retry count and backoff apply,
        // so a slow GET may be sent more than once.
        request.setRetryPolicy( new DefaultRetryPolicy( TIME_OUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Posts requestJsonObject as a JSON body and delivers the JSON reply to listener.
     */
    public void httpPost(String url,JSONObject requestJsonObject,Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener){
        String strURL = Html.fromHtml(url).toString();
        // The log shows the URL as passed, before entity decoding. A null requestJsonObject throws
        // NullPointerException at the next line.
        Log.d("TAG", "请求的地址" + url);
        Log.d("TAG", "发送的参数" + requestJsonObject.toString());
        JsonObjectRequest postRequest  = new JsonObjectRequest(Request.Method.POST,strURL, requestJsonObject,listener,errorListener);

        // Zero retries: a POST that times out after TIME_OUT is reported to errorListener instead
        // of being sent again.
        postRequest.setRetryPolicy( new DefaultRetryPolicy( TIME_OUT,
                0, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));

        mQueue.add(postRequest);
    }

    /**
     * Downloads urlStr into path + fileName on a new thread. The success callback reports the file
     * as the external storage directory + "/" + path + fileName.
     */
    public static void downFile(final String urlStr, final String path, final String fileName, final LIVDownloaderListener listenter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing file counts as already downloaded: success is reported at once
                // without any network request, whatever that file contains.
                if (FileUtils.isFileExist(path + fileName)) {
                    listenter.onDownSuccess(Environment.getExternalStorageDirectory() + "/" + path + fileName);
                    return;
                }

                //临时文件
                File tempFile = null;
                //最终文件
                File file = null;

                URL url = null;
                HttpURLConnection httpConn = null;
                InputStream is = null;
                OutputStream os = null;

                long downed = 0;
                int contentLength = 0;
                int progress = 0;
                try {
                    url = new URL(urlStr);
                    httpConn = (HttpURLConnection) url.openConnection();

                    //文件总长度
                    contentLength = httpConn.getContentLength();
                    is = httpConn.getInputStream();

                    // "application/json" is rejected, with or without parameters such as a
                    // charset. A null content type throws and ends in onDownError.
                    String contentType = httpConn.getContentType();
                    if(contentType.toLowerCase().startsWith("application/json")){
                        listenter.onDownError();
                        return;
                    }


                    // getContentLength gives -1 when the length is unknown. Downloads without a
                    // Content-Length header, and empty ones, therefore end in onDownError before
                    // any file is created.
                    if (contentLength <= 0) {
                        Log.d("TAG", "无法获取到文件长度！" + ",进入错误流程");
                        listenter.onDownError();
                        return;
                    }

                    //指定文件存储目录
                    FileUtils.creatSDDir(path);
                    file = FileUtils.creatSDFile(path + fileName);
                    os = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int tempLen = 0;
                    while ((tempLen = is.read(buffer)) != -1) {
                        os.write(buffer, 0, tempLen);
                        downed += tempLen;
                        // The percent is computed as a float and then truncated; for example, 700
                        // of 2048 bytes gives 34.18, which becomes 34. onDownProgress fires only
                        // when that whole number rises, so at most once per percent.
                        int count = (int) (((float) downed / contentLength) * 100);
                        if (count > progress) {
                            progress = count;
                            listenter.onDownProgress(progress);
                        }
                    }
                    os.flush();
                } catch (Exception e1) {
                    // Any failure lands here, from opening the connection (including an HTTP error
                    // status from getInputStream) to the last write. The listener gets
                    // onDownError, and a partly written file is removed so the existence check
                    // above will not accept it later.
                    e1.printStackTrace();
                    //下载失败
                    listenter.onDownError();
                    //如果有文件，删除。
                    if (file!=null&&file.exists()&&file.isFile()) {
                        file.delete();
                    }
                    return;
                } finally {
                    // Closing runs on every path, including the early returns above. A failure
                    // while closing reports onDownError and deletes the file.
                    try {
                        if (os!=null) {
                            os.close();
                        }
                        if (is!=null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //下载失败
                        listenter.onDownError();
                        //如果有文件，删除。
                        if (file!=null&&file.exists()&&file.isFile()) {
                            file.delete();
                        }
                        if (tempFile!=null&&tempFile.exists()&&tempFile.isFile()) {
                            tempFile.delete();
                        }
                        return;
                    }
                }

                // Reached only when the download and both closes succeeded.
                listenter.onDownSuccess(Environment.getExternalStorageDirectory() + "/" + path + fileName);
            }
        }).start();
    }

    /**
     * 上传文件
     */
    public static void uploadFile(final LIVMessageContent msg, final String filePath, final String type, final LIVUpFileListener listenter) {
        // Sends the file at filePath to the file server on a new thread, as one
        // multipart/form-data part named "file", and reports the outcome through listenter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A random UUID boundary makes it unlikely that the separator line occurs inside
                // the file bytes.
                String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
                String PREFIX = "--" , LINE_END = "\r\n";
                DataOutputStream outStream = null;
                InputStream in = null;
                FileInputStream fStream = null;
                int curProgress = 0, proValue=0;
                long sumLenth = 0, fileLenth = 0;
                try {
                    // The extension keeps its dot; for example, "/sdcard/a.b/photo.jpg" gives
                    // ".jpg". A path with no dot makes substring(-1, ...) throw, which ends in the
                    // IO_ERROR callback.
                    String fileExtension = filePath.substring(filePath.lastIndexOf("."),filePath.length());
                    URL url = null;
                    // Without a connect response there is no server address or token, so error
                    // 1000 is reported before any connection is opened.
                    if (LIVChaterData.getInstance().getLIVConnectResponse() == null) {
                        listenter.onSendMessageError(new LIVError("1000","未获取到文件服务器地址"));
                        return;
                    }

                    // The upload name is "liv" + LIVChaterData time + extension. type and the
                    // other values are concatenated without URL encoding.
                    url = new URL(LIVChaterData.getInstance().getLIVConnectResponse().getContent().getFileServerUrl()
                            +"/media/upload?token="+
                            LIVChaterData.getInstance().getLIVConnectResponse().getContent().getToken()
                            +"&type="+type
                            +"&fna=liv"
                            +LIVChaterData.getInstance().getTime()
                            +fileExtension);

                    // Same URL as above, with the token masked.
                    Log.d("TAG", "URl:"+LIVChaterData.getInstance().getLIVConnectResponse().getContent().getFileServerUrl()
                            +"/media/upload?token=***"
                            +"&type="+type
                            +"&fna=liv"
                            +LIVChaterData.getInstance().getTime()
                            +fileExtension);

                    HttpURLConnection conn = null;
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(TIME_OUT);
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setDoInput(true); 									// 允许输入流
                    conn.setDoOutput(true); 									// 允许输出流
                    conn.setUseCaches(false); 								// 不允许使用缓存
                    conn.setRequestMethod("POST"); 							// 请求方式
                    conn.setRequestProperty("Charset", CHARSET);			   // 设置编码
                    conn.setRequestProperty("connection", "keep-alive");
                    // The boundary declared here must match the one written in the body lines
                    // below.
                    conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                    /**
                     * 当文件不为空时执行上传
                     */
                    File file = new File(filePath);
                    if(file != null){
                        // getOutputStream opens the connection, so every request header has to be
                        // set before this point.
                        OutputStream outputSteam = conn.getOutputStream();
                        outStream = new DataOutputStream(outputSteam);
                        // The part header is "--" + boundary, then Content-Disposition with the
                        // file name, then Content-Type, then an empty line, each ending in CRLF.
                        StringBuffer sb = new StringBuffer();
                        // 添加分界线
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""+file.getName()+"\""+LINE_END);
                        sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINE_END);//添加数据类型

                        sb.append(LINE_END);
                        // 将头部信息转换成bytes，写入输出流
                        outStream.write(sb.toString().getBytes());
                        // 设置上传文件
                        in = new FileInputStream(file);
                        // fStream keeps the file stream because in is reused for the response
                        // below, so both streams get closed.
                        fStream = (FileInputStream) in;
                        int read = 0;
                        byte buffer[] = new byte[1024];

                        fileLenth = file.length();
                        while ((read = fStream.read(buffer)) != -1) {
                            sumLenth += read;
                            // For example, 1024 of 4096 bytes gives 25. Only rises below 100 are
                            // reported; 100 is left to onSendMessageSuccess. An empty file sends
                            // only the part header and the closing line.
                            proValue = (int) (((float) sumLenth / fileLenth) * 100);
                            if (proValue > curProgress) {
                                curProgress = proValue;
                                if (curProgress < 100) {
                                    listenter.onSendMessageProgress(curProgress);
                                }
                            }

                            outStream.write(buffer, 0, read);
                        }

                        // This CRLF after the file bytes comes before the closing line "--" +
                        // boundary + "--" that ends the body.
                        outStream.write(LINE_END.getBytes());

                        // 上传完成边界行添加
                        //前缀"--"和后缀"--"表明边界的开始和边界的结束
                        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                        outStream.write(end_data);
                        outStream.flush();
                    }

                    /**
                     * 获取输入结果
                     */
                    in = conn.getInputStream();
                    // getInputStream throws on an HTTP error status, which lands in the catch as
                    // 19997. The reply is read as UTF-8 text.
                    StringBuffer b = new StringBuffer();
                    int ch;
                    InputStreamReader reader = new InputStreamReader(in, CHARSET);

                    while ((ch = reader.read()) != -1) {
                        b.append((char) ch);
                    }
                    String str = b.toString();

                    // An empty reply body is reported as NETWORK_NULL with IO_ERROR_INFO.
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        String code = jsonObject.optString("code", "");

                        // Only a code equal to ON_REQUEST_SUCCESS counts as success; mediaId then
                        // defaults to "" if absent.
                        if (!TextUtils.isEmpty(code) && code.equals(LIVConstant.ON_REQUEST_SUCCESS)) {
                            String mediaId = jsonObject.optString("mediaId", "");
                            listenter.onSendMessageSuccess(mediaId);
                        } else {
                            Log.d("TAG", "code_____________:"+code);
                            // Any other code, including a missing one, is passed on with the
                            // server's msg text.
                            LIVError error = new LIVError(code+"",jsonObject.optString("msg", ""));
                            listenter.onSendMessageError(error);
                        }
                    } else {
                        LIVError error = new LIVError(LIVConstant.NETWORK_NULL, LIVConstant.IO_ERROR_INFO);
                        listenter.onSendMessageError(error);
                    }
                } catch (Exception e) {
                    // Malformed URLs, connection or write errors and non-JSON replies all end here
                    // as IO_ERROR.
                    Log.d("TAG","发送失败"+e.getMessage());
                    LIVError error = new LIVError(LIVConstant.IO_ERROR, LIVConstant.IO_ERROR_INFO);
                    listenter.onSendMessageError(error);
                } finally{
                    try {
                        // Closes the file stream, the response stream and the request stream, in
                        // that order. A close failure reports IO_ERROR through onSendMessageError.
                        if (fStream != null) {
                            fStream.close();
                            fStream = null;
                        }

                        if (in != null) {
                            in.close();
                            in = null;
                        }

                        if (outStream != null) {
                            outStream.close();
                            outStream = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LIVError error = new LIVError(LIVConstant.IO_ERROR, LIVConstant.IO_ERROR_INFO);
                        listenter.onSendMessageError(error);
                    }
                }
            }
        }).start();
    }


    /**
     * Private, so that the holder in getInstance provides the only instance.
     */
    private LIVHttpDeal() {

    }



    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily,
     * and the JVM's class initialization runs that creation once even under concurrent calls.
     */
    private static class live800Instance {
        private static final LIVHttpDeal INSTANCE =
                new LIVHttpDeal();
    }

    /**
     * Returns the same instance on every call. downFile and uploadFile are static and do not need
     * it.
     */
    public static LIVHttpDeal getInstance() {

        return live800Instance.INSTANCE;
    }


}
