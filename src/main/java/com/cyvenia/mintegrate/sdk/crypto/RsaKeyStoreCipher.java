/*
 * Supplies KeyStoreCipher with an alias of its own, PKCS#1 padding and no cipher parameters, and
 * builds the key pair request with KeyPairGeneratorSpec, which needs the context kept here.
 */
package com.cyvenia.mintegrate.sdk.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * API 18 to 22: RSA with PKCS#1 padding and a key pair made with KeyPairGeneratorSpec.
 */
public class RsaKeyStoreCipher extends KeyStoreCipher {

    private final Context context;

    public RsaKeyStoreCipher(Context context) {
        super("mintegrate_rsa", "RSA/ECB/PKCS1Padding", null);
        this.context = context;
    }

    @Override
    @SuppressWarnings("deprecation")
    AlgorithmParameterSpec keySpec(String alias) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The key's self-signed certificate is valid from now until thirty years on.
        end.add(Calendar.YEAR, 30);
        // With this class's alias the subject reads CN=mintegrate_rsa, and the serial number is
        // always 1.
        return new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
    }
}
