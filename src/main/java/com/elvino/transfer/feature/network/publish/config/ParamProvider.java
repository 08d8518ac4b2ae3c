/*
 * Names the public request parameters by short key constants and declares what an implementation
 * must supply: app region, app locale, start type, plus extra and full maps of public parameters.
 * AppNetConfig.Builder.build refuses to run without an implementation.
 */
package com.elvino.transfer.feature.network.publish.config;

import java.util.Map;

public interface ParamProvider {

    /*************************** public params ***********************************************/
    String PARAM_PLATFORM    = "pf";
    String PARAM_UUUID_KEY   = "uuid";
    String PARAM_SOFT_ID     = "sid";
    String PARAM_APP_NAME    = "anm";
    String PARAM_GOOGLE_AD_ID= "gaid";
    String PARAM_APP_LOCALE  = "lan";
    String PARAM_COUNTRY     = "cou";
    String PARAM_USER_ID     = "uid";
    String PARAM_APP_REGION  = "reg";
    String PARAM_VER_NAME    = "ver";
    String PARAM_VER_CODE    = "verc";
    String PARAM_CHANNEL     = "cha";
    String PARAM_SUB_CHANNEL = "sub";
    String PARAM_OS_VERSION  = "os";
    String PARAM_DEV_MODEL   = "mod";
    String PARAM_SYS_LOCALE  = "slan";
    String PARAM_ANDROID_ID  = "aid";
    String PARAM_DEV_ID      = "did";
    String PARAM_NET_STATUS  = "net";       //网络状态
    String PARAM_NET_OPERATOR= "isp";       //电信运营商
    String PARAM_DEV_BRAND   = "brd";
    String PARAM_BUCKET      = "bucket";
    String PARAM_ABSLOT      = "abslot";     //abtest 参数

    String PARAM_PACKAGE_NAME = "pkg";

    String PARAM_START_TYPE = "sty";

    String getAppRegion();

    String getAppLocale();

    String getStartType();

    Map<String, String> getExtraPublicParam();

    /**
     * Both maps are String to String, so every parameter value is carried as text.
     */
    Map<String, String> getAllPublicParams();
}
