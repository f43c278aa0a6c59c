package com.lanrato.riversdk.global.model;

/**
 * The logged-in user as handed to the web pages with the bind list. The consent fields stay null
 * (left out of the JSON) unless the DMA consent state is set.
 */
public class JsUserInfo {

    private String userName;

    private String gameCode;

    private String gameId;

    private String loginAccount;

    private String uid;

    private String sign;

    private String consentType;

    private String consentMode;

    /**
     * The six identity fields are fixed here and have no setters. The consent fields are set
     * afterwards, and only when the DMA consent state is known; otherwise they stay null.
     */
    public JsUserInfo(String userName, String gameCode, String gameId, String loginAccount, String uid, String sign) {
        this.userName = userName;
        this.gameCode = gameCode;
        this.gameId = gameId;
        this.loginAccount = loginAccount;
        this.uid = uid;
        this.sign = sign;
    }

    public String getUserName() {
        return userName;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameId() {
        return gameId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getUid() {
        return uid;
    }

    public String getSign() {
        return sign;
    }

    public String getConsentType() {
        return consentType;
    }

    public void setConsentType(String consentType) {
        this.consentType = consentType;
    }

    public String getConsentMode() {
        return consentMode;
    }

    public void setConsentMode(String consentMode) {
        this.consentMode = consentMode;
    }
}
