/*
 * Resolves a named help or support link for the app's current language. It first looks the name up
 * in a JSON object kept in settings under a "zh" or "en" section and falls back to the built-in
 * constants below when that gives nothing. The language check runs once, so the configured section
 * and the fallback table always agree. It never returns null: the result is the link, or an empty
 * string when neither source knows the name.
 */
package com.calnenex.snapecg.user.config;

import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.snapecg.user.util.EcgUtil;

import org.json.JSONObject;

public class LinkUrls {

    /**
     * Built-in defaults that getLink returns only when the stored configuration gives no link for
     * the name; several of them serve both language tables.
     */
    public static final String adImageUrl = "http://www.heartapp.example/app/ad/ad.jpg"; // 广告图片网页地址和启动图链接
    public static final String privacyPolicyUrl = "http://www.heartapp.example/app/mianze/privacy_policy.html"; // 免责声明
    public static final String privacyPolicyUrlDuplicate= "http://www.heartapp.example/app/mianze/privacy_policy.html"; // 隐私政策
    public static final String faqUrlCn = "http://www.heartapp.example/app/faq/cn.html"; // 常见问题原始网页地址中文
    public static final String faqUrlEn = "http://www.heartapp.example/app/faq/en.html"; //常见问题原始网页地址英文
    public static final String siteUrl = "http://www.heartapp.example"; // 欢迎使用网页地址中文网页地址
    public static final String homeUrlCn = "http://www.heartapp-cn.example/Home.aspx"; // 弹出的网页地址b
    public static final String otgUrlCn = "http://www.heartapp.example/url/otg/cn.html"; // OTG 联系电话，链接
    public static final String otgUrlEn = "http://www.heartapp.example/url/otg/en.html";
    public static final String jixingUrlCn = "http://www.heartapp.example/url/jixing/cn.html"; // 机型 联系电话，链接
    public static final String jixingUrlEn = "http://www.heartapp.example/url/jixing/en.html";
    public static final String videoTeachingUrl = "http://v.qq.com/boke/page/n/0/0/n01376rykp0.html"; // 视频教程网页地址
    public static final String microStoreUrl = "https://wap.koudaitong.com/v2/feature/1a868hlwv"; // 微商城网页地址
    public static final String whatIsEcgUrl = "http://help.heartapp.example/35/1/p249860754b6ac8"; // 什么是心电图
    public static final String ecgSupportPhoneUrl = "http://help.heartapp.example/40/31/p249861372dfbbb"; // 支持的手机
    public static final String xiaomiProblemUrl = "http://help.heartapp.example/77/40/p24986237477e7d"; // 小米手机无法连接蓝牙问题
    public static final String newUserTutorialUrl = "http://help.heartapp.example/55/65/p2607531904d0c2"; // 新手指导
    public static final String advertisingVideoUrl = "http://help.heartapp.example/27/86/p2607524254eb97"; // 广告弹出页面视频
    public static final String unbindInsUrl = "http://help.heartapp.example/23/38/p356616231ebacb"; // 解除绑定说明
    public static final String disclaimerUrl = "http://help.heartapp.example/52/96/p41881894214a5e"; // 新用户引导
    public static final String medlinkerPayUrl = "https://web.medlinker.com/h5/interlocution-pay/index.html?_opentype=trans&med_channel=examplepartner&sectionId=15";//图文问诊复诊购买网页

    /**
     * The name is a lookup key, used both in the JSON section and in the fallback switch. When the
     * fallback is reached, a null name throws NullPointerException because switching on a null
     * String does.
     */
    public static String getLink(String name) {
        boolean isCn = EcgUtil.isChinese(EcgApplication.getAppContext());
        String link = "";
        String outLinksStr = SettingPrefs.getOutLinks();
        // With nothing stored, parsing is skipped and link stays empty, so the fallback always
        // applies.
        if (!TextUtils.isEmpty(outLinksStr)) {
            try {
                // The expected shape is {"zh": {"ecg_url": "..."}, "en": {...}}; any other
                // top-level keys are ignored.
                JSONObject jsonObject = new JSONObject(outLinksStr);
                if (isCn) {
                    JSONObject zhObj = jsonObject.optJSONObject("zh");
                    // A missing section leaves link empty. A key that is absent in the section
                    // gives "" from optString, so the defaults still cover it.
                    if (zhObj != null)
                        link = zhObj.optString(name);
                } else {
                    JSONObject enObj = jsonObject.optJSONObject("en");
                    if (enObj != null)
                        link = enObj.optString(name);
                }
            } catch (Exception e) {
                // Only the JSONObject constructor can throw here, before link is assigned, so
                // malformed JSON is logged and the built-in default is used.
                EcgLog.e("getLink", e);
            }
        }
        // 未配置远程链接时使用内置默认地址
        if (TextUtils.isEmpty(link)) {
            if (isCn) {
                // Chinese table. The only keys that differ from the other table are
                // common_problems, ecg_url, no_response_otg and no_response_phone. For example,
                // ecg_url gives siteUrl here but homeUrlCn there.
                switch (name) {
                    case "welcome_url":
                        link = adImageUrl;
                        break;
                    case "common_problems":
                        link = faqUrlCn;
                        break;
                    case "ecg_url":
                        link = siteUrl;
                        break;
                    case "no_response_otg":
                        link = otgUrlCn;
                        break;
                    case "no_response_phone":
                        link = jixingUrlCn;
                        break;
                    case "ecg_video_teaching_url":
                        link = videoTeachingUrl;
                        break;
                    case "micro_store_address":
                        link = microStoreUrl;
                        break;
                    case "what_is_ecg":
                        link = whatIsEcgUrl;
                        break;
                    case "ecg_support_phone":
                        link = ecgSupportPhoneUrl;
                        break;
                    case "xiaomi_problem":
                        link = xiaomiProblemUrl;
                        break;
                    case "new_user_tutorial":
                        link = newUserTutorialUrl;
                        break;
                    case "new_user_guide":
                        link = disclaimerUrl;
                        break;
                    case "advwetising_video":
                        link = advertisingVideoUrl;
                        break;
                    case "unbind_ins":
                        link = unbindInsUrl;
                        break;
                    case "disclaimer":
                        link = privacyPolicyUrl;
                        break;
					// An unknown name leaves link as "", which is what the caller gets back.
					default:
						break;
                }
            } else {
                // Used for every non-Chinese locale. It uses the same keys as the Chinese table,
                // so a name resolves in both languages or in neither.
                switch (name) {
                    case "welcome_url":
                        link = adImageUrl;
                        break;
                    case "common_problems":
                        link = faqUrlEn;
                        break;
                    case "ecg_url":
                        link = homeUrlCn;
                        break;
                    case "no_response_otg":
                        link = otgUrlEn;
                        break;
                    case "no_response_phone":
                        link = jixingUrlEn;
                        break;
                    case "ecg_video_teaching_url":
                        link = videoTeachingUrl;
                        break;
                    case "micro_store_address":
                        link = microStoreUrl;
                        break;
                    case "what_is_ecg":
                        link = whatIsEcgUrl;
                        break;
                    case "ecg_support_phone":
                        link = ecgSupportPhoneUrl;
                        break;
                    case "xiaomi_problem":
                        link = xiaomiProblemUrl;
                        break;
                    case "new_user_tutorial":
                        link = newUserTutorialUrl;
                        break;
                    case "new_user_guide":
                        link = disclaimerUrl;
                        break;
                    case "advwetising_video":
                        link = advertisingVideoUrl;
                        break;
                    case "unbind_ins":
                        link = unbindInsUrl;
                        break;
                    case "disclaimer":
                        link = privacyPolicyUrl;
                        break;
					default:
						break;
                }
            }
        }
        // A configured value that is itself an empty string counts as unset. For example,
        // {"zh":{"ecg_url":""}} still yields siteUrl for a Chinese user.
        return link;
    }
}
