/*
 * Keeps settings on a device reached through a Connection, exchanging JSON. Each operation writes
 * one JSON request with writeAndMatch and takes the matched reply. Reads query only readable
 * names, and writes update the local cache through applySetting before the request is sent.
 */
package com.printer.setting.validation;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.Setting;
import com.draterel.printer.model.SettingNotFoundException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettings
        extends AbstractSettings {
    private final Connection transport;

    public DeviceSettings(Connection transport) {
        this.transport = transport;
    }

    /**
     * Builds a JSON query for the given names, sends it, and parses the matched reply into a
     * name-to-value map.
     */
    private Map<String, String> encodeRequest(List<String> values)
            throws ConnectionException, ProfileException {
        byte[] expectBytes = JsonUtil.buildQuery(values);

        byte[] returnBytes = this.transport.writeAndMatch(expectBytes, 10000, 1000, new JsonValidator());

        return JsonUtil.parseResponse(returnBytes);
    }

    /**
     * Local apply failures are swallowed entry by entry and null values are not applied, but the
     * full map, including those entries, is still sent.
     */
    private byte[] sendValues(Map<String, String> values)
            throws SettingNotFoundException {
        for (String name : values.keySet()) {
            try {
                if (values.get(name) != null) {
                    applySetting(name, values.get(name));
                }
            } catch (SettingNotFoundException localSettingNotFoundException) {
            }
        }
        return sendSettingsBytes(values);
    }

    private byte[] sendSettingsBytes(Map<String, String> values) throws SettingNotFoundException {
        byte[] bytes = JsonUtil.toJsonBytes(values);

        try {
            // Connection failures surface as SettingNotFoundException carrying the connection's
            // message.
            return this.transport.writeAndMatch(bytes, 10000, 1000, new JsonValidator());
        } catch (ConnectionException e) {
            throw new SettingNotFoundException(e.getMessage());
        }
    }

    @Override
    public Map<String, String> getValues(List<String> values)
            throws ConnectionException, ProfileException, SettingNotFoundException {
        return encodeRequest(filterReadable(values));
    }

    @Override
    public void setValue(String name, String value)
            throws SettingNotFoundException {
        // A rejected value throws here, before anything is sent; the reply from the send is
        // discarded.
        applySetting(name, value);
        Map<String, String> map = new LinkedHashMap();
        map.put(name, value);
        sendSettingsBytes(map);
    }

    @Override
    public void setValues(Map<String, String> values) throws SettingNotFoundException {
        sendValues(values);
    }

    @Override
    protected byte[] loadBytes()
            throws ConnectionException {
        // The reply to this fixed allconfig request is what load() parses with SettingsFile.
        byte[] bytes = "{}{\"allconfig\":null}".getBytes();
        return this.transport.writeAndMatch(bytes, 10000, 2000, new JsonValidator());
    }

    @Override
    public Map<String, String> applyValues(Map<String, String> values)
            throws SettingNotFoundException {
        // Unlike setValues, the reply is parsed and returned, and a parse failure becomes
        // SettingNotFoundException.
        byte[] responsBytes = sendValues(values);
        try {
            return JsonUtil.parseResponse(responsBytes);
        } catch (ProfileException e) {
            throw new SettingNotFoundException(e.getLocalizedMessage());
        }
    }

    public Connection getTransport() {
        return transport;
    }

    @Override
    public void putSettings(Map<String, Setting> paramMap) {

    }

    @Override
    public void putSetting(String paramString, Setting paramSetting) {

    }
}
