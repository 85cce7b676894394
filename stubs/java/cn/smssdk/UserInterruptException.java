// 替身：代替短信验证码服务 SDK（cn.smssdk）的“用户中断”异常类型，本地运行。
package cn.smssdk;

/**
 * 用户取消获取验证码时作为结果数据交给回调。
 */
public class UserInterruptException extends Exception {
}
