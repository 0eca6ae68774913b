package com.quadedor.miniwebserver.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查存储权限: the server reads the chosen folder, so the storage permissions that the manifest
 * declares are asked for each time the screen comes to the front, until the user refuses them.
 */
public class CheckPermissionsActivity extends AppCompatActivity {

    /**
     * Request code 0 is never checked in the result callback.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Cleared after the first refusal and never set back, so this instance stops asking. A newly
     * created screen starts at true and asks again.
     */
    private boolean needCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (needCheck) {
            List<String> missing = new ArrayList<String>();
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                // Only permissions still missing are asked for. When all are granted, nothing is
                // requested.
                requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One refused permission is enough to stop asking. An empty grantResults leaves needCheck
        // true, so the next resume asks again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                needCheck = false;
                Toast.makeText(this, "未授予存储权限，无法读取要分享的目录", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
