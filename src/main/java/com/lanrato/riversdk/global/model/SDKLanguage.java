/*
 * Maps SDK languages to a locale tag and a country code, with a lookup that prefers the country
 * and falls back to the language.
 */
package com.lanrato.riversdk.global.model;

public enum  SDKLanguage {
    SIMPLIFIED_CHINESE("zh-CN", "CN"),
    ENGLISH("en-US", "US"),
    TRADITIONAL_CHINESE("zh-TW", "TW"),
    HK("zh-TW", "HK"),
    MO("zh-TW", "MO"),
    VIETNAMESE("vi-VN", "VN"),
    THAI("th-TH", "TH"),
    KOREAN("ko-KR", "KR"),
    JAPANESE("ja-JP", "JP"),
    FRENCH("fr-FR", "FR"),
    GERMAN("de-DE", "DE"),
    PORTUGUESE("pt-PT", "PT"),
    SPANISH("es-ES", "ES"),
    RUSSIAN("ru-RU", "RU"),
    TURKISH("tr-TR", "TR"),
    ITALY("it-IT", "IT"),
    ARABIC("ar-SA", "SA"),
    MALAY("ms", "MY"),
    DUTCH("nl", "NL"),
    POLAND("pl", "PL"),
    INDONESIA("in-ID", "ID");
    private String language;
    private String country;
    SDKLanguage(String language) {
        this.language = language;
    }

    SDKLanguage(String language, String country){
        this.language = language;
        this.country = country;
    }

    /**
     * The country wins: the first constant in declaration order whose country matches, ignoring
     * case, is returned. Otherwise it returns the first whose tag contains the language string, or
     * else null. Example: ("zh","HK") gives HK, ("zh","XX") gives SIMPLIFIED_CHINESE, and
     * ("","XX") also gives SIMPLIFIED_CHINESE because every tag contains the empty string.
     */
    public static SDKLanguage fromLanguage(String language,  String country) {
        SDKLanguage[] languages = SDKLanguage.values();
        for (SDKLanguage l : languages) {
            if (l.getCountry().equalsIgnoreCase(country)) {
                return l;
            }
        }
        languages = SDKLanguage.values();
        for (SDKLanguage l : languages) {
            if(l.getLanguage().contains(language)){
                return l;
            }
        }

        return null;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        // Joins the tag and the country, so HK gives "zh-TW-HK".
        return language + "-" + country;
    }
}
