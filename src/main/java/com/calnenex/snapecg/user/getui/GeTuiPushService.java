package com.calnenex.snapecg.user.getui;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务：由 PushManager.initialize(context, GeTuiPushService.class) 启动，工作全部由个推的
 * PushService 完成；消息送到 GeTuiIntentService。
 */
public class GeTuiPushService extends PushService {
}
