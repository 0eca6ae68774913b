/*
 * Starts and stops the file server through the main screen's button under Robolectric and checks
 * it with real HTTP requests to 127.0.0.1. Each test gets a temporary folder holding hello.txt, an
 * empty notes.md and a sub folder, plus a port found free by binding port 0. The server posts its
 * start and stop callbacks to the main looper, so click() idles that looper after each press to
 * bring the status and button texts up to date. tearDown presses again while the label still reads
 * stop, so no server outlives its test.
 */
package com.quadedor.miniwebserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Button startButton;
    private TextView statusText;
    private int port;

    @Before
    public void setUp() throws IOException {
        Files.write(tmp.newFile("hello.txt").toPath(), "hello".getBytes(UTF_8));
        tmp.newFile("notes.md");
        tmp.newFolder("sub");
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        startButton = activity.findViewById(R.id.btn_start_server);
        statusText = activity.findViewById(R.id.tv_server_status);
        ((EditText) activity.findViewById(R.id.et_server_path)).setText(tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        if (startButton.getText().toString().equals("关闭服务器")) {
            click();
        }
    }

    private void click() {
        startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(boolean directoryIndex) {
        ((EditText) activity.findViewById(R.id.et_server_port)).setText(String.valueOf(port));
        ((CheckBox) activity.findViewById(R.id.cb_directory_index)).setChecked(directoryIndex);
        click();
    }

    /**
     * Gives the status code and body joined by one space, for example 200 hello.
     */
    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        int code = connection.getResponseCode();
        // HttpURLConnection's getInputStream throws for codes of 400 and up, so the error stream
        // is read there instead.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return code + " " + new String(in.readAllBytes(), UTF_8);
        }
    }

    @Test
    public void startsWithDirectoryIndex() throws IOException {
        start(true);
        assertEquals("运行中", statusText.getText().toString());
        assertEquals("关闭服务器", startButton.getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences("data", Activity.MODE_PRIVATE);
        assertEquals(tmp.getRoot().getPath(), prefs.getString("lastPath", null));
        assertEquals(String.valueOf(port), prefs.getString("lastPort", null));

        String listing = get("/");
        // The listing must name both files and mark the folder with a trailing slash, as in sub/.
        assertTrue(listing, listing.startsWith("200 ") && listing.contains("hello.txt")
                && listing.contains("notes.md") && listing.contains("sub/"));
        assertEquals("200 hello", get("/hello.txt"));
        assertTrue(get("/missing.txt").startsWith("404 "));
    }

    @Test
    public void startsWithoutDirectoryIndex() throws IOException {
        start(false);
        assertEquals("200 hello", get("/hello.txt"));
        String root = get("/");
        // Without listing, the root must neither answer 200 nor show file names; StorageWebsite
        // answers a folder with no index file with a forbidden response.
        assertFalse(root, root.startsWith("200") || root.contains("hello.txt"));
    }

    @Test
    public void stopClosesPort() {
        start(true);
        click();
        assertEquals("已停止", statusText.getText().toString());
        assertEquals("启动服务器", startButton.getText().toString());
        // After stop, nothing listens on the port, so the request fails with an IOException
        // instead of giving a status.
        assertThrows(IOException.class, () -> get("/hello.txt"));
    }

    @Test
    public void destroyStopsServer() {
        start(true);
        // Destroying the activity must stop the server with no button press.
        controller.pause().stop().destroy();
        assertThrows(IOException.class, () -> get("/hello.txt"));
    }

    @Test
    public void badPortsAreRefused() {
        EditText portInput = activity.findViewById(R.id.et_server_port);
        // An empty port must be refused with a toast before any server starts, leaving the start
        // label.
        portInput.setText("");
        click();
        assertEquals("端口号无效", ShadowToast.getTextOfLatestToast());
        assertEquals("启动服务器", startButton.getText().toString());

        // 70000 parses as a number but is above 65535; Server.start() turns it into a
        // BindException, so the status must read stopped.
        portInput.setText("70000");
        click();
        assertEquals("已停止", statusText.getText().toString());
    }

    @Test
    public void takenPortReportsFailure() throws IOException {
        // The failure is seen through what is printed to System.err, so stderr is swapped for a
        // buffer during start and restored in finally.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream originalErr = System.err;
        // Holding this socket open while starting keeps the port bound, so the server's bind
        // fails; try-with-resources closes it afterwards.
        try (ServerSocket taken = new ServerSocket(0)) {
            port = taken.getLocalPort();
            System.setErr(new PrintStream(err, true));
            start(true);
        } finally {
            System.setErr(originalErr);
        }
        assertTrue(err.toString(), err.toString().contains("BindException"));
        assertEquals("已停止", statusText.getText().toString());
    }
}
