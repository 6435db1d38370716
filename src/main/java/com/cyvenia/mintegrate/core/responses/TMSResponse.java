/*
 * Holds lists of MerchantInfo grouped under string keys, alongside the inherited response data.
 */
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.models.MerchantInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TMSResponse extends BaseResponse {

    /**
     * A LinkedHashMap keeps keys in insertion order. With no setter, callers fill it through the
     * live map the getter returns.
     */
    private Map<String, List<MerchantInfo>> data = new LinkedHashMap<>();

    public Map<String, List<MerchantInfo>> getData() {
        return data;
    }
}
