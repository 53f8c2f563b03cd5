/*
 * Shows a satisfaction-evaluation web page and acts on the result the page reports. onCreate
 * builds the action bar, finds the WebView and reads the "type" extra. assignViews then configures
 * the WebView, registers ExchangeDataObj under the JavaScript name "Live800PageConnector", and
 * loads a URL built from the connect response's content URL and the stored conversation's message
 * id. When the page calls evaluateStatus, a toast reports success or failure and ChatData is told
 * which activities to clear, chosen by type. The back key and the action bar's back button both
 * call cleanchatTopActivity.
 */
package com.lornetec.live800lib.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.dao.LIVDataForDB;
import com.lornetec.live800lib.live800sdk.response.LIVConnectResponse;
import com.lornetec.live800lib.ui.data.ChatData;
import com.lornetec.live800lib.ui.view.actionbar.ActionbarView;
import com.lornetec.live800lib.util.MResource;

public class EvaluateWebActivity extends BaseActivity {
    private ActionbarView actionbarView = null;
    private LinearLayout root_ll = null;
    private WebView webview = null;
    /**
     * Which screen opened this one, read from the "type" extra. evaluateStatus compares it with
     * the EvaluateActivity constants, and a value that matches none of them leaves every activity
     * open.
     */
    private int type = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the chat screen's guards see an evaluation as shown from
        // creation on; onDestroy clears it again.
        ChatData.getInstance().setShowEvaluateActivity(true);
        setContentView(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"layout","liv_activity_web_evaluate"));
        actionbarView = new ActionbarView(this);
        actionbarView.titleTv.setText("满意度评价");
        actionbarView.setListener(new ActionbarView.BackListener() {
            @Override
            public void onBack() {
                ChatData.getInstance().cleanchatTopActivity();
            }
        });
        root_ll = (LinearLayout)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","liv_root_ll"));
        // Index 0 puts the action bar above the WebView in the root layout.
        root_ll.addView(actionbarView,0);
        webview = (WebView)findViewById(MResource.getIdByName(LIVChaterData.getInstance().getContext(),"id","web"));
        // An intent without the extra gives 0.
        type = getIntent().getIntExtra("type",0);

        // Must run after webview has been found, because assignViews uses it straight away.
        assignViews();
    }
class ExchangeDataObj{
    public ExchangeDataObj() {
    }
    @JavascriptInterface
    public void evaluateStatus(int status,String msg){
        // Only status 200 counts as success, and every other value shows the failure toast.
        // Clearing activities happens after the toast in both cases.
        if (status == 200){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EvaluateWebActivity.this,"评价成功",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EvaluateWebActivity.this,"评价失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
            // For EVALUATE_ACTIVITY the second extra "type1" decides the action: EVELUATE clears
            // only the top chat activity, anything else clears the whole list. Types not listed
            // here leave all activities in place.
            if (type == EvaluateActivity.CHAT_ACTIVITY){
                ChatData.getInstance().cleanActivityList();
            }else if (type == EvaluateActivity.EVALUATE_ACTIVITY){
                if (EvaluateWebActivity.this.getIntent().getIntExtra("type1",0) == EvaluateActivity.EVELUATE){
                    ChatData.getInstance().cleanchatTopActivity();
                }else {
                    ChatData.getInstance().cleanActivityList();
                }
            }else if (type == EvaluateActivity.END_MESSAGE){
                ChatData.getInstance().cleanchatTopActivity();
            }else if (type == EvaluateActivity.EVELUATE){

            }
    }
}

    private void assignViews() {
        // Registered before any loadUrl call, so the bridge is present on the first page load.
        webview.addJavascriptInterface(new ExchangeDataObj(),"Live800PageConnector");
        WebSettings webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);


        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB) of application cache, stored in the app's
        // cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link with scheme http or https is loaded in this same WebView. Returning true
                // in every case means a link with any other scheme (for example "tel:123") or a
                // null url is consumed and goes nowhere.
                String scheme = url == null ? null : Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Stays empty if any link in the chain is missing: no conversation, an empty message id,
        // no connect response, no content, or an empty content URL.
        String urlStr = "";


        LIVConnectResponse livConnectResponse = LIVChaterData.getInstance().getLIVConnectResponse();
        LIVConversationBean livConversationBean = LIVDataForDB.getInstance().getConversationBean();
        if (livConversationBean != null){
            String imsgId = livConversationBean.getMsgId();
            if (!TextUtils.isEmpty(imsgId)){
                if (livConnectResponse != null) {
                    LIVConnectResponse.Content content = livConnectResponse.getContent();
                    if (content != null) {
                        String urlOne = content.getUrl();
                        if (!TextUtils.isEmpty(urlOne)) {
                            urlStr = urlOne + "&imsgid=" + imsgId + "&syslanguage=" + getResources().getConfiguration().locale.getLanguage()+"&isClose=isClose"+"&os=Android";
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(urlStr)) {
            webview.loadUrl(urlStr);

        } else {
            // Nothing is loaded, so the activity stays open over an empty WebView.
            Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatData.getInstance().setShowEvaluateActivity(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and the activity does not finish here itself. Closing is left
        // to cleanchatTopActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            ChatData.getInstance().cleanchatTopActivity();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
