/*
 * String constants: a log tag, keys for title, link, description and package fields, and flag keys
 * for other apps, cross promotion, two native ad slots and in-house ads.
 */
package com.belterex.flashnotification.utils;

public class Constant {
    public final static String KEY_TAG = "bruno";
    public final static String KEY_TITLE = "title";
    public final static String KEY_LINK = "link";
    public final static String KEY_DES = "des";
    public final static String KEY_PACK = "pack";


    public final static String KEY_SHOW_OTHERS_APP = "show_others_app";
    public final static String KEY_CROSS_PROMOTION = "cross_promotion";

    public final static String KEY_SHOW_NATIVE_ADVANCE_MAIN1 = "native_advance_main1";
    public final static String KEY_SHOW_NATIVE_ADVANCE_MAIN2 = "native_advance_main2";
    public final static String KEY_ADS_INHOUSE = "in_house";
}
