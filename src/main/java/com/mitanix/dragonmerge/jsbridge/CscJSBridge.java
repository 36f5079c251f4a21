/*
 * Routes JSON messages from the Egret game's JavaScript to Java static handler methods, which it
 * finds by reflection on a supplied class and keys by method name. The constructor builds that
 * name-to-method map and the whitelist of public API names. It also registers the engine's
 * external interfaces, where "sendToNative" feeds call and the others only log, and it creates
 * four ad managers. call chooses a JS callback, looks up handlerName, checks the whitelist or
 * authorization, and then runs the handler or reports an error through the handler named
 * "callError". queueMessage sends data back over "sendToJS", and the stored callbacks are fired
 * later by lifecycle and ad events.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.text.TextUtils;

import com.mitanix.dragonmerge.GameActivity;
import com.mitanix.dragonmerge.ads.AdmobManager;
import com.mitanix.dragonmerge.ads.FBAdsManager;
import com.mitanix.dragonmerge.ads.IronsManager;
import com.mitanix.dragonmerge.ads.UPAdsManager;
import com.mitanix.dragonmerge.utils.LogUtil;
import com.mitanix.dragonmerge.utils.SysInfoUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class CscJSBridge {
    private final String TAG = "CscJSBridge";
    /**
     * Filled only by the constructor. When two qualifying methods share a name, the one met later
     * in getDeclaredMethods order replaces the earlier one, and that order is not specified.
     */
    private HashMap<String, Method> mMethodsMap;
    private GameActivity mActivity;
    /**
     * Only affects logging: queueMessage warns when this is false but still sends the message.
     */
    private boolean isInit = false;
    private String appHost = "";
    /**
     * When true, names in appJsApis may run in addition to those in pubApis; when false, any
     * non-public name is answered with "access denied".
     */
    private boolean appAuthed = false;

    private HashSet<String> appJsApis = new HashSet<>();
    /**
     * Names that call allows without checking appAuthed. A name listed here still needs a
     * registered handler.
     */
    private HashSet<String> pubApis = new HashSet<>();
    private AdmobManager admobManager;
    private UPAdsManager upadsManager;
    private IronsManager ironsManager;
    private FBAdsManager fbAdsManager;

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * The handler class c must declare its entry points as public static methods with exactly
     * three parameters. gameActivity must already provide getNativeAndroid, because the interfaces
     * are registered here.
     */
    public CscJSBridge(GameActivity gameActivity, Class<?> c) {
        this.mActivity = gameActivity;
        try {
            mMethodsMap = new HashMap<>();
            // 反射获得注册JS接口的类的所有方法
            // 收集这个类中修饰符恰为 public static 的方法
            Method[] methods = c.getDeclaredMethods();
            for (Method method : methods) {
                // The modifier check is an exact equality, so extra flags exclude a method. For
                // example, public static final gives 0x19, which is not 0x9, so that method is
                // never registered.
                if (method.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC) && method.getParameterTypes().length == 3) {
                    // The key is the bare method name, so only the (activity, data, callback) form
                    // is registered: a helper overload such as alert(act, msg) does not take it.
                    String methodName = genJavaMethodSign(method);
                    if (methodName != null)
                        this.mMethodsMap.put(methodName, method);
                }
            }
        } catch (Exception e) {
            // After a reflection failure, construction still continues with an empty or partial
            // map. Every later call then finds no handler, and with "callError" also missing, call
            // returns without telling JS anything.
            LogUtil.e(TAG, "init js error:" + e.getMessage());
        }

        {
            // 优先判断是否公共接口，如果是就直接执行；如果不是，再判断当前用户是否被授权执行此接口，如果授权了就执行，没有授权就报无权限。
            pubApis.add("appJsApis");
            pubApis.add("checkJsApi");
            pubApis.add("verifyJSAPI");
            // App
            pubApis.add("getAppInfo");
            pubApis.add("openWebPage");
            pubApis.add("getUserInfo");
            pubApis.add("alert");
            // Nav
            pubApis.add("appJump");
            pubApis.add("goBack");
            // 外部callback响应
            pubApis.add("onShow");
            pubApis.add("onHide");
            pubApis.add("offShow");
            pubApis.add("offHide");
            // UI
            pubApis.add("vibrateLong");
            pubApis.add("vibrateShort");
            pubApis.add("setCallbackResult");
            pubApis.add("getNetworkType");
            pubApis.add("postMessage");
            // #AD
            pubApis.add("hasAd");
            pubApis.add("perLoadRewardedVideoAd");
            pubApis.add("showRewardedVideoAd");
            pubApis.add("onShowRewardedVideoAd");
            pubApis.add("onFailedToShowRewardedAd");
            pubApis.add("onClickRewardedVideoAd");
            pubApis.add("eventReport");
            pubApis.add("initBridge");
            pubApis.add("getAdSource");
            pubApis.add("request");
            pubApis.add("share");
            pubApis.add("isInstallApp");
            pubApis.add("gotoGooglePlay");
            pubApis.add("openApp");
            pubApis.add("setClipboardData");
            pubApis.add("getClipboardData");
            pubApis.add("sendEmail");
        }
        // === 注册标准浏览器事件监听
        this.mActivity.getNativeAndroid().setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    call(mActivity, obj);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        });

        // === 注册Egret Runtime引擎内部消息
        // 扩展Runtime JS脚本报错
        this.mActivity.getNativeAndroid().setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LogUtil.e(TAG, "[onJSError]: " + message);
            }
        });
        // 引擎发过来的错误
        this.mActivity.getNativeAndroid().setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // The value is read only to check that the "error" key is present. A message
                    // without it logs the parse failure and returns before the message itself is
                    // logged.
                    String error = json.getString(appError);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "onError message failed to analyze");
                    return;
                }
                LogUtil.e(TAG, "[onError]: " + message);
            }
        });
        // 引擎内部状态
        this.mActivity.getNativeAndroid().setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String curState = "";
                try {
                    JSONObject json = new JSONObject(message);
                    // curState stays empty when the key is missing. The raw message is still
                    // logged below, but only in a debug build.
                    curState = json.getString(appState);
                } catch (JSONException e) {
                    LogUtil.e(TAG, " onState message failed to analyze");
                }
                String logMessage = "[onState]: " + message;
                if (SysInfoUtils.isInDebug(mActivity)) {
                    // Debug 模式下打印引擎状态
                    LogUtil.i(TAG, logMessage);
                }

                // This compares the whole raw text, so a running state with different spacing or
                // with extra keys does not match.
                if (("{\"state\":\"running\"}").equals(message)) {
                    // 引擎 Ready
                }
            }
        });
        // 监听游戏开始启动
        this.mActivity.getNativeAndroid().setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LogUtil.i(TAG, "[egretGameStarted]: " + message);
            }
        });
        // Built once per bridge and shared through the getters at the end of the class.
        admobManager = new AdmobManager(mActivity);
        upadsManager = new UPAdsManager(mActivity);
        ironsManager = new IronsManager(mActivity);
        fbAdsManager = new FBAdsManager(mActivity);

    }

    /**
     * Returns only the bare name, so handlers are looked up by name alone and JS cannot pick
     * between overloads.
     */
    private String genJavaMethodSign(Method actionMethod) {
        return actionMethod.getName();
    }

    public void call(GameActivity activity, JSONObject paramObject) {
        if (paramObject == null)
            return;

        Method targetMethod = null;
        JsResponseCallback cb = null;

        // 反射调用参数：activity, data, callback
        Object[] callData = new Object[3];
        String actionName = "";
        try {
            // responseId 不再产生回调，回调使用 callbackId
            if (paramObject.has("responseId")) {
                String responseId = paramObject.getString("responseId");
            } else if (paramObject.has("callbackId")) {
                String callbackId = paramObject.getString("callbackId");
                if (!TextUtils.isEmpty(callbackId)) {
                    cb = new JsResponseCallback(this, callbackId);
                }
            }
            // handlerName 代表要执行java的方法，找到这个方法，然后把 data 数据传进去。
            actionName = paramObject.getString("handlerName");
            JSONObject actionArgs = paramObject.getJSONObject("data");

            targetMethod = mMethodsMap.get(actionName);
            callData[0] = activity;
            callData[1] = actionArgs;
            callData[2] = cb;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject tipData = new JSONObject();
        // 优先判断是否公共接口，如果是就直接执行；
        // 如果不是，再判断当前用户是否被授权执行此接口，如果授权了就执行，没有授权就报无权限。
        if (targetMethod == null) {
            try {
                tipData.put("msg", "failed_function not exist");
                Method method = mMethodsMap.get("callError");
                callData[1] = tipData;
                // The target is null because handlers are static. If "callError" itself is not
                // registered, the resulting exception is swallowed and JS gets no reply.
                method.invoke(null, callData);
            } catch (Exception e1) {
                // 上报错误失败时忽略
            }
            return;
        } else if (pubApis.contains(actionName) || (appAuthed && appJsApis.contains(actionName))) {
            // 如果是公共接口，或者当前页面的有授权接口+本接口被授权的情况下才执行
        } else {
            try {
                // Reaching this block means either the page is not authorized, or it is authorized
                // but the name is not in appJsApis, so one of the two messages is always set.
                if (!appAuthed) {
                    tipData.put("msg", "failed_access denied");
                } else if (!appJsApis.contains(actionName)) {
                    tipData.put("msg", "failed_no permission to execute method:" + actionName);
                }

                Method method = mMethodsMap.get("callError");
                callData[1] = tipData;
                method.invoke(null, callData);
                return;
            } catch (Exception e1) {
                // 上报错误失败时忽略
            }

            return;
        }

        Object data = null;
        try {
            // The handler's return value is only logged. Exceptions thrown inside the handler are
            // printed and never reported back to JS.
            data = targetMethod.invoke(null, callData);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (data != null) {
            LogUtil.d(TAG, "callback:data=" + data.toString());
        }
    }

    public void queueMessage(JSONObject data) {
        if (!isInit) {
            LogUtil.w(TAG, "Js bridge is not init");
        }
        // Sent whether or not isInit is set. A null data throws here.
        mActivity.getNativeAndroid().callExternalInterface("sendToJS",data.toString());
    }

    /**
     * Only logs; nothing is forwarded to JS.
     */
    public void onActivityResult(JSONObject paramObject) {
        LogUtil.d(TAG, "onActivityResult");

    }

    // Web View Event
    JsResponseCallback onShowcallback;
    JsResponseCallback onHidecallback;
    JsResponseCallback onShowVideocallback;
    JsResponseCallback onFailedToShowcallback;
    JsResponseCallback onClickVideoAdCallback;

    public void setOnShowCallback(JsResponseCallback callback) {
        onShowcallback = callback;
        // The callback must be non-null because its id is logged. To remove a callback, use the
        // clear methods instead.
        LogUtil.i(TAG, "setOnShowCallback()" + callback.getCallbackId());
    }

    public void setOnHideCallback(JsResponseCallback callback) {
        onHidecallback = callback;
        LogUtil.i(TAG, "setOnHideCallback()" + callback.getCallbackId());
    }

    public void clearOnShowCallback() {
        onShowcallback = null;
        LogUtil.i(TAG, "clearOnShowCallback()");
    }

    public void clearOnHideCallback() {
        onHidecallback = null;
        LogUtil.i(TAG, "clearOnHideCallback()");
    }

    public void setOnShowVideocallback(JsResponseCallback callback) {
        onShowVideocallback = callback;
        LogUtil.i(TAG, "setOnShowVideocallback()" + callback.getCallbackId());
    }

    /**
     * Does nothing when no callback is set. The callback is not cleared after it fires, so it runs
     * again on the next event.
     */
    public void onShowVideocallback(JSONObject results) {
        if (onShowVideocallback != null) {
            LogUtil.i(TAG, "onShowVideocallback()" + onShowVideocallback.getCallbackId());
            onShowVideocallback.apply(results);
        }
    }

    public void setOnFailedToShowcallback(JsResponseCallback callback) {
        onFailedToShowcallback = callback;
        LogUtil.i(TAG, "setOnFailedToShowcallback()" + callback.getCallbackId());
    }

    public void onFailedToShowcallback(JSONObject results) {
        if (onFailedToShowcallback != null) {
            onFailedToShowcallback.apply(results);
        }
    }

    public void setOnClickVideoAdCallback(JsResponseCallback callback) {
        onClickVideoAdCallback = callback;
        LogUtil.i(TAG, "setOnClickVideoAdCallback()" + callback.getCallbackId());
    }

    public void onClickVideoAdCallback(JSONObject results) {
        if (onClickVideoAdCallback != null) {
            onClickVideoAdCallback.apply(results);
        }
    }

    /**
     * Fires the stored onShow callback with the fixed string "confirm ", which ends in a trailing
     * space.
     */
    public void onViewResume() {
        if (onShowcallback != null) {
            onShowcallback.apply("confirm ");
        }
    }

    /**
     * Same pattern as onViewResume, for the onHide callback.
     */
    public void onViewStop() {
        if (onHidecallback != null) {
            onHidecallback.apply("confirm ");
        }
    }

    public AdmobManager getAdmobManager() {
        return admobManager;
    }

    public UPAdsManager getUPAdsManager() {
        return upadsManager;
    }

    public IronsManager getIronsManager() {
        return ironsManager;
    }
    public FBAdsManager getFBAdsManager() {return fbAdsManager;}

    public static final String appState = "state";
    public static final String appError = "error";
}
