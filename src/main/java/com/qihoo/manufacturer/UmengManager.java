/*
 * Drives an optional third-party push agent entirely through reflection, so nothing here links
 * against com.umeng.message at compile time. register first checks a stored open-status flag. It
 * then gets PushAgent.getInstance(context) and passes a dynamic proxy of IUmengRegisterCallback to
 * register. On success, that proxy calls enable and hands the device token to the caller's
 * Callback. enable and disable share umengAble, whose IUmengCallback proxy calls unregister after
 * a successful disable. Reflective failures are reported through QDasManager.onError instead of
 * being thrown to the caller.
 */
package com.qihoo.manufacturer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UmengManager {
    private static final String TAG = UmengManager.class.getSimpleName();

    public static void register(final Context context, final Callback callback) {
        // When the stored flag is off, the method returns without calling the callback at all, so
        // callers must not wait for a result in that case.
        if(!SharePreferenceUtils.getInstance(context).getUmengOpenStatus()) {
            return;
        }
        try {
            Class<?> clazz1 = Class.forName("com.umeng.message.PushAgent");
            Method method = clazz1.getMethod("getInstance", Context.class);
            Object invoke = method.invoke(null, context);
            Class<?> clazz2 = Class.forName("com.umeng.message.IUmengRegisterCallback");
            // The handler matches only on the method name, so any interface method other than
            // onSuccess or onFailure falls through and returns null.
            Object loadListener = Proxy.newProxyInstance(context.getApplicationContext().getClassLoader(),
                    new Class[]{clazz2}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            try {
                                if (TextUtils.equals(method.getName(), "onSuccess")) {
                                    // enable runs before the callback is checked, so the agent is
                                    // switched on after every successful registration, even when
                                    // callback is null.
                                    enable(context);
                                    // The token is taken as a String from the first argument. A
                                    // failed cast or a missing argument is caught below, so the
                                    // proxy never throws back into the agent.
                                    String deviceToken = (String) args[0];
                                    if (callback != null) {
                                        callback.onSuccess(deviceToken);
                                    }
                                }
                                if (TextUtils.equals(method.getName(), "onFailure")) {
                                    String code = (String) args[0];
                                    String msg = (String) args[1];
                                    if (callback != null) {
                                        callback.onFailure(code, msg);
                                    }
                                }
                            } catch (Throwable e) {
                            }
                            return null;
                        }
                    }
            );
            // register is looked up with the callback interface as its parameter type. If that
            // lookup or the call fails, control reaches the outer catch, which reports and logs
            // the Throwable.
            Method registerMethod = clazz1.getMethod("register", clazz2);
            registerMethod.invoke(invoke, loadListener);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            LogUtils.i(TAG, "Throwable :" + e.toString());
        }
    }

    /**
     * Unlike register, this does not check the stored open-status flag; it calls the no-argument
     * unregister on the agent singleton.
     */
    public static void unregister(Context context) {
        try {
            Class<?> clazz = Class.forName("com.umeng.message.PushAgent");
            Method method = clazz.getMethod("getInstance", Context.class);
            Object invoke = method.invoke(null, context);
            Method umengMethod = clazz.getMethod("unregister");
            umengMethod.invoke(invoke);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
            LogUtils.i(TAG, "Throwable :" + e.toString());
        }
    }

    public static void enable(Context context) {
        umengAble(context, "enable");
    }

    public static void disable(Context context){
        umengAble(context, "disable");
    }

    /**
     * methodName serves both as the PushAgent method to call and as the flag the proxy checks.
     * Only "enable" and "disable" reach here. A successful "disable" chains into unregister. A
     * successful "enable" and every onFailure do nothing further.
     */
    private static void umengAble(final Context context, final String methodName) {
        try {
            Class<?> clazz = Class.forName("com.umeng.message.PushAgent");
            Method setAliasType = clazz.getMethod("getInstance", Context.class);
            Object invoke = setAliasType.invoke(null, context);
            Class<?> clazzCallback = Class.forName("com.umeng.message.IUmengCallback");
            Object loadListener = Proxy.newProxyInstance(context.getApplicationContext().getClassLoader(),
                    new Class[]{clazzCallback}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            if (method != null) {
                                try {
                                    if (TextUtils.equals(method.getName(), "onSuccess")) {
                                        if (TextUtils.equals(methodName, "disable")){
                                            unregister(context);
                                        }
                                    }
                                    if (TextUtils.equals(method.getName(), "onFailure")) {
                                    }
                                } catch (Throwable e) {
                                }
                            }
                            return null;
                        }
                    }
            );
            // Failures on this path are only reported to QDasManager; unlike register and
            // unregister, they are not logged.
            Method start = clazz.getMethod(methodName, clazzCallback);
            start.invoke(invoke, loadListener);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * onSuccess receives the device token. onFailure receives the agent's two failure strings in
     * the order the agent passes them.
     */
    public interface Callback {
        public void onSuccess(String deviceToken);
        public void onFailure(String s, String s1);
    }
}
