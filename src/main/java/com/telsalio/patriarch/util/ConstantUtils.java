/*
 * Fixed titles and web page addresses for the user agreement and the privacy policy, each title
 * paired with the page it names.
 */
package com.telsalio.patriarch.util;

public class ConstantUtils {

    //注册协议
    public static final String TITLE_REGISTER = "用户协议";
    public static final String H5_REGISTER = "https://app.example/static/agreement/android/UserAgreement.html";

    //隐私政策
    public static final String TITLE_PRIVACY = "隐私政策";
    public static final String H5_PRIVACY = "https://app.example/static/agreement/android/PrivacyPolicy.html";

}
