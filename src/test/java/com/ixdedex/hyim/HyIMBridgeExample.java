package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixdedex.hyim.activity.MsgPraiseActivity;
import com.ixdedex.hyim.provider.NewSysMsgProvider;
import com.ixdedex.hyim.utils.PrefUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * React Native's JS engine can't run here, so this example does the host's part: a
 * ReactApplicationContext whose bridge records what is emitted to JS (its CatalystInstance can't be
 * made here, as loading the bridge's classes asks for React Native's native library), HyIMPackage
 * creating the module, and the module's methods called as JS calls them.
 */
public class HyIMBridgeExample extends AppTestBase {
    /** Each event emitted to JS, as name and data. */
    static final List<Object[]> emitted = new ArrayList<>();

    /** A React Native host whose bridge to JS records what is emitted. */
    static HyIMModule hostModule() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                        new Class<?>[]{jsInterface}, (proxy, method, args) -> emitted.add(args)));
            }
        };
        List<NativeModule> modules = new HyIMPackage().createNativeModules(context);
        return (HyIMModule) modules.get(0);
    }

    @Test
    public void jsHandsOverAccountOpensListsReadsCountsAndGetsEvents() {
        HyIMModule module = hostModule();
        assertEquals("HyIMModule", module.getName());

        module.setUserInfo("bob", "bob123");
        assertEquals("bob", PrefUtils.getString(RuntimeEnvironment.getApplication(), "userName", ""));
        assertEquals("bob123", PrefUtils.getString(RuntimeEnvironment.getApplication(), "passWord", ""));

        module.openMsgList("msg_praise");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MsgPraiseActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ContentValues values = new ContentValues();
        values.put("msg_type", "msg_praise");
        values.put("msgnum", "3");
        app.getContentResolver().insert(NewSysMsgProvider.URI_NEWSYSMSG, values);
        List<Object> counts = new ArrayList<>();
        Callback callback = args -> counts.add(args[0]);
        module.getUnreadCount("msg_praise", callback);
        module.getUnreadCount("msg_order", callback);
        assertEquals(List.of(3, 0), counts);

        emitted.clear();
        module.pushMessgeToJs("msg_praise", "7");
        assertEquals("msg_praise", emitted.get(0)[0]);
        assertEquals("7", emitted.get(0)[1]);
    }
}
