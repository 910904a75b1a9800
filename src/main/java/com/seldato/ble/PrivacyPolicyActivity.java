/*
 * Gates app start behind a consent screen that is shown only on the first run. On later runs it
 * records consent, starts the ad SDK and moves on without ever inflating a layout. On the first
 * run it shows the policy text with a tappable link. Agreeing records that the first run is done,
 * records consent, starts the ad SDK and then moves on. Declining or pressing back just closes the
 * screen. Moving on opens either the splash ad screen or the main screen, depending on
 * SplashAdManager.isAdTimeReady(), and this screen finishes itself.
 */
package com.seldato.ble;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.seldato.ble.ad.activity.SplashAdActivity;
import com.seldato.ble.ad.config.TTAdManagerHolder;
import com.seldato.ble.ad.manager.SplashAdManager;
import com.seldato.ble.data.DataManager;
import com.seldato.ble.databinding.ActivityPrivacyPolicyBinding;

/**
 * 隐私政策页面
 * 首次运行时显示
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    // 隐私政策地址，设置页面也打开它
    public static final String PRIVACY_POLICY_URL = "http://policy.example/BLE.html";

    /**
     * Assigned only on the first-run path, so it stays null when onCreate returns early and must
     * not be touched there.
     */
    private ActivityPrivacyPolicyBinding binding;
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataManager = DataManager.getInstance();

        // Returning before setContentView means no layout is inflated when consent was already
        // given. Consent is recorded before the SDK is initialized, in the same order as the agree
        // button uses.
        if (!dataManager.isFirstRun()) {
            // 非首次运行，跳过隐私政策页面
            TTAdManagerHolder.setUserAgreed(true);
            initAdSdk();
            goToSplashAd();
            return;
        }

        binding = ActivityPrivacyPolicyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
    }

    private void initViews() {
        final String content = "欢迎使用蓝牙BLE助手！在使用前，请您仔细阅读并同意本隐私政策。\n\n"
            + "【我们如何收集您的个人信息】\n\n"
            + "为了向您提供应用核心功能及广告服务，我们需要收集以下个人信息：\n\n"
            + "◆ 位置信息\n"
            + "• 精细位置信息（ACCESS_FINE_LOCATION）\n"
            + "  收集目的：用于BLE蓝牙设备扫描（Android 11及以下系统要求BLE扫描必须获取位置权限）\n"
            + "  收集方式：由本应用在扫描蓝牙设备时获取系统位置权限\n"
            + "  收集范围：仅用于蓝牙设备扫描，本应用不会获取、存储或上传您的位置坐标信息\n"
            + "  注意：Android 12及以上版本使用BLUETOOTH_SCAN权限，无需位置权限\n\n"
            + "◆ 设备标识信息\n"
            + "• OAID（开放匿名设备标识符）\n"
            + "  收集目的：用于广告精准投放、数据分析、反作弊\n"
            + "  收集方式：由穿山甲SDK、优量汇SDK在您同意后自动采集\n"
            + "  收集范围：设备OAID标识符\n"
            + "  SDK提供方：北京字节跳动科技有限公司、腾讯公司\n\n"
            + "• Android ID\n"
            + "  收集目的：用于设备识别、广告投放、反作弊\n"
            + "  收集方式：由穿山甲SDK、优量汇SDK在您同意后自动采集\n"
            + "  收集范围：设备Android ID\n"
            + "  SDK提供方：北京字节跳动科技有限公司、腾讯公司\n\n"
            + "◆ 网络信息\n"
            + "• 设备IP地址\n"
            + "  收集目的：用于广告投放、网络连接、安全风控、反作弊检测\n"
            + "  收集方式：由穿山甲SDK、优量汇SDK在您同意后自动采集\n"
            + "  收集范围：设备网络IP地址\n"
            + "  SDK提供方：北京字节跳动科技有限公司、腾讯公司\n\n"
            + "• 网络类型、WiFi状态、运营商信息\n"
            + "  收集目的：用于广告加载优化、网络适配\n"
            + "  收集方式：由穿山甲SDK、优量汇SDK自动采集\n\n"
            + "◆ 设备信息\n"
            + "• 设备型号、操作系统版本\n"
            + "  收集目的：用于应用功能适配、广告投放优化\n"
            + "  收集方式：由穿山甲SDK、优量汇SDK自动采集\n\n"
            + "• 传感器列表\n"
            + "  收集目的：用于设备指纹识别、广告投放、反作弊\n"
            + "  收集方式：由穿山甲SDK、优量汇SDK在您同意后自动采集\n"
            + "  收集范围：设备传感器列表\n"
            + "  SDK提供方：北京字节跳动科技有限公司、腾讯公司\n\n"
            + "【第三方SDK说明】\n\n"
            + "本应用集成了以下第三方SDK用于广告投放：\n"
            + "• 穿山甲SDK（北京字节跳动科技有限公司）：收集OAID、Android ID、IP地址、传感器列表\n"
            + "• 优量汇SDK（腾讯公司）：收集OAID、Android ID、IP地址、传感器列表\n"
            + "注：本应用已通过隐私控制接口禁止穿山甲SDK收集MAC地址、已安装应用列表、位置信息等敏感数据。\n\n"
            + "详细说明请查看《隐私政策》。\n\n"
            + "点击\"同意并继续\"即表示您已阅读并理解上述内容，授权我们及上述SDK收集相关信息。";

        // 设置带链接的文本
        SpannableString spanned = new SpannableString(content);
        final String privacyLinkText = "《隐私政策》";

        // 定位链接文字
        int start = content.lastIndexOf(privacyLinkText);
        int end = start + privacyLinkText.length();
        spanned.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 打开浏览器查看隐私政策
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(PRIVACY_POLICY_URL));
                startActivity(intent);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvContent.setText(spanned);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link would not open.
        binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // 同意按钮
        binding.btnAgree.setOnClickListener(v -> {
            // Marking the first run as completed before routing makes the next launch take the
            // early-return path in onCreate.
            dataManager.setFirstRunCompleted();
            TTAdManagerHolder.setUserAgreed(true);
            initAdSdk();
            goToSplashAd();
        });

        // 不同意按钮
        binding.btnDisagree.setOnClickListener(v -> {
            // 用户不同意隐私政策，直接关闭页面
            finish();
        });
    }

    /**
     * The application context is passed rather than this activity, since the activity finishes
     * right after routing.
     */
    private void initAdSdk() {
        TTAdManagerHolder.init(getApplicationContext());
        TTAdManagerHolder.start(null);
    }

    private void goToSplashAd() {
        // Both branches call finish(), so pressing back from the next screen does not return to
        // this consent screen.
        if (!SplashAdManager.isAdTimeReady()) {
            Log.d("PrivacyPolicyActivity",
                "当前时间未达到广告生效时间(2026-05-12 11:00:00)，跳转主页");
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        Intent intent = new Intent(this, SplashAdActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Behaves like the disagree button: the first-run flag is not cleared and the SDK is not
     * started, so the policy is shown again on the next launch.
     */
    @Override
    public void onBackPressed() {
        // 返回键直接关闭页面
        finish();
    }
}
