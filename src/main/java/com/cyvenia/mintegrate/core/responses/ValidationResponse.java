/*
 * Holds six service addresses as plain strings with getters and setters, alongside the inherited
 * response data. No value is parsed or checked, so each may be null or malformed.
 */
package com.cyvenia.mintegrate.core.responses;

public class ValidationResponse extends BaseResponse {
    /**
     * Each field stays null until its setter runs, so a getter called before then returns null.
     */
    private String serverUrl;
    private String authServicesUrl;
    private String integratedServicesUrl;
    private String rkiUrl;
    private String tmsUrl;
    private String forgotPinBankUrl;

    public String getAuthServicesUrl() {
        return authServicesUrl;
    }

    public String getForgotPinBankUrl() {
        return forgotPinBankUrl;
    }

    public String getIntegratedServicesUrl() {
        return integratedServicesUrl;
    }

    public String getRkiUrl() {
        return rkiUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getTmsUrl() {
        return tmsUrl;
    }

    public void setAuthServicesUrl(String authServicesUrl) {
        this.authServicesUrl = authServicesUrl;
    }

    public void setForgotPinBankUrl(String forgotPinBankUrl) {
        this.forgotPinBankUrl = forgotPinBankUrl;
    }

    public void setIntegratedServicesUrl(String integratedServicesUrl) {
        this.integratedServicesUrl = integratedServicesUrl;
    }

    public void setRkiUrl(String rkiUrl) {
        this.rkiUrl = rkiUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setTmsUrl(String tmsUrl) {
        this.tmsUrl = tmsUrl;
    }


}
