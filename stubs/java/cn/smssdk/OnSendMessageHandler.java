// 替身：代替短信验证码服务 SDK（cn.smssdk）的发送前回调类型，本地运行。
package cn.smssdk;

/**
 * 获取验证码时可传入的发送前回调；调用方只传 null，替身也不调用它。
 */
public interface OnSendMessageHandler {
}
