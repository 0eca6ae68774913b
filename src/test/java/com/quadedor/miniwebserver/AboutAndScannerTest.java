/*
 * Checks with Robolectric two screens reached from the main menu. The about screen's links must
 * start view intents for their pages. The scanner screen must show a toast when the scanner app is
 * not installed. Once the shadow package manager knows that app's launcher activity, the scanner
 * screen must instead start it for a result with the shortcut extra.
 */
package com.quadedor.miniwebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndScannerTest {

    @Test
    public void aboutLinksOpenTheirPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(about);

        about.findViewById(R.id.tv_ExFilePicker).performClick();
        // getNextStartedActivity pops the recorded intent, so the later check sees only what the
        // author link's click started.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://github.com/bartwell/ExFilePicker"), intent.getData());

        about.findViewById(R.id.tv_author).performClick();
        assertEquals(Uri.parse("https://www.coolapk.com/"), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void scannerWithoutWechatShowsToast() {
        // No package is registered for the launcher component, so a toast is expected and
        // assertNull shows no start-for-result was recorded.
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(JumpToWechatScannerActivity.class).setup().get());
        assertEquals("未安装微信～", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void scannerOpensWechatScanner() throws Exception {
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(wechat);
        // Besides the component itself, the test gives it an ACTION_VIEW filter in the default
        // category, the form an implicit view intent needs to match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(wechat, filter);
        ShadowActivity.IntentForResult started = shadowOf(
                Robolectric.buildActivity(JumpToWechatScannerActivity.class).setup().get()).getNextStartedActivityForResult();
        // The started intent must name that exact component, carry the shortcut flag as true and
        // use request code 1.
        assertEquals(wechat, started.intent.getComponent());
        assertTrue(started.intent.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        assertEquals(1, started.requestCode);
    }
}
