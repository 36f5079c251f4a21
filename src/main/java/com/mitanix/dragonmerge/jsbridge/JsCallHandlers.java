/*
 * Static handlers that carry out native requests from the game's JavaScript bridge: device and app
 * info, vibration, clipboard, sharing, store and app launching, dialogs, event reports and
 * rewarded-video ads. Each request handler takes the calling GameActivity, a JSON payload that may
 * carry its inputs and a JsResponseCallback, and most answer by passing a JSONObject to that
 * callback, often with a "state" flag of 1 or 0. Handlers that register or clear listeners, and
 * those for ads, reach shared state through act.bridge. Show and play there stores the callback,
 * which the ad managers answer later. The clipboard handlers reply from a new thread, not the
 * calling one.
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
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mitanix.dragonmerge.AppConfigure;
import com.mitanix.dragonmerge.GameActivity;
import com.mitanix.dragonmerge.GameBoxActivity;
import com.mitanix.dragonmerge.R;
import com.mitanix.dragonmerge.utils.InternetUtil;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.PackageUtils;
import com.mitanix.dragonmerge.utils.SysInfoUtils;
import com.mitanix.dragonmerge.utils.UmengUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods share the (GameActivity, JSONObject, JsResponseCallback) shape, so a bridge
 * can call any of them the same way; alert(GameActivity, String) is a plain helper.
 */
public class JsCallHandlers {
    private static final String TAG = "JsCallHandlers";


    /**
     * Replies with the milliseconds since the "timeStamp" in data, as a string, for example 1500
     * when the stamp is 1500 ms old. If the key is missing or not a number, the exception text is
     * returned and the callback is not called.
     */
    public static String testLossTime(GameActivity act, JSONObject data, JsResponseCallback callback) {
        try {
            long timeStamp = data.getLong("timeStamp");
            String ret = "" + (System.currentTimeMillis() - timeStamp);
            callback.apply(ret);
            return ret;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static String getIMSI(GameActivity act, JSONObject data, JsResponseCallback callback) {
        TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        // A null subscriber id falls back to the secure ANDROID_ID, so the reply is not null just
        // because the subscriber id is missing.
        if (imsi == null)
            imsi = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtil.i(TAG, "getIMSI:" + imsi);
        callback.apply(imsi);
        return imsi;
    }

    public static void getNetworkType(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // The payload is only logged; the reply does not depend on it.
        LogUtil.i("run verifyJSAPI", data.toString());
        JSONObject retObj = new JSONObject();
        try {
            // If the put fails, the empty retObj is still sent, so callers should treat a missing
            // "networkType" as unknown.
            retObj.put("networkType", InternetUtil.getNetworkState(act));
        } catch (Exception e) {
        }
        callback.apply(retObj);
    }

    public static void appJump(GameActivity act, JSONObject data, JsResponseCallback callback) {

        // An absent "action" or null data leaves the string empty, which skips the launch and
        // replies with state 0.
        String action = (data != null && data.has("action")) ? data.optString("action") : "";
        int state = 0;
        if (!TextUtils.isEmpty(action)) {
            Uri uri = Uri.parse(action);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                act.startActivity(intent);
                // State becomes 1 only when some activity accepted the VIEW intent for the parsed
                // URI.
                state = 1;
            } catch (ActivityNotFoundException ex) {
                LogUtil.e(TAG, ex.toString());
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.putOpt("state", state);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }


    public static void onShow(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // Registration needs a non-null callback and an activity whose class is exactly
        // GameActivity; a subclass instance fails the getClass comparison, so nothing is stored.
        if(callback != null && act.getClass() == GameActivity.class){
            act.bridge.setOnShowCallback(callback);
        }
    }

    public static void onHide(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // Unlike onShow, this registers the hide listener whatever the activity's class is.
        if(callback != null ){
            act.bridge.setOnHideCallback(callback);
        }
    }

    public static void offShow(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // Clears the stored show listener; the given callback only has to be non-null and is not
        // compared with the stored one.
        if (callback != null && act.getClass() == GameActivity.class) {
            act.bridge.clearOnShowCallback();
        }
    }

    public static void offHide(GameActivity act, JSONObject data, JsResponseCallback callback) {
        if (callback != null) {
            act.bridge.clearOnHideCallback();
        }
    }

    public static void onShowRewardedVideoAd(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // Stores the listener that the bridge calls back for rewarded-video show events; it has
        // the same exact-class rule as onShow.
        if(callback != null && act.getClass() == GameActivity.class){
            act.bridge.setOnShowVideocallback(callback);
        }
    }

    public static void onFailedToShowRewardedAd(GameActivity act, JSONObject data, JsResponseCallback callback) {
        if(callback != null && act.getClass() == GameActivity.class){
            act.bridge.setOnFailedToShowcallback(callback);
        }
    }

    public static void onClickRewardedVideoAd(GameActivity act, JSONObject data, JsResponseCallback callback) {
        if(callback != null && act.getClass() == GameActivity.class){
            act.bridge.setOnClickVideoAdCallback(callback);
        }
    }

    public static void vibrateShort(GameActivity act, JSONObject data, JsResponseCallback callback) {

        LogUtil.d(TAG, "========vibrateShort======");
        JSONObject retObj = new JSONObject();
        try {

            // The duration has a floor of 20 ms: no "time" gives 20, a "time" of 5 becomes 20, and
            // 50 stays 50.
            long time = 20;
            if (data.has("time")) {
                time = data.getLong("time");
                if (time < 20)
                    time = 20;
            }

            // "fail" is written before vibrating, so an exception thrown after this point sends
            // {"result":"fail"}. An earlier exception, such as a non-numeric "time", sends an
            // empty object.
            retObj.put("result", "fail");
            Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
            if (null != callback) {
                retObj.put("result", "success");
                callback.apply(retObj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            if (null != callback) {
                callback.apply(retObj);
            }
        }
    }

    public static void vibrateLong(GameActivity act, JSONObject data, JsResponseCallback callback) {

        LogUtil.d(TAG, "========vibrateLong======");
        JSONObject retObj = new JSONObject();
        try {

            long time = 400;
            if (data.has("time")) {
                // Values of 20 ms or less keep the default duration
                long requested = data.getLong("time");
                // With the 400 ms default, a request of 20 gives 400 and a request of 21 gives 21.
                if (requested > 20)
                    time = requested;
            }
            retObj.put("result", "fail");
            Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);

            if (null != callback) {
                retObj.put("result", "success");
                callback.apply(retObj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            if (null != callback) {
                callback.apply(retObj);
            }
        }
    }

    public static void getAppInfo(GameActivity act, JSONObject data, JsResponseCallback callback) {
        JSONObject retObj = new JSONObject();
        try {
            // All fields go into a nested object that is put under "info" only at the end. A
            // JSONException part way through therefore replies with an empty retObj, not a partial
            // "info".
            JSONObject info = new JSONObject();
            String productName = act.getString(R.string.app_short_name);
            String product_version = PackageUtils.getVersionName(act);
            int verCode = PackageUtils.getVersionCode(act);
            info.put("platform", "android");
            info.put("product", productName);
            info.put("product_version", product_version);
            // The version code is sent as a string, for example "12" and not 12.
            info.put("ver_code", verCode + "");
            info.put("os", "android");
            info.put("os_version", android.os.Build.VERSION.RELEASE);
            info.put("lang", SysInfoUtils.GetSysLanguage(act));
            info.put("android_id", SysInfoUtils.GetAndroidID(act));
            info.put("imsi", SysInfoUtils.GetIMSI(act));
            info.put("mfr", SysInfoUtils.GetMFR());
            info.put("network", SysInfoUtils.GetNetInfo(act));
            retObj.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.apply(retObj);
    }

    public static void getUserInfo(GameActivity act, JSONObject data, JsResponseCallback callback) {
        JSONObject retObj = new JSONObject();
        try {
            // The reply is built from fixed values only; nothing is read from the device or from
            // data.
            retObj.put("uid", "4040400");
            retObj.put("nickname", "Guest");
            retObj.put("account", "open");
            retObj.put("city", "0");
            retObj.put("avatar", "https://avatars.example/u/100000?s=40&v=4");

            callback.apply(retObj);


        } catch (Exception e) {
            // On failure an empty object is sent, so the callback still fires exactly once.
            callback.apply(new JSONObject());
        }
    }

    public static void request(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // HttpManager gets the callback and is responsible for replying once its request has run;
        // this handler sends nothing itself.
        HttpManager m = new HttpManager(act, callback);
        m.run(data);
    }

    public static void callError(GameActivity act, JSONObject data, JsResponseCallback callback) {
        if (null != callback) {
            // Echoes the payload back to the caller unchanged.
            callback.apply(data);
        }
    }

    public static void log(GameActivity act, JSONObject data, JsResponseCallback callback) {
        try {
            data.getString("msg");
        } catch (Exception ex) {
        }
    }

    public static void alert(GameActivity act, JSONObject data, JsResponseCallback callback) {
        try {
            // A missing "msg" throws here, and the catch drops it, so no dialog is shown.
            String msg = data.getString("msg");
            alert(act, msg);
        } catch (Exception ex) {

        }
    }

    public static void alert(GameActivity act, String msg) {
        // Builds a dialog that cannot be cancelled, so only the OK button, which dismisses it,
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        //设置title
        builder.setTitle(act.getString(R.string.dialog_title_system_msg));
        builder.setMessage(msg);
        //设置yes事件
        builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public static void perLoadRewardedVideoAd(GameActivity act, JSONObject param, JsResponseCallback callback) {
        LogUtil.d(TAG, "perLoadRewardedVideoAd");
        // 加载广告
        String ad_source = (param != null && param.has("ad_source")) ? param.optString("ad_source") : "";
        if (ad_source.equals("admob")) {

            act.bridge.getAdmobManager().loadAd();

        } else if (ad_source.equals("upads")) {

            act.bridge.getUPAdsManager().loadAd();

        } else if (ad_source.equals("upads_test")) {

            act.bridge.getUPAdsManager().loadAd();

        } else if (ad_source.equals("is")) {
            act.bridge.getIronsManager().loadAd();

        } else if (ad_source.equals("fb")) {
            act.bridge.getFBAdsManager().loadAd();
        }

        JSONObject object = new JSONObject();
        // The reply always says {"has":false} at once, whatever the source and whether a load was
        // started; loading goes on after the reply.
        try {
            object.put("has", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }

    public static void showRewardedVideoAd(GameActivity act, JSONObject param, JsResponseCallback callback) {
        String ad_source = (param != null && param.has("ad_source")) ? param.optString("ad_source") : "";
        if (ad_source.equals("admob")) {

            // The callback is handed to the chosen manager before showAd, so that manager can
            // report the show result later.
            act.bridge.getAdmobManager().setCallback(callback);
            act.bridge.getAdmobManager().showAd();


        } else if (ad_source.equals("upads") || ad_source.equals("upads_test")) {

            act.bridge.getUPAdsManager().setCallback(callback);
            act.bridge.getUPAdsManager().showAd();

        } else if (ad_source.equals("is")) {
            act.bridge.getIronsManager().setCallback(callback);
            act.bridge.getIronsManager().showAd();

        } else if (ad_source.equals("fb")) {
            act.bridge.getFBAdsManager().setCallback(callback);
            act.bridge.getFBAdsManager().showAd();

        } else {
            // An unknown source replies at once with state 0, because no manager will ever answer.
            JSONObject object = new JSONObject();
            try {
                object.put("state", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            callback.apply(object);
        }
    }

    public static void getAdSource(GameActivity act, JSONObject data, JsResponseCallback callback) {
        JSONObject retObj = new JSONObject();
        try {
            JSONArray sources = new JSONArray();
            // The reply is a fixed list of two source names, {"list":["admob","tapjoy"]}, and does
            // not check which managers exist.
            sources.put("admob").put("tapjoy");
            retObj.put("list", sources);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(retObj);
    }

    public static void eventReport(GameActivity act, JSONObject data, JsResponseCallback callback) {
        LogUtil.d(TAG, "========eventReport======");
        String eventName = (data != null && data.has("e")) ? data.optString("e") : "";
        // A "load_finish" event also hides the activity's loading view before the event is passed
        // on to reporting.
        if (eventName.equals("load_finish"))
            act.hideLoadingView();
        UmengUtils.report(act, data);

        JSONObject object = new JSONObject();
        try {
            // The reply is state 1 whatever the report does.
            object.put("state", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }

    public static void initBridge(GameActivity act, JSONObject data, JsResponseCallback callback) {
        LogUtil.d(TAG, "========initBridge======");
        // Marks the bridge as initialised, then confirms with state 1.
        act.bridge.setInit(true);

        JSONObject object = new JSONObject();
        try {
            object.putOpt("state", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }

    public static void share(GameActivity act, JSONObject data, JsResponseCallback callback) {
        LogUtil.d(TAG, "========share======");
        // The configured share text is used unless data has a "data" key, which replaces it even
        // when empty.
        String content = AppConfigure.getShareText();
        if (data != null && data.has("data")) {
            content = data.optString("data");
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser is titled with the app name, and state 1 means only that the chooser was
        // started, not that anything was shared.
        act.startActivity(Intent.createChooser(intent, act.getText(R.string.app_name)));

        JSONObject object = new JSONObject();
        try {
            object.putOpt("state", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }

    public static void gotoGooglePlay(GameActivity act, JSONObject data, JsResponseCallback callback) {
        String appId = act.getPackageName();
        StringBuilder referrer = new StringBuilder();

        if (data != null && data.has("appid")) {
            appId = data.optString("appid");
        }
        // Defaults give a referrer of "anid=app&utm_source=app_share". Each optional utm_* key
        // present adds "&key=value" in a fixed order: medium, term, content, campaign.
        String anid = "app";
        if (data != null && data.has("anid")) {
            anid = data.optString("anid");
        }
        String utm_source = "app_share";
        if (data != null && data.has("utm_source")) {
            utm_source = data.optString("utm_source");
        }
        referrer.append("anid=" + anid);
        referrer.append("&");
        referrer.append("utm_source=" + utm_source);

        if (data != null && data.has("utm_medium")) {
            String utm_medium = data.optString("utm_medium");
            referrer.append("&");
            referrer.append("utm_medium=" + utm_medium);
        }
        if (data != null && data.has("utm_term")) {
            String utm_term = data.optString("utm_term");
            referrer.append("&");
            referrer.append("utm_term=" + utm_term);
        }
        if (data != null && data.has("utm_content")) {
            String utm_content = data.optString("utm_content");
            referrer.append("&");
            referrer.append("utm_content=" + utm_content);
        }
        if (data != null && data.has("utm_campaign")) {
            String utm_campaign = data.optString("utm_campaign");
            referrer.append("&");
            referrer.append("utm_campaign=" + utm_campaign);
        }

        // An "appid" given as an empty string falls back to the app's own package name.
        if (TextUtils.isEmpty(appId))
            appId = act.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // appendQueryParameter encodes the whole referrer, so its own "&" and "=" stay inside the
        // single referrer parameter and do not split the market query.
        intent.setData(Uri.parse("market://details").buildUpon().appendQueryParameter("id", appId).appendQueryParameter("referrer", referrer.toString()).build());
        intent.setPackage("com.android.vending");
        // The store activity opens as a separate document task and is kept out of the history
        // stack.
        int flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flag);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Without the store app, the same encoded id and referrer query is reused on the web
            // store URL. Neither path sends a reply through the callback.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?" + intent.getData().getEncodedQuery())));
        }
    }

    public static void isInstallApp(GameActivity act, JSONObject data, JsResponseCallback callback) {
        // A missing "appid" gives an empty key, which no installed package name matches, so the
        // state is 0.
        String key = (data != null && data.has("appid")) ? data.optString("appid") : "";
        PackageManager pManager = act.getPackageManager();
        int ret = 0;
        List<PackageInfo> packagelist = pManager.getInstalledPackages(0);
        if (packagelist != null) {
            // Linear search over all installed packages; the first exact package-name match sets
            // state 1 and stops the loop.
            for (int i = 0; i < packagelist.size(); i++) {
                PackageInfo pak = packagelist.get(i);
                if (pak.packageName.equals(key)) {
                    ret = 1;
                    break;
                }
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.putOpt("state", ret);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }


    public static void openWebPage(GameActivity act, JSONObject data, JsResponseCallback callback) {
        String url = (data != null && data.has("url")) ? data.optString("url") : "";
        Log.d(TAG, "openWebPage:" + url);

        // A non-empty URL is opened inside GameBoxActivity through the "url" extra. An empty reply
        // is sent either way.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(act, GameBoxActivity.class);
            intent.putExtra("url", url);
            act.startActivity(intent);
        }
        callback.apply(new JSONObject());
    }

    public static void openApp(GameActivity act, JSONObject data, JsResponseCallback callback) {
        LogUtil.d(TAG, "========openApp======");
        String appID = (data != null && data.has("appid")) ? data.optString("appid") : "";
        PackageManager manager = act.getPackageManager();
        // Returns null when the package has no launch entry or is not installed, and that null
        // gives state 0.
        Intent i = manager.getLaunchIntentForPackage(appID);
        if (i != null)
            act.startActivity(i);
        JSONObject object = new JSONObject();
        try {
            object.putOpt("state", i != null ? 1 : 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);
    }

    public static void setClipboardData(final GameActivity view, final JSONObject data, final JsResponseCallback callback) {
        final String content = (data != null && data.has("data")) ? data.optString("data") : "";
        // The clipboard write and the reply run on a new thread, so the callback is called off the
        // calling thread.
        Thread thread = new Thread() {
            public void run() {
                // Gives this background thread a Looper before the clipboard service is fetched on
                // it.
                Looper.prepare();
                ClipboardManager cmb = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("state", 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.apply(object);
                // Quitting before loop makes loop hand out only messages already due and then
                // return, so the thread can end and does not block.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        thread.start();
    }

    public static void getClipboardData(final GameActivity view, final JSONObject data, final JsResponseCallback callback) {
        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();
                ClipboardManager cmb = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
                String content = "";
                // Only the first item's text is read; an empty clipboard or a non-text item gives
                // an empty "data" while "state" stays 1.
                if (cmb.hasPrimaryClip()) {
                    CharSequence clipText = cmb.getPrimaryClip().getItemAt(0).getText();
                    if (clipText != null) {
                        content = clipText.toString();
                    }
                }
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("state", 1);
                    object.putOpt("data", content);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.apply(object);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        thread.start();
    }

    public static void sendEmail(GameActivity act, JSONObject data, JsResponseCallback callback) {
        String mailto = (data != null && data.has("mailto")) ? data.optString("mailto") : "";
        String subject = (data != null && data.has("subject")) ? data.optString("subject") : "";
        String content = (data != null && data.has("text")) ? data.optString("text") : "";
        Intent i = new Intent(Intent.ACTION_SEND);
        // The rfc822 type asks for apps that handle email messages, and the single "mailto" value
        // becomes the only recipient.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, content);
        int state = 1;
        JSONObject object = new JSONObject();
        try {
            act.startActivity(i);
        } catch (Exception ex) {
            // State 0 means starting the send intent threw, for example when no app handles it.
            state = 0;
        }
        try {
            object.putOpt("state", state);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.apply(object);

    }
}
