/*
 * Static handlers that let page JavaScript reach native Android features, all but the String
 * overload of alert taking the calling WebViewBase, the page's JSON arguments and a
 * WebJsResponseCallback. Most build a small JSON reply, usually a "state" of 1 or 0, and pass it
 * to callback.apply. Page navigation acts on the hosting GameBoxActivity only when the view's
 * context is one. Other handlers start intents, vibrate, or touch the clipboard on short-lived
 * worker threads. The on/off handlers keep or clear callbacks on view.bridge, which answer later
 * show, hide or video events instead of replying now.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.mitanix.dragonmerge.AppConfigure;
import com.mitanix.dragonmerge.GameBoxActivity;
import com.mitanix.dragonmerge.R;
import com.mitanix.dragonmerge.utils.InternetUtil;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.PackageUtils;
import com.mitanix.dragonmerge.utils.SysInfoUtils;
import com.mitanix.dragonmerge.utils.UmengUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class WebViewJsCallHandlers {

    private static final String TAG = "JsCallHandlers";


    /**测试时延**/
    public static String testLossTime(WebViewBase view, JSONObject data, WebJsResponseCallback callback){
        try {
            // getLong throws when timeStamp is missing or not numeric; the catch then returns the
            // exception text and the callback is not called.
            long timeStamp = data.getLong("timeStamp");
            // Subtraction binds before string concatenation, so the number is computed first:
            // timeStamp 1000 with a current time of 1250 yields "250".
            String elapsed = System.currentTimeMillis() - timeStamp+"";
            callback.apply(elapsed);
            return elapsed;
        }catch (Exception e){
            return e.toString();
        }
    }

    /**关闭页面**/
    public static void closePage(WebViewBase view, JSONObject data, WebJsResponseCallback callback) {
        // When the context is not a GameBoxActivity, nothing is closed but the callback is still
        // answered with null.
        if (view.getContext() instanceof GameBoxActivity) {
            ((GameBoxActivity) view.getContext()).closePage(data);
        }
        callback.apply(null);
    }

    /**后退*/
    public static void goBack(WebViewBase view, JSONObject data, WebJsResponseCallback callback) {
        if (view.getContext() instanceof GameBoxActivity) {
            ((GameBoxActivity) view.getContext()).mWebView.goBack();
        }
        callback.apply(null);
    }

    public static void reload(WebViewBase view, JSONObject data, WebJsResponseCallback callback){
        if (view.getContext() instanceof GameBoxActivity) {
            GameBoxActivity gba=(GameBoxActivity) view.getContext();
            // clearCache(false) drops only the in-memory cache and keeps disk cache files, then
            // the page is reloaded.
            gba.mWebView.clearCache(false);
            gba.mWebView.reload();
        }
        callback.apply(null);
    }
    /**前进*/
    public static void goForward(WebViewBase view, JSONObject data, WebJsResponseCallback callback) {
        if (view.getContext() instanceof GameBoxActivity) {
            ((GameBoxActivity) view.getContext()).mWebView.goForward();
        }
        callback.apply(null);
    }

    /**取网络类型**/
    public static void getNetworkType(WebViewBase view, JSONObject data, WebJsResponseCallback callback){
        // Logs the request only when SysInfoUtils.isInDebug reports true.
        if(SysInfoUtils.isInDebug(view.mContext))Log.i("run verifyJSAPI", data.toString());
        JSONObject respose = new JSONObject();
        try {
            // A failure here is swallowed, so the page receives an empty object with no
            // networkType key.
            respose.put("networkType",InternetUtil.getNetworkState(view.mContext));
        }catch (Exception e){

        }
        callback.apply(respose);
    }

    /**原生页面跳转**/
    public static void appJump(WebViewBase view, JSONObject data, WebJsResponseCallback callback){
        // A null data object or a missing key leaves action empty, so no activity is started and
        // state stays 0.
        String action = "";
        if (data != null && data.has("action"))
            action = data.optString("action");
        int state = 0;
        if(!TextUtils.isEmpty(action)){
            // The action string is opened as a VIEW intent; state becomes 1 only after
            // startActivity returns, while ActivityNotFoundException is logged and leaves state 0.
            Uri uri = Uri.parse(action);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            try {
                view.mContext.startActivity(it);
                state = 1;
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, anfe.toString());
            }
        }

        JSONObject respose = new JSONObject();
        try {
            respose.putOpt("state",state);
        } catch (Exception e){
            e.printStackTrace();
        }
        callback.apply(respose);
    }

    /**前台回调**/
    public static void onShow(WebViewBase view,JSONObject data,WebJsResponseCallback callback){
        // The getClass() comparison is an exact-type check, so subclasses of WebViewBase never
        // register an onShow callback. The callback is stored rather than applied.
        if(callback!=null && view.getClass()==WebViewBase.class){
            view.bridge.setOnShowCallback(callback);
        }
    }

    /**后台回调**/
    public static void onHide(WebViewBase view,JSONObject data,WebJsResponseCallback callback){
        // Unlike onShow, onHide has no exact-type check and registers for any WebViewBase.
        if(callback!=null){
            view.bridge.setOnHideCallback(callback);
        }

    }

    /**离开前台取消回调**/
    public static void offShow(WebViewBase view,JSONObject data,WebJsResponseCallback callback){
        // The passed callback serves only as a null gate; the stored onShow callback is cleared
        // regardless of which one it is.
        if(callback!=null && view.getClass()==WebViewBase.class){
            view.bridge.clearOnShowCallback();
        }
    }

    /**离开后台取消回调**/
    public static void offHide(WebViewBase view,JSONObject data,WebJsResponseCallback callback){
        if(callback!=null){
            view.bridge.clearOnHideCallback();
        }
    }

    //观看广告后回调
    public static void onShowRewardedVideoAd(WebViewBase view,JSONObject data,WebJsResponseCallback callback){
        // Stores the callback for the rewarded-video result, under the same exact-type gate as
        // onShow.
        if(callback!=null && view.getClass()==WebViewBase.class){
            view.bridge.setOnShowVideocallback(callback);
        }
    }

    /**短震动，默认20ms  传参{time:毫秒}**/
    public static void vibrateShort(WebViewBase view, JSONObject data, WebJsResponseCallback callback) {
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"========vibrateShort======");
        JSONObject respose = new JSONObject();
        try{
            // Duration is the larger of 20 and the requested time: time 5 gives 20 ms, time 50
            // gives 50 ms.
            long time = 20;
            if(data.has("time")){
                long requested = data.getLong("time");
                if(requested > time)time = requested;
            }
            // "fail" is preset so the catch branch reports failure, and it becomes "success" only
            // after vibrate returns. If data is null, has() throws before this line and the reply
            // is an empty object.
            respose.put("result","fail");
            Vibrator vib = (Vibrator) view.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(time);
            if(callback != null){
                respose.put("result","success");
                callback.apply(respose);
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
            if(callback != null){
                callback.apply(respose);
            }
        }
    }

    /**震动400ms 传参{time:400}**/
    public static void vibrateLong(WebViewBase view, JSONObject data, WebJsResponseCallback callback) {
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"========vibrateLong======");
        JSONObject respose = new JSONObject();
        try{
            // Default 400 ms, but any request above 20 is accepted: time 10 gives 400 ms, time 100
            // gives 100 ms.
            long time = 400;
            if(data.has("time")){
                long requested = data.getLong("time");
                if(requested > 20)time = requested;
            }
            respose.put("result","fail");
            Vibrator vib = (Vibrator) view.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(time);
            if(callback != null){
                respose.put("result","success");
                callback.apply(respose);
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
            if(callback != null){
                callback.apply(respose);
            }
        }
    }

    /**取app及设备信息 {info:{platform,product,product_version,ver_code,os,...}}**/
    public static void getAppInfo(WebViewBase view, JSONObject data, WebJsResponseCallback callback) {
        JSONObject result = new JSONObject();
        JSONObject info = new JSONObject();
        try {
            // Every value is gathered inside one try; a JSONException leaves info partly filled
            // and may leave "info" off result, yet the callback still receives result.
            String product = view.mContext.getString(R.string.app_short_name);
            String product_version = PackageUtils.getVersionName(view.mContext);
            int ver_code = PackageUtils.getVersionCode(view.mContext);

            info.put("platform", "android");
            info.put("product", product);
            info.put("product_version", product_version);
            // The version code is sent as a string, for example 12 becomes "12".
            info.put("ver_code", ""+ver_code);
            info.put("os","android");
            info.put("os_version",Build.VERSION.RELEASE);
            info.put("lang", SysInfoUtils.GetSysLanguage(view.mContext));
            info.put("android_id", SysInfoUtils.GetAndroidID(view.mContext));
            info.put("imsi",SysInfoUtils.GetIMSI(view.mContext));
            info.put("mfr",SysInfoUtils.GetMFR());
            info.put("network",SysInfoUtils.GetNetInfo(view.mContext));
            result.put("info", info);
        } catch (JSONException e){
            e.printStackTrace();
        }
        callback.apply(result);
    }

    /**取用户信息**/
    public static void getUserInfo(WebViewBase view, JSONObject data, WebJsResponseCallback callback){
        JSONObject respose = new JSONObject();
        try {
            // uid is always an empty string; the catch rebuilds an empty object so the callback is
            // answered on either path.
            respose.put("uid","");
            callback.apply(respose);
        } catch (Exception e){
            respose = new JSONObject();
            callback.apply(respose);
        }
    }

    /**http请求**/
    public static void request(WebViewBase view, JSONObject data,WebJsResponseCallback callback) {
        // HttpManager receives the callback and is responsible for answering the page; this
        // handler does not reply itself.
        new HttpManager(view.mContext, callback).run(data);
    }

    //回调失败的JS函数
    public static void callError(WebViewBase webview, JSONObject data, WebJsResponseCallback callback) {
        // The data object is echoed back unchanged to the callback.
        if(callback != null){
            callback.apply(data);
        }
    }


    /**打印日志**/
    public static void log(WebViewBase webview, JSONObject data, WebJsResponseCallback callback) {
        try {
             String msg = data.getString("msg");
        } catch (Exception e) {

        }
    }

    /**弹框**/
    public static void alert(WebViewBase webview, JSONObject data,WebJsResponseCallback callback) {
        try {
            // A missing msg throws and is silently caught, so no dialog appears; the callback is
            // never applied.
            String msg = data.getString("msg");
            alert(webview,msg);
        } catch (Exception e) {

        }
    }

    /**
     * Shows a modal dialog titled from resources whose only way to close is OK, because
     * setCancelable(false) blocks the back key and outside touches. show() needs a context that
     * can host a window, such as an Activity.
     */
    public static void alert(final WebViewBase view, String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.mContext);
        dialog.setTitle(view.mContext.getString(R.string.dialog_title_system_msg));
        dialog.setMessage(msg);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**打开web页面**/
    public static void openWebPage(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        String url = "";
        if(data!=null&&data.has("url")){
            url = data.optString("url");
        }
        LogUtil.d(TAG,"openWebPage:"+url);
        if(!TextUtils.isEmpty(url)){
            // Opens the URL in a new GameBoxActivity through the "url" extra; an empty URL skips
            // the launch, but an empty object is still returned.
            Intent intent = new Intent(view.mContext,GameBoxActivity.class);
            intent.putExtra("url",url);
            view.mContext.startActivity(intent);
        }

        callback.apply(new JSONObject());
    }
    /**预加载视频**/
    public static void perLoadRewardedVideoAd(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"perLoadRewardedVideoAd");
        JSONObject respose = new JSONObject();
        try {
            // Reply is always {"has":false}; no ad is loaded here.
            respose.put("has",false);
        }catch (Exception e){
            e.printStackTrace();
        }
        callback.apply(respose);
    }

    /**展示广告**/
    public static void showRewardedVideoAd(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        // Replies immediately with an empty object without showing anything.
        callback.apply(new JSONObject());
    }

    /**事件上报**/
    public static void eventReport(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"========eventReport======");
        String e = "";
        if(data!=null){
            if(data.has("e")){
                e = data.optString("e");
            }
        }
        // The "load_finish" event hides the loading view; the whole data object is reported to
        // UmengUtils for every event, including an empty one.
        if(e.equals("load_finish")){
            //关闭加载页
            view.hideLoadingView();
        }
        UmengUtils.report(view.mContext,data);

        JSONObject respose = new JSONObject();
        try{
            respose.put("state",1);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        callback.apply(respose);
    }

    public static void initBridge(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"========initBridge======");
        // Marks the bridge as initialised, then answers with state 1.
        view.bridge.setInit(true);
        JSONObject respose = new JSONObject();
        try{
            respose.putOpt("state",1);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        callback.apply(respose);
    }

    //分享
    public static void share(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"========share======");
        // Text from AppConfigure is used unless data carries a "data" key, which replaces it even
        // with an empty string.
        String content = AppConfigure.getShareText();
        if(data!=null){
            if(data.has("data")){
                content = data.optString("data");
            }
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Wraps the send intent in a chooser titled with the app name; state 1 means the chooser
        // was started, not that anything was shared.
        Intent intent = Intent.createChooser(sendIntent,view.mContext.getText(R.string.app_name));
        view.mContext.startActivity(intent);

        JSONObject respose = new JSONObject();
        try{
            respose.putOpt("state",1);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        callback.apply(respose);
    }

    //前往谷歌市场
    public static void gotoGooglePlay(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        String pcampaignid="";
        if(data!=null&&data.has("pcampaignid")){
            pcampaignid = data.optString("pcampaignid");
        }
        String appid = "";
        if(data!=null&&data.has("appid")){
            appid = data.optString("appid");
        }
        if(TextUtils.isEmpty(appid)){
            appid = view.mContext.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder uri = Uri.parse("market://details").buildUpon().appendQueryParameter("id", appid);
        if (!TextUtils.isEmpty(pcampaignid))
            uri.appendQueryParameter("pcampaignid", pcampaignid);
        intent.setData(uri.build());
        // setPackage limits the intent to the Play Store app; when it cannot be resolved, the
        // catch opens the web store page with the same encoded query, for example
        // details?id=...&pcampaignid=x. No reply is sent through the callback.
        intent.setPackage("com.android.vending");
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try{

            view.mContext.startActivity(intent);
        }catch (ActivityNotFoundException anfe){
            view.mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?" + uri.build().getEncodedQuery())));
        }
    }

    //检查是否安装应用
    public static void isInstallApp(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        String pkgname = "";
        if(data !=null && data.has("appid")){
            pkgname = data.optString("appid");
        }
        PackageManager packageManager = view.mContext.getPackageManager();
        // Scans every installed package for an exact name match; an empty or missing appid matches
        // none and yields state 0.
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        int ishas = 0;
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (packageInfo.get(i).packageName.equals(pkgname)) {
                    ishas = 1;
                    break;
                }
            }
        }

        JSONObject respose = new JSONObject();
        try {
            respose.putOpt("state",ishas);
        }catch (Exception e){
            e.printStackTrace();
        }
        callback.apply(respose);
    }

    //打开指定App
    public static void openApp(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        if(SysInfoUtils.isInDebug(view.mContext))Log.d(TAG,"========openApp======");
        String pkgname = "";
        if(data !=null && data.has("appid")){
            pkgname = data.optString("appid");
        }
        // getLaunchIntentForPackage returns null when the package has no launchable activity, so
        // state mirrors whether a launch was attempted.
        Intent intent = view.mContext.getPackageManager().getLaunchIntentForPackage(pkgname);
        if(intent != null)view.mContext.startActivity(intent);
        JSONObject respose = new JSONObject();
        try{
            respose.putOpt("state",intent != null ? 1 : 0);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        callback.apply(respose);
    }

    //复制内容到剪切版
    public static void setClipboardData(final WebViewBase view, JSONObject data,final WebJsResponseCallback callback){
        // A missing or null data object copies an empty string.
        final String s = (data!=null&&data.has("data"))?data.optString("data"):"";
        Thread thread = new Thread(){
            @Override
            public void run(){
                // The worker thread prepares its own Looper and applies the callback from this
                // thread, not the main thread.
                Looper.prepare();
                ClipboardManager clip = (ClipboardManager) view.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", s);
                clip.setPrimaryClip(clipData);

                JSONObject respose = new JSONObject();
                try{
                    respose.putOpt("state",1);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                callback.apply(respose);
                // quitSafely is requested before loop(), so loop() handles messages already due
                // and then returns, letting the thread end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        thread.start();
    }

    //取剪贴版内容
    public static void getClipboardData(final WebViewBase view, JSONObject data,final WebJsResponseCallback callback){
        Thread thread = new Thread(){
            @Override
            public void run(){
                Looper.prepare();
                ClipboardManager clip = (ClipboardManager) view.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String s = "";
                // Only the first clip item's text is read; an empty clipboard or non-text item
                // gives data "" while state is still 1.
                if (clip.hasPrimaryClip()) {
                    ClipData.Item item = clip.getPrimaryClip().getItemAt(0);
                    CharSequence text = item.getText();
                    if (text != null) {
                        s = text.toString();
                    }
                }
                JSONObject respose = new JSONObject();
                try{
                    respose.putOpt("state",1);
                    respose.putOpt("data",s);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                callback.apply(respose);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        thread.start();
    }

    //发送邮件
    public static void sendEmail(WebViewBase view, JSONObject data,WebJsResponseCallback callback){
        // Absent fields default to "", so a missing mailto sends EXTRA_EMAIL as an array holding
        // one empty string.
        String mailto = (data!=null&&data.has("mailto"))?data.optString("mailto"):"";
        String subject = (data!=null&&data.has("subject"))?data.optString("subject"):"";
        String text = (data!=null&&data.has("text"))?data.optString("text"):"";
        Intent email=new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets email apps; any exception from startActivity gives state
        // 0, and state 1 means only that an activity was started.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, text);
        JSONObject respose = new JSONObject();
        boolean success = true;
        try{
            view.mContext.startActivity(email);
        }catch (Exception e){
            success = false;
        }
        try {
            respose.putOpt("state", success?1:0);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        callback.apply(respose);
    }
}
