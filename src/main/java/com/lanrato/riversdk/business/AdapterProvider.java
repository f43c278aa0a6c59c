/*
 * Resolves the brand, language, privacy-dialog and UI customization objects through the router.
 * Each getter builds a card for a fixed path, casts whatever navigation() returns and falls back
 * to a new default instance when that result is null. Nothing is cached, so every call goes
 * through the router again and may return a fresh default object.
 */
package com.lanrato.riversdk.business;

import com.lanrato.riversdk.global.resource.BrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultBrandAdapter;
import com.lanrato.riversdk.global.resource.DefaultLanguageAdapter;
import com.lanrato.riversdk.global.resource.DefaultPrivacyDialogProvider;
import com.lanrato.riversdk.global.resource.DefaultUIAdapter;
import com.lanrato.riversdk.global.resource.LanguageAdapter;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.resource.UIAdapter;
import com.lanrato.riversdk.router2.RouterFacade;

public class AdapterProvider {

    /**
     * Router paths read by the getters below; an implementation registered under one of these
     * paths replaces the matching default.
     */
    public static final String BRAND_PATH = "/at37Games/brand";
    public static final String LANGUAGE_PATH = "/at37Games/language";
    public static final String PRIVACY_DIALOG_PATH = "/at37Games/privacyDialog";
    public static final String UI_PATH = "/at37Games/ui";

    public static BrandAdapter getBrandAdapter() {
        // The cast expects any object registered at BRAND_PATH to implement BrandAdapter; an
        // object of another type throws ClassCastException here instead of reaching the default
        // branch.
        BrandAdapter resultAdapter = (BrandAdapter) RouterFacade.getInstance().buildCard(BRAND_PATH).navigation();
        // 获取不到默认实现
        if (resultAdapter == null) {
            resultAdapter = new DefaultBrandAdapter();
        }

        return resultAdapter;
    }

    public static LanguageAdapter getLanguageAdapter() {
        LanguageAdapter resultAdapter = (LanguageAdapter) RouterFacade.getInstance().buildCard(LANGUAGE_PATH).navigation();
        // 获取不到默认实现
        if (resultAdapter == null) {
            resultAdapter = new DefaultLanguageAdapter();
        }

        return resultAdapter;
    }

    public static PrivayDialogProvider getPrivacyDialogProvider() {
        PrivayDialogProvider provider = (PrivayDialogProvider) RouterFacade.getInstance().buildCard(PRIVACY_DIALOG_PATH).navigation();
        if (provider == null) {
            provider = new DefaultPrivacyDialogProvider();
        }

        return provider;
    }

    public static UIAdapter getUIAdapter() {
        UIAdapter resultAdapter = (UIAdapter) RouterFacade.getInstance().buildCard(UI_PATH).navigation();
        if (resultAdapter == null) {
            resultAdapter = new DefaultUIAdapter();
        }

        return resultAdapter;
    }

}
