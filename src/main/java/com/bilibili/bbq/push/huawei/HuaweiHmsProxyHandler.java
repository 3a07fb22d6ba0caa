/*
 * Hooks into the HMS agent's client-connection events through reflection, so the agent classes are
 * never referenced directly. register loads the agent's callback interface and its manager
 * singleton by name. It wraps a ConnectCallback in a dynamic proxy backed by this handler and
 * registers that proxy with the manager. Each onConnect the agent then makes on the proxy reaches
 * invoke, which unpacks the result code and the client and passes them to the callback.
 */
package com.bilibili.bbq.push.huawei;

import com.huawei.hms.api.HuaweiApiClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import tv.danmaku.android.log.BLog;

class HuaweiHmsProxyHandler implements InvocationHandler {
    /**
     * Receives the connection result code and the connected client from each forwarded onConnect
     * call.
     */
    interface ConnectCallback {
        void onConnect(int rst, HuaweiApiClient client);
    }

    private ConnectCallback callback;

    private HuaweiHmsProxyHandler(ConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // Only an onConnect call whose arguments are exactly an Integer and a HuaweiApiClient
            // is forwarded. Any other method called on the proxy does nothing and gets null back.
            if (method.getName().equals("onConnect") && args.length == 2 && args[0] instanceof Integer
                    && args[1] instanceof HuaweiApiClient) {
                BLog.i("HuaweiHmsProxyHandler", "HuaweiHmsProxyHandler onConnect called");
                callback.onConnect(((Integer) args[0]).intValue(), (HuaweiApiClient) args[1]);
            }
        } catch (Exception e) {
            BLog.e("HuaweiHmsProxyHandler", e.getMessage());
        }
        return null;
    }

    // 通过反射向HMS Agent注册连接回调
    static void register(ConnectCallback callback) {
        try {
            Class callbackClass = Class.forName("com.huawei.android.hms.agent.common.IClientConnectCallback");
            Object connectCallback = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class<?>[]{callbackClass}, new HuaweiHmsProxyHandler(callback));
            Class managerClass = Class.forName("com.huawei.android.hms.agent.common.ApiClientMgr");
            // INST is read as a static field, so get takes null as its target.
            Object manager = managerClass.getField("INST").get(null);
            Method registerMethod = managerClass.getMethod("registerClientConnect", new Class<?>[]{callbackClass});
            registerMethod.invoke(manager, connectCallback);
        } catch (Exception e) {
            BLog.e("HuaweiHmsProxyHandler", e.getMessage());
        }
    }
}
