/*
 * Produces a request signature by appending the current time in milliseconds to a path and
 * computing an HMAC-SHA256 of that text with a shared secret. The digest is Base64 encoded and
 * then URL encoded. The signature and the timestamp text are returned together, so a caller can
 * send them as a matched pair.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

    /**
     * Returns null when the algorithm, key or encoding step throws one of the caught exceptions.
     * The secret and message bytes use the platform default charset.
     */
    private String hmacSha256(String secret, String message) {
        String signature = null;
        try {
            // Get an hmac_sha256 instance and initialize it with the secret.
            Mac sha256HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256HMAC.init(secretKey);

            // Compute the hmac on input data bytes.
            byte[] digest = sha256HMAC.doFinal(message.getBytes());

            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
            // Base64 output can hold "+", "/" and "=", which this step turns into "%2B", "%2F" and
            // "%3D".
            signature = URLEncoder.encode(signature, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signature;
    }

    public SignedRequest sign(String path, String secretKey) {

        long timestamp = new Date().getTime();
        // The timestamp is appended with no separator, so path "/a" at time 1700 gives the message
        // "/a1700".
        String message = path + timestamp;
        String signature=hmacSha256(secretKey, message);

        SignedRequest signedRequest = new SignedRequest();
        signedRequest.setSignature(signature);
        signedRequest.setTimestamp(String.valueOf(timestamp));

        return signedRequest;
    }

    public static class SignedRequest {
        private String timestamp;
        private String signature;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }

}
