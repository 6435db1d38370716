/*
 * Holds a list of UserSetting entries alongside the inherited response data.
 */
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;

public class SettingsResponse extends BaseResponse {

    /**
     * Starts empty, so the getter returns a list rather than null unless setUserSettings is given
     * null. The getter returns this same list, so a caller's changes show here.
     */
    private ArrayList<UserSetting> userSettings = new ArrayList<>();

    public ArrayList<UserSetting> getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(ArrayList<UserSetting> userSettings) {
        this.userSettings = userSettings;
    }
}
