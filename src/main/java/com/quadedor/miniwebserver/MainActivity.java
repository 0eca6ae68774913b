/*
 * Runs a small HTTP file server on the device with a UI around it: a port field, a root-directory
 * field, checkboxes for directory listing and IPv6, a clickable URL and a QR code of that URL.
 * onCreate reads port and path from the "data" preferences, and they are written back when the
 * server starts or a directory is picked. The URL and QR image are rebuilt from getIpAddresses and
 * serverPort whenever the port text or the IPv6 box changes. The start button's label doubles as
 * the run state: a start click builds a new server from the current settings, and serverListener
 * reports the outcome to the status label. The options menu hands off to other activities, apps or
 * web pages.
 */
package com.quadedor.miniwebserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.website.FileBrowser;
import com.yanzhenjie.andserver.website.StorageWebsite;
import com.yanzhenjie.andserver.website.WebSite;
import com.quadedor.miniwebserver.utils.CheckPermissionsActivity;
import com.quadedor.miniwebserver.utils.QrCodeGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

/**
 * This activity is the click listener for all seven views registered in initViews, and each of
 * them has a case in onClick.
 */
public class MainActivity extends CheckPermissionsActivity implements View.OnClickListener{

    /**
     * Static, so the flag is shared across instances. It is set on the first back press and
     * cleared by a timer 2000 ms later.
     */
    private static Boolean exitPressed = false;
    private Button startButton;
    private TextView statusText;
    private TextView ipText;
    private EditText portInput;
    private Button pathButton;
    private EditText pathInput;
    private Button shareButton;
    private CheckBox directoryIndexBox;
    private TextView directoryIndexLabel;
    private CheckBox ipv6Box;
    private TextView ipv6Label;
    private ImageView qrcodeView;
    /**
     * serverPort holds raw text from the port field, kept in step by portWatcher, so it can be
     * empty or non-numeric until the start click parses it.
     */
    private static String serverPort = "8088";
    private static String defaultRootPath;
    private static String serverPath;
    /**
     * Screen width in pixels, set in initViews before the first QR code is drawn and used for both
     * sides of the square bitmap.
     */
    private int qrcodeSize = 0;
    /**
     * Request code passed to the file picker; onActivityResult handles only results carrying this
     * code.
     */
    private int filePickerRequestCode = 0;
    private SharedPreferences prefs;
    /**
     * Replaced by a new instance on every start click. The one built in onCreate gives stopServer
     * and onDestroy a non-null server before the first start.
     */
    private Server server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        this.defaultRootPath= Environment.getExternalStorageDirectory().getAbsolutePath();
        this.prefs = getSharedPreferences("data", MODE_PRIVATE);
        // Falls back to 8088 and the external storage root on first run. These statics must be set
        // before initViews copies them into the input fields.
        this.serverPort = this.prefs.getString("lastPort", "8088");
        this.serverPath = this.prefs.getString("lastPath", defaultRootPath);

        this.initViews();

        //获取浏览目录绝对路径
        String serverPath = new File(this.pathInput.getText().toString()).getAbsolutePath();
        //初始化服务器
        FileBrowser directoryHandler = new FileBrowser(serverPath);
        // lastPort is only saved after Integer.parseInt has accepted it on a start click, so a
        // stored value parses here. This server always uses FileBrowser, because a start click
        // replaces it with one that matches the checkbox.
        server = AndServer.serverBuilder()
                //端口号
                .port(Integer.parseInt(this.serverPort))
                .website(directoryHandler)
                .timeout(10, TimeUnit.SECONDS)
                .listener(this.serverListener)
                .build();
    }

    /**
     * Calling start() while already running is avoided; a running server only triggers a toast.
     */
    public void startServer(){
        if(server.isRunning()){
            Toast.makeText(this, "服务已启动", Toast.LENGTH_SHORT).show();
        }else{
            server.start();
        }
    }

    /**
     * 停止服务
     */
    public void stopServer(){
        // Stopping only when running lets onDestroy call this whether or not the server was ever
        // started; otherwise only a warning is logged.
        if(server.isRunning()){
            server.stop();
        }else{
            Log.w("AndServer", "The server has not started yet.");
        }
    }

    /**
     * 初始化View
     */
    private void initViews(){
        this.startButton = findViewById(R.id.btn_start_server);
        this.statusText = findViewById(R.id.tv_server_status);
        this.ipText = findViewById(R.id.tv_server_ip);
        this.portInput = findViewById(R.id.et_server_port);
        this.pathInput = findViewById(R.id.et_server_path);
        this.pathButton = findViewById(R.id.btn_server_path);
        this.shareButton = findViewById(R.id.btn_share_link);
        this.directoryIndexBox = findViewById(R.id.cb_directory_index);
        this.directoryIndexLabel = findViewById(R.id.tv_directory_index);
        this.ipv6Box = findViewById(R.id.cb_ipv6);
        this.ipv6Label = findViewById(R.id.tv_ipv6);
        this.qrcodeView = findViewById(R.id.iv_qrcode);

        // setFlags replaces all paint flags with just the underline, which is why anti-aliasing is
        // turned back on separately.
        this.ipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.ipText.getPaint().setAntiAlias(true);

        this.shareButton.setOnClickListener(this);
        this.ipText.setOnClickListener(this);
        this.pathButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.directoryIndexLabel.setOnClickListener(this);
        this.qrcodeView.setOnClickListener(this);

        // portWatcher is attached further down, so filling the port field here does not trigger a
        // URL rebuild.
        this.pathInput.setText(serverPath);
        this.portInput.setText(serverPort);
        this.ipv6Label.setOnClickListener(this);
        if(this.ipv6Box.isChecked()){
            ipText.setText("http://["+getIpAddresses().get("ipv6")+"]:"+serverPort);
        }else{
            ipText.setText("http://"+getIpAddresses().get("ipv4")+":"+serverPort);

        }

        // Restores the listing choice, defaulting to checked. It runs before the listener is
        // attached, so the restore itself is not written back.
        this.directoryIndexBox.setChecked(this.prefs.getBoolean("directoryIndex", true));
        this.directoryIndexBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainActivity.this.prefs.edit().putBoolean("directoryIndex",isChecked).apply();
            }
        });

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Must be set before the first createQrCodeBitmap call below, which would otherwise get a
        // size of 0.
        this.qrcodeSize = dm.widthPixels;

        this.ipv6Box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each branch regenerates the QR from the text it has just set on ipText, so the
                // image matches the displayed URL.
                if(ipv6Box.isChecked()){
                    ipText.setText("http://["+getIpAddresses().get("ipv6")+"]:"+serverPort);
                    Bitmap qrcodeBitmap = QrCodeGenerator.createQrCodeBitmap(ipText.getText().toString(), qrcodeSize, qrcodeSize);
                    qrcodeView.setImageBitmap(qrcodeBitmap);
                }else{
                    ipText.setText("http://"+getIpAddresses().get("ipv4")+":"+ serverPort);
                    Bitmap qrcodeBitmap = QrCodeGenerator.createQrCodeBitmap(ipText.getText().toString(), qrcodeSize, qrcodeSize);
                    qrcodeView.setImageBitmap(qrcodeBitmap);
                }
            }
        });
        this.portInput.addTextChangedListener(this.portWatcher);

        // First QR code for the initial URL. Later ones come from the IPv6 listener and
        // portWatcher.
        String qrText = ipText.getText().toString();
        Bitmap qrcodeBitmap = QrCodeGenerator.createQrCodeBitmap(qrText, qrcodeSize, qrcodeSize);
        qrcodeView.setImageBitmap(qrcodeBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
//            开启/关闭 服务器
            case R.id.btn_start_server:
                // The button text is the only record of whether the user started the server.
                // onError resets it, so a failed start can be retried from the same button.
                if(this.startButton.getText().toString().equals("启动服务器")){
                    //获取浏览目录绝对路径
                    String serverPath = new File(this.pathInput.getText().toString()).getAbsolutePath();
                    // Checked gives the directory-listing FileBrowser; unchecked gives StorageWebsite.
                    // Both are built on the same absolute path.
                    WebSite requestHandler = directoryIndexBox.isChecked() ?
                            new FileBrowser(serverPath) : new StorageWebsite(serverPath);
                    // A fresh server is built on each start so that the current port, path and
                    // handler take effect. An empty or non-numeric port is refused with a toast.
                    int port;
                    try {
                        port = Integer.parseInt(this.serverPort);
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "端口号无效", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    server = AndServer.serverBuilder()
                            //端口号
                            .port(port)
                            .website(requestHandler)
                            .timeout(10, TimeUnit.SECONDS)
                            .listener(this.serverListener)
                            .build();
                    this.startServer();
                    // Path and port are saved and the label switched once start() has been called,
                    // whatever its outcome. A later onError puts the label back.
                    this.prefs.edit().putString("lastPath", pathInput.getText().toString()).apply();
                    this.prefs.edit().putString("lastPort", this.serverPort).apply();
                    this.startButton.setText("关闭服务器");
                }else{
                    this.stopServer();
                    this.startButton.setText("启动服务器");
                }
                break;
//            分享链接
            case R.id.btn_share_link:
                // Shares the URL text exactly as displayed, with the current address form and
                // port.
                Intent link = new Intent(Intent.ACTION_SEND);
                link.setType("text/plain");
                link.putExtra(Intent.EXTRA_TEXT, this.ipText.getText().toString());
                startActivity(Intent.createChooser(link, "分享"));
                break;
//            选择路径
            case R.id.btn_server_path:
                // The picker opens at the storage root and allows only directories. Its result
                // comes back in onActivityResult under filePickerRequestCode.
                ExFilePicker picker = new ExFilePicker();
                picker.setStartDirectory(this.defaultRootPath);
                picker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
                picker.a(true);
                picker.c(true);
                picker.b(true);
                picker.start(this, this.filePickerRequestCode);
                break;
//            分享二维码
            case R.id.iv_qrcode:
                try {
                    File cacheDir = getExternalCacheDir();
                    File tmpPicFile = new File(cacheDir, "qrcode_tmp.jpg");
                    FileOutputStream out = new FileOutputStream(tmpPicFile);
                    // The cast holds because qrcodeView is only ever filled through
                    // setImageBitmap, which installs a BitmapDrawable.
                    BitmapDrawable qrcodebitmapDrawable = (BitmapDrawable) this.qrcodeView.getDrawable();
                    Bitmap qrcodeBitmap = qrcodebitmapDrawable.getBitmap();
                    qrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    Uri shareUri = Uri.fromFile(tmpPicFile);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "分享"));
                }
                catch (IOException e) {
                    // On an IOException the share chooser is never shown; only the stack trace is
                    // printed.
                    e.printStackTrace();
                }
                break;
//            目录索引复选框
            case R.id.tv_directory_index:
                // Tapping the label flips the box. setChecked also fires the box's change
                // listener, which stores the same value.
                if(directoryIndexBox.isChecked()){
                    directoryIndexBox.setChecked(false);
                    this.prefs.edit().putBoolean("directoryIndex", false).apply();
                }else{
                    directoryIndexBox.setChecked(true);
                    this.prefs.edit().putBoolean("directoryIndex", true).apply();
                }
                break;
//            打开浏览器
            case R.id.tv_server_ip:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the displayed URL in whichever app handles ACTION_VIEW for it.
                intent.setData(Uri.parse(ipText.getText().toString()));
                startActivity(intent);
                break;
//            IPv6复选框
            case R.id.tv_ipv6:
                // setChecked fires the IPv6 box listener, which rebuilds the URL and QR. The
                // nested check then sets the same text again, matching the box's new state.
                if(ipv6Box.isChecked()){
                    ipv6Box.setChecked(false);
                    if(ipv6Box.isChecked()){
                        ipText.setText("http://["+getIpAddresses().get("ipv6")+"]:"+serverPort);
                    }else{
                        ipText.setText("http://"+getIpAddresses().get("ipv4")+":"+serverPort);
                    }
                }else{
                    ipv6Box.setChecked(true);
                    if(ipv6Box.isChecked()){
                        ipText.setText("http://["+getIpAddresses().get("ipv6")+"]:"+serverPort);
                    }else{
                        ipText.setText("http://"+getIpAddresses().get("ipv4")+":"+serverPort);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled. With a null result or no selection, the path
        // field keeps its value.
        if (requestCode == this.filePickerRequestCode) {
            ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
            if (result != null && result.getCount() > 0) {
                // The picker's path is joined directly to the first chosen name, so it must end
                // with a separator; for example, /storage/emulated/0/ plus Music gives
                // /storage/emulated/0/Music.
                String path = result.getPath() + result.getNames().get(0);
                this.pathInput.setText(path);
                this.pathInput.setSelection(this.pathInput.getText().toString().length());
                // Saved at once, so the choice survives even if the server is never started.
                this.prefs.edit().putString("lastPath", path).apply();
            }
        }
    }
//  端口号输入框观察者
    TextWatcher portWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the field, updates serverPort before the URL and QR
            // are rebuilt. An empty or non-numeric value is rejected only when the start button is
            // pressed.
            serverPort = portInput.getText().toString();

            if(ipv6Box.isChecked()){
                ipText.setText("http://["+getIpAddresses().get("ipv6")+"]:"+serverPort);
                Bitmap qrcodeBitmap = QrCodeGenerator.createQrCodeBitmap(ipText.getText().toString(), qrcodeSize, qrcodeSize);
                qrcodeView.setImageBitmap(qrcodeBitmap);
            }else{
                ipText.setText("http://"+getIpAddresses().get("ipv4")+":"+serverPort);
                Bitmap qrcodeBitmap = QrCodeGenerator.createQrCodeBitmap(ipText.getText().toString(), qrcodeSize, qrcodeSize);
                qrcodeView.setImageBitmap(qrcodeBitmap);
            }
        }
    };

//  服务器监听类
    Server.Listener serverListener = new Server.Listener() {
        // These callbacks set the status label: onStarted() and onStopped(). onError(), a failed
        // start, prints the trace and puts the button back to start.
        @Override
        public void onStarted() {
            statusText.setText("运行中");
            statusText.setTextColor(Color.parseColor("#109d58"));
            Toast.makeText(MainActivity.this, "服务启动", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStopped() {
            statusText.setText("已停止");
            statusText.setTextColor(Color.parseColor("#ff0000"));
            Toast.makeText(MainActivity.this, "服务关闭", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            startButton.setText("启动服务器");
            Toast.makeText(MainActivity.this, "服务启动失败", Toast.LENGTH_SHORT).show();
        }
    };

//  获取IPv4 IPv6地址
    public static Map<String, String> getIpAddresses() {
        // Starts from loopback defaults, so both keys are present even with no network or after a
        // SocketException.
        Map<String, String> maplist = new HashMap<String, String>();
        maplist.put("ipv4","127.0.0.1");
        maplist.put("ipv6","::1");

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                String name = intf.getDisplayName();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only non-loopback, non-link-local addresses on interfaces named wlan0 or
                    // rmnet0 count. Each later match overwrites the earlier one, so the last
                    // address enumerated for each family wins.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
                            && (inetAddress instanceof Inet4Address) && (name.equals("wlan0") || name.equals("rmnet0"))) {
                        Log.e("inetAddress:", inetAddress.getHostAddress() + " " + name);
                        maplist.remove("ipv4");
                        maplist.put("ipv4", inetAddress.getHostAddress());
                    } else if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
                            && (inetAddress instanceof Inet6Address) && (name.equals("wlan0") || name.equals("rmnet0"))) {
                        Log.e("inetAddressv6:", inetAddress.getHostAddress() + " " + name);
                        maplist.remove("ipv6");
                        maplist.put("ipv6", inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return maplist;
    }

//  双击返回键退出APP
    private void exitOnDoubleBack() {
        // A second back press within 2000 ms of the first goes to the home screen and then ends
        // the process. Otherwise the press only shows a toast and sets the flag.
        if (!MainActivity.exitPressed) {
            MainActivity.exitPressed = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // Each first press creates its own Timer, whose task does nothing but clear the flag.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.exitPressed = false;
                }
            }, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
        }
    }

//    菜单
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
//            跳转至微信扫一扫
            case R.id.wechat_scanner:
                Intent intent = new Intent(this, JumpToWechatScannerActivity.class);
                startActivity(intent);
                break;
//            跳转至酷安标记应用页
            case R.id.mark:
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("coolmarket://apk/" + this.getPackageName()));
                PackageManager packageManager = getPackageManager();
                if (goToMarket.resolveActivity(packageManager) != null) {
                    startActivity(goToMarket);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + this.getPackageName())));
                }
                break;
//            跳转至关于界面
            case R.id.about:
                Intent intent_about = new Intent(this, AboutActivity.class);
                startActivity(intent_about);
                break;
//            打赏
            case R.id.donate:
                // The payment link is URL-encoded so it can sit inside the qrcode query parameter.
                // If encoding fails, the parameter is left empty.
                String alipayUrl = "";
                try {
                    alipayUrl = URLEncoder.encode("https://qr.alipay.com/examplepaymentcode","utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                boolean hasInstalledAlipayClient = isAlipayInstalled(this);
                if (hasInstalledAlipayClient) {
                    String alipayqr = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=";
                    // Appends an escaped suffix and a _t value taken from the current time in
                    // milliseconds.
                    alipayqr = alipayqr + alipayUrl + "%3F_s%3Dweb-other&_t=" + System.currentTimeMillis();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alipayqr)));
                }else{
                    Toast.makeText(this, "你还未安装支付宝",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://qr.alipay.com/examplepaymentcode".toLowerCase())));
                }
                break;
        }
        // Handled items also return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }


    /** 是否安装支付宝
    * @param context
    * @return 是否安装
    */
    public static boolean isAlipayInstalled(Context context) {
        // Detection works by whether any activity resolves this custom scheme, not by package
        // name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    protected void onDestroy() {
        // A running server would keep its port bound after the activity is gone, e.g. on rotation.
        this.stopServer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitOnDoubleBack();
        }
        // super.onKeyDown is never called, so this method is the activity's only key handling;
        // back goes to exitOnDoubleBack.
        return false;
    }
}
