/*
 * Turns requested name-to-value pairs into command text. It looks up each name's Setting and
 * appends the result of convertSetting. Names whose conversion throws SettingNotFoundException are
 * skipped and collected as warnings. The command text and warnings come back together in one
 * StringListPair.
 */
package com.printer.setting.validation;

import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;
import com.b.b.d.render.StringListPair;

import java.util.ArrayList;
import java.util.Map;

public class SettingsMapper {

    public static StringListPair buildSettingsCommand(Map<String, Setting> settingsByName, Map<String, String> data){
        ArrayList<String> warnings = new ArrayList<>();
        StringBuilder command  = new StringBuilder();

        // Iteration follows the data map's key order, which sets the order of command pieces and
        // warnings.
        for (String name : data.keySet()){

            // A name absent from settingsByName yields null, which is passed to convertSetting
            // unchanged.
            Setting setting = settingsByName.get(name);
            try {
                command.append( convertSetting(setting, data.get(name)));
            } catch (SettingNotFoundException e) {
              // Catching per name lets the remaining settings still be converted.
              warnings.add( "Setting "+name+" cannot be set " );
            }

        }
        return new StringListPair(command.toString(), warnings);
    }

    protected static String convertSetting(Setting setting, String value) throws SettingNotFoundException {

        //TODO: Implement conversion
        throw  new SettingNotFoundException( "Implement conversion to mirror server command" );
    }



}
