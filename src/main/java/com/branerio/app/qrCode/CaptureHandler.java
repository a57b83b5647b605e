package com.branerio.app.qrCode;

import android.os.Handler;

/**
 * 扫码页面的消息处理器（R.id.restart_preview 等延时消息）。
 */
final class CaptureHandler extends Handler {
}
