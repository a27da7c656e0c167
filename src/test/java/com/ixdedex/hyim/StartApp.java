/*
 * Launches the activity that the package manager reports as the launcher and prints each visible
 * text view on its screen. It then stores alice's credentials in preferences and presses login. It
 * waits until a toast is shown and alice's nickname is in the contacts provider, then prints the
 * button label and the toast. Its printed output is the main result; it asserts only that a toast
 * appeared.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.constants.MyApplication;
import com.ixdedex.hyim.provider.ContactsProvider;
import com.ixdedex.hyim.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric: the manifest's launcher activity, logged in as
 * alice against the stand-in server, printing what its screen shows. See the README.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = MyApplication.appContext.getPackageManager()
                .getLaunchIntentForPackage(MyApplication.appContext.getPackageName());
        // The launch intent names the launcher only by class name, so the class is loaded and
        // narrowed to Activity for Robolectric to build.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", its screen shows:");
        print(activity.getWindow().getDecorView(), "  ");

        // The click logs in as alice with only these two preference values set, under the keys
        // "userName" and "passWord".
        PrefUtils.setString(activity, "userName", "alice");
        PrefUtils.setString(activity, "passWord", "alice123");
        ((Button) activity.findViewById(R.id.btn_login)).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && first(ContactsProvider.URI_CONTACT, "nickname", "account=?", ALICE) != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        System.out.println("Pressed " + ((Button) activity.findViewById(R.id.btn_login)).getText()
                + " as alice, toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the view tree depth first and prints each shown TextView, including buttons, with the
     * same indent at every depth.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
