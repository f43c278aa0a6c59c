package com.lanrato.riversdk.global.resource;

/**
 * Language rules that a game can replace: a game registers its own subclass at the router path
 * {@code AdapterProvider.LANGUAGE_PATH}; {@link DefaultLanguageAdapter} is used otherwise.
 */
public abstract class LanguageAdapter {

    /**
     * Maps the locale id configured in the SDK settings to the id the app is set to (an id of
     * {@code LocaleUtils.getLocaleById}).
     */
    public abstract int resolveLocaleId(int localeId);
}
