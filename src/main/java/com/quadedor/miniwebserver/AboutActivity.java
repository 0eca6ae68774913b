/*
 * Shows a credits screen and, when an entry is tapped, opens its web page or app. onCreate
 * inflates the layout and then calls initViews. initViews looks up seven text views and registers
 * the activity itself as their one click listener. It also underlines six of them so they read as
 * links. onClick picks the target by the tapped view's id and fires an ACTION_VIEW intent.
 */
package com.quadedor.miniwebserver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These views are looked up once in initViews and kept for the activity's lifetime. onClick
     * tells them apart by view id, not by these references.
     */
    private TextView textAndServer;
    private TextView textExFilePicker;
    private TextView textCommonmarkJava;
    private TextView textGithubMarkdownCss;
    private TextView textLinkAndServer;
    private TextView textLinkQrcode;
    private TextView textAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        textAndServer = findViewById(R.id.tv_AndServer);
        textExFilePicker = findViewById(R.id.tv_ExFilePicker);
        textAuthor = findViewById(R.id.tv_author);
        textCommonmarkJava = findViewById(R.id.tv_commonmark_java);
        textGithubMarkdownCss = findViewById(R.id.tv_github_markdown_css);
        textLinkAndServer = findViewById(R.id.tv_about_link_andserver);
        textLinkQrcode = findViewById(R.id.tv_about_link_qrcode);

        // One listener serves all seven views, so each view id needs a case in onClick; otherwise
        // a tap on it does nothing.
        textAndServer.setOnClickListener(this);
        textExFilePicker.setOnClickListener(this);
        textAuthor.setOnClickListener(this);
        textCommonmarkJava.setOnClickListener(this);
        textGithubMarkdownCss.setOnClickListener(this);
        textLinkAndServer.setOnClickListener(this);
        textLinkQrcode.setOnClickListener(this);

        // OR-ing in the underline flag keeps whatever paint flags the view already has instead of
        // replacing them. The QR code link is the one entry left without an underline.
        textAndServer.setPaintFlags(textAndServer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textAuthor.setPaintFlags(textAuthor.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textExFilePicker.setPaintFlags(textExFilePicker.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textCommonmarkJava.setPaintFlags(textCommonmarkJava.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textGithubMarkdownCss.setPaintFlags(textGithubMarkdownCss.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textLinkAndServer.setPaintFlags(textLinkAndServer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        // The plain-link cases share this ACTION_VIEW intent, and each sets only its data URI
        // before starting it.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        switch (v.getId()) {
            case R.id.tv_AndServer:
                intent.setData(Uri.parse("https://github.com/yanzhenjie/AndServer"));
                startActivity(intent);
                break;
            case R.id.tv_ExFilePicker:
                intent.setData(Uri.parse("https://github.com/bartwell/ExFilePicker"));
                startActivity(intent);
                break;
            case R.id.tv_author:
                // The author entry tries a custom-scheme link first. resolveActivity returns null
                // when no installed app handles that scheme, and in that case a web page is opened
                // instead.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("coolmarket://u/1000000"));
                PackageManager packageManager = this.getPackageManager();
                if (goToMarket.resolveActivity(packageManager) != null) {
                    startActivity(goToMarket);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coolapk.com/")));
                }
                break;
            case R.id.tv_commonmark_java:
                intent.setData(Uri.parse("https://github.com/atlassian/commonmark-java"));
                startActivity(intent);
                break;
            case R.id.tv_github_markdown_css:
                intent.setData(Uri.parse("https://github.com/sindresorhus/github-markdown-css"));
                startActivity(intent);
                break;
            case R.id.tv_about_link_andserver:
                intent.setData(Uri.parse("https://www.yanzhenjie.com/AndServer/"));
                startActivity(intent);
                break;
            case R.id.tv_about_link_qrcode:
                intent.setData(Uri.parse("https://www.jianshu.com/p/b275e818de6a"));
                startActivity(intent);
                break;
        }
    }
}
