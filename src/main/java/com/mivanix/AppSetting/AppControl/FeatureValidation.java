package com.mivanix.AppSetting.AppControl;

/**
 * The shop plan's licence check. The licence server is not part of this app, so no feature code
 * (F-woo-order, F-register, F-Shiping-Tapin, F-woo-affiliate, ...) is ever granted here.
 */
public class FeatureValidation {
    public static boolean isValid(String code) {
        return false;
    }
}
