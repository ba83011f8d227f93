/*
 * Checks that the launch intent the package manager resolves from the manifest targets Act_Start.
 * It then builds that activity from the intent and clicks its buttons in turn, asserting which
 * activity each click starts. The buttons and screens arrays are matched by index, so they must
 * keep the same length and order.
 */
package com.mivanix;

import static com.mivanix.TestSupport.pref;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.mivanix.FeaturesZone.Order.Views.Act_Orders;
import com.mivanix.FeaturesZone.Order.Views.Act_SubmitOrderStep1;
import com.mivanix.FeaturesZone.Start.Views.Act_Start;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_CoustomEdit;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_CoustomRegister;
import com.mivanix.FeaturesZone.UserAccount.Views.Act_Login;
import com.mivanix.aftab8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the manifest's launch intent opens the launcher, whose buttons start each job. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launchIntentOpensLauncherWhoseButtonsStartEachScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must point at Act_Start for the rest of the test to reach the
        // launcher.
        assertEquals(Act_Start.class.getName(), launch.getComponent().getClassName());
        Act_Start start = Robolectric.buildActivity(Act_Start.class, launch).setup().get();
        // start_btn_edit appears twice: while logged out it leads to Act_Login, and on the final
        // click, after login, it leads to Act_CoustomEdit.
        int[] buttons = {R.id.start_btn_register, R.id.start_btn_login, R.id.start_btn_edit, R.id.start_btn_checkout, R.id.start_btn_orders, R.id.start_btn_edit};
        Class<?>[] screens = {Act_CoustomRegister.class, Act_Login.class, Act_Login.class, Act_SubmitOrderStep1.class, Act_Orders.class, Act_CoustomEdit.class};
        for (int i = 0; i < buttons.length; i++) {
            // The login flag is set only before the last click, so every earlier click runs logged
            // out.
            if (i == buttons.length - 1) pref().SetValue("pref_islogin2", true);
            start.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each started intent off the queue, so each click's
            // intent is read exactly once, in order.
            assertEquals(screens[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
