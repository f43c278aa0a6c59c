package com.lanrato.riversdk.global.resource;

/**
 * The language rules used when the game registers none: the configured locale id is used as it
 * is.
 */
public class DefaultLanguageAdapter extends LanguageAdapter {

    @Override
    public int resolveLocaleId(int localeId) {
        // Any id, known or not, is returned unchanged.
        return localeId;
    }
}
