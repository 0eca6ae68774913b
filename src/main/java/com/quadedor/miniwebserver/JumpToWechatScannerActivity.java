/*
 * Acts as a one-shot launcher: on creation it tries to open another app's launcher activity with a
 * shortcut extra, then ends the whole process when a result comes back. launchWechatScanner builds
 * the explicit intent and asks isIntentResolvable first; when nothing matches, it only shows a
 * toast.
 */
package com.quadedor.miniwebserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

public class JumpToWechatScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_to_wechat_scanner);
        launchWechatScanner(this);
    }

    @SuppressLint("WrongConstant")
    private static void launchWechatScanner(Activity activity) {
        ComponentName WECHAT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        Intent intent = new Intent();
        intent.setComponent(WECHAT);
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        // Starting for a result with request code 1 is what lets onActivityResult run later. That
        // code is not checked there.
        if (isIntentResolvable(activity, intent))
            activity.startActivityForResult(intent, 1);
        else
            Toast.makeText(activity, "未安装微信～", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result, whatever its request or result code, ends the process rather than just
        // finishing this activity.
        System.exit(0);
    }

    /**
     * Returns true only when at least one activity matches the intent under MATCH_DEFAULT_ONLY. A
     * null package manager, or a null or empty list, gives false.
     */
    static boolean isIntentResolvable(Activity activity, Intent intent) {
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList != null && resolveInfoList.size() > 0;
    }
}
