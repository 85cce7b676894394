// 替身：代替短信验证码服务 SDK（cn.smssdk）的事件回调，本地运行，不连任何短信平台。
package cn.smssdk;

/**
 * 短信服务的结果回调：event 为 SMSSDK.EVENT_*，result 为 SMSSDK.RESULT_*，data 为结果数据或异常。
 * 在短信服务自己的线程里调用。
 */
public abstract class EventHandler {

	public abstract void afterEvent(int event, int result, Object data);
}
