/*
 * Drives the main screen under Robolectric with storage permission granted beforehand. It checks
 * how the shown URL and its QR code follow the saved port, the IPv6 box and typed ports, and it
 * covers the share and view intents, the index preference, the back key, the menu, the permission
 * request and the folder picker round trip. QR checks read the bitmap back out of the ImageView
 * and decode it with ZXing, so they compare content, not pixels. open() rebuilds the activity, so
 * a test can change saved preferences or permissions and see the effect on a fresh screen.
 */
package com.quadedor.miniwebserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private ShadowActivity shadow;
    private TextView ipText;
    private ImageView qrcodeView;

    @Before
    public void setUp() {
        // Granting both permissions before the first open means no request is expected, which
        // asksForStoragePermissionsUntilRefused checks with assertNull.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        open();
    }

    /**
     * Replaces activity, shadow and both view fields together, so later helpers always inspect the
     * newest instance.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        ipText = activity.findViewById(R.id.tv_server_ip);
        qrcodeView = activity.findViewById(R.id.iv_qrcode);
    }

    private Bitmap qrBitmap() {
        // The cast fails unless the view holds a bitmap-backed drawable.
        return ((BitmapDrawable) qrcodeView.getDrawable()).getBitmap();
    }

    /**
     * Copies the ARGB pixels into a luminance source and binarizes them before decoding;
     * QRCodeReader throws when it cannot find or read a code, failing the test.
     */
    private String decodeQr() throws Exception {
        Bitmap bitmap = qrBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private Intent chosen() {
        // Sharing goes through a chooser, so the intent that carries the content is the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensWithUrlAndQrCodeOfSavedPort() throws Exception {
        // With no saved lastPort and the IPv6 box off, the screen is expected to show port 8088 on
        // 127.0.0.1.
        assertEquals("http://127.0.0.1:8088", ipText.getText().toString());
        assertEquals(ipText.getText().toString(), decodeQr());

        // commit() writes synchronously, so the rebuilt activity reads 9123 from the data
        // preferences when it is created.
        activity.getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("lastPort", "9123").commit();
        open();
        assertEquals("http://127.0.0.1:9123", ipText.getText().toString());
        assertEquals("9123", ((EditText) activity.findViewById(R.id.et_server_port)).getText().toString());
        assertEquals(ipText.getText().toString(), decodeQr());
    }

    @Test
    public void tappingUrlOpensIt() {
        ipText.performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8088"), intent.getData());
    }

    @Test
    public void shareSendsUrlAsText() {
        activity.findViewById(R.id.btn_share_link).performClick();
        Intent sent = chosen();
        assertEquals("text/plain", sent.getType());
        assertEquals("http://127.0.0.1:8088", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingQrCodeSharesItAsJpeg() {
        qrcodeView.performClick();
        File file = new File(activity.getExternalCacheDir(), "qrcode_tmp.jpg");
        // length() is 0 for a missing file, so this proves a non-empty JPEG was written to the
        // external cache before the share.
        assertTrue(file.length() > 0);
        Intent sent = chosen();
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ipv6ByBoxAndByLabel() throws Exception {
        // Keeping the old bitmap lets assertNotSame show that a new QR bitmap was made, not only
        // new URL text.
        Bitmap before = qrBitmap();
        ((CheckBox) activity.findViewById(R.id.cb_ipv6)).setChecked(true);
        assertEquals("http://[::1]:8088", ipText.getText().toString());
        assertEquals(ipText.getText().toString(), decodeQr());
        assertNotSame(before, qrBitmap());

        activity.findViewById(R.id.tv_ipv6).performClick();
        assertEquals("http://127.0.0.1:8088", ipText.getText().toString());
        assertEquals(ipText.getText().toString(), decodeQr());
        activity.findViewById(R.id.tv_ipv6).performClick();
        assertEquals("http://[::1]:8088", ipText.getText().toString());
    }

    @Test
    public void typingPortUpdatesUrlAndQrCode() throws Exception {
        ((EditText) activity.findViewById(R.id.et_server_port)).setText("8181");
        assertEquals("http://127.0.0.1:8181", ipText.getText().toString());
        assertEquals(ipText.getText().toString(), decodeQr());
    }

    @Test
    public void directoryIndexLabelTogglesBoxAndPref() {
        CheckBox box = activity.findViewById(R.id.cb_directory_index);
        assertTrue(box.isChecked());
        activity.findViewById(R.id.tv_directory_index).performClick();
        assertEquals(false, box.isChecked());
        // Each getBoolean passes the opposite of the expected value as default, so the assertion
        // fails unless the key was really written.
        assertEquals(false, activity.getSharedPreferences("data", Activity.MODE_PRIVATE).getBoolean("directoryIndex", true));
        activity.findViewById(R.id.tv_directory_index).performClick();
        assertTrue(box.isChecked());
        assertTrue(activity.getSharedPreferences("data", Activity.MODE_PRIVATE).getBoolean("directoryIndex", false));
    }

    @Test
    public void backOnceAsksForSecondPress() {
        // A single back press must only show the press-again toast and leave the activity
        // unfinished.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void menuItems() {
        // Started intents are popped in order, so each assertion reads the intent from its own
        // menu click.
        shadow.clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.mark);
        assertEquals(Uri.parse("market://details?id=com.quadedor.miniwebserver"), shadow.getNextStartedActivity().getData());

        shadow.clickMenuItem(R.id.donate);
        // With no payment app installed, the donate item is expected both to toast and to open the
        // payment page as a view intent.
        assertEquals("你还未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("https://qr.alipay.com/examplepaymentcode"), shadow.getNextStartedActivity().getData());

        shadow.clickMenuItem(R.id.wechat_scanner);
        assertEquals(JumpToWechatScannerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asksForStoragePermissionsUntilRefused() {
        assertNull(shadow.getLastRequestedPermission());

        // After denial, the reopened instance's onResume must request both permissions in the same
        // order as the STORAGE array.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        open();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // The denial is handed straight to onRequestPermissionsResult; one denied entry is enough
        // for the screen to show a toast naming storage permission.
        activity.onRequestPermissionsResult(0, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("存储权限"));
    }

    @Test
    public void pickedFolderBecomesServerPath() throws Exception {
        EditText pathInput = activity.findViewById(R.id.et_server_path);
        activity.findViewById(R.id.btn_server_path).performClick();
        // The picker must be started for a result, with the external storage root as its start
        // folder.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ExFilePickerActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                request.getStringExtra(ExFilePickerActivity.EXTRA_START_DIRECTORY));

        String before = pathInput.getText().toString();
        // A cancelled result with null data must leave the path field untouched;
        // ExFilePickerResult.getFromIntent gives null for null data.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(before, pathInput.getText().toString());

        tmp.newFolder("first");
        File second = tmp.newFolder("second");
        tmp.newFile("not-a-folder.txt");
        // The picker is built from a copy of the captured request, with the start folder set to
        // the temporary root; its result is then fed back by hand as if it had returned.
        ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class,
                new Intent(request).putExtra(ExFilePickerActivity.EXTRA_START_DIRECTORY, tmp.getRoot().getPath())).setup().get();
        // Two folders and one plain file give a count of 2 because only folders are listed. The
        // names are sorted, so position 1 is second.
        assertEquals(2, picker.getListView().getCount());
        // The picker returns RESULT_OK with the root path ending in a separator plus the name
        // second, which the screen must join into second's absolute path.
        picker.getListView().performItemClick(null, 1, 1);
        shadow.receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(second.getAbsolutePath(), pathInput.getText().toString());
        // Selection at the text length means the cursor is placed after the new path.
        assertEquals(second.getAbsolutePath().length(), pathInput.getSelectionStart());
        assertEquals(second.getAbsolutePath(), activity.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("lastPath", null));
    }
}
