/*
 * Downloads one file per incoming intent on the IntentService worker thread, one intent at a time.
 * It reads the receiver, url, fileName and fileType extras, signs the request with the integrator
 * secret, and fetches the file with OkHttp over a TLSv1.2 socket factory. The body is streamed in
 * 1024-byte chunks into the FileStore path for fileName. Integer percentages go to the receiver as
 * they change, followed by an error or a completion code.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.cyvenia.mintegrate.core.models.ReaderConfig;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.validations.TlsSocketFactory;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class AutoUpdateService extends IntentService {

    /**
     * Result codes sent to the caller's receiver: PROGRESS_CODE carries "progress" and "fileType",
     * ERROR_CODE carries "errorMessage", and COMPLETE_CODE carries no bundle.
     */
    public static final int PROGRESS_CODE = 10001;
    public static final int ERROR_CODE = 10002;
    public static final int COMPLETE_CODE = 10003;

    public static final String TAG = AutoUpdateService.class.getName();

    private final String tlsVersion = "TLSv1.2";

    /**
     * Kept in a field so the IOException handler can cancel the running call.
     */
    private Call call;

    public AutoUpdateService() {
        super("AutoUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            ResultReceiver receiver = intent.getParcelableExtra("receiver");
            String downloadFileUrl = intent.getStringExtra("url");
            String fileName = intent.getStringExtra("fileName");
            String fileType = intent.getStringExtra("fileType");

            EnvironmentRegistry environmentRegistry = EnvironmentRegistry.getInstance();
            ReaderConfig config = environmentRegistry.getEnvironment(SdkConfig.getDeviceModel());
            InputStream input = null;

            int progress = 0;

            OkHttpClient client = new OkHttpClient();

            // If TLS setup throws, the error is only printed and the client keeps its default
            // socket factory.
            try {
                SSLContext sslContext = SSLContext.getInstance(tlsVersion);
                sslContext.init(null, null, null);

                client.setSslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            try {
                String path = "/terminal_services/v1/file";
                // The timestamp and signature are computed over this fixed path and the integrator
                // secret, not over the download URL.
                RequestSigner.SignedRequest signedRequest = new RequestSigner().sign(path, SdkConfig.getIntegratorSecret());
                URL url = new URL(downloadFileUrl);

                com.squareup.okhttp.Request req = new com.squareup.okhttp.Request.Builder()
                        .addHeader("X-ApiKey", SdkConfig.getApiKey())
                        .addHeader("X-Timestamp", signedRequest.getTimestamp())
                        .addHeader("X-Signature", signedRequest.getSignature())
                        .addHeader("X-Integrator-Name", config.getSerialNumber())
                        .addHeader("Content-type", "application/json")
                        .addHeader("Accept", "application/json").url(url)
                        .build();

                call = client.newCall(req);

                // Blocks this worker thread until the response headers arrive; IntentService
                // already runs this method off the main thread.
                Response response = call.execute();

                if (response.isSuccessful()) {

                    input = new BufferedInputStream(response.body().byteStream());

                    long contentLength = response.body().contentLength();
                    OutputStream output = new FileOutputStream(FileStore.getFilePath(this, fileName));

                    LogUtil.logDebug(TAG, "start downloading file: " + fileName);

                    byte data[] = new byte[1024];

                    long downloadedLength = 0;
                    int read;
                    int old_progress = 0;

                    while ((read = input.read(data)) != -1) {
                        downloadedLength = downloadedLength + read;
                        Bundle resultData = new Bundle();
                        // Example: contentLength 2048 gives 50 after the first 1024-byte read and
                        // 100 after the second. When the length is unknown, OkHttp reports -1, so
                        // the result is negative, is clamped to 0, and no progress message is ever
                        // sent.
                        progress = (int) (downloadedLength * 100L / contentLength);

                        if(progress < 0) {
                            progress = 0;
                        }

                        output.write(data, 0, read);

                        // report only when the percentage changes
                        if (old_progress != progress) {
                            resultData.putInt("progress", progress);
                            resultData.putString("fileType", fileType);
                            receiver.send(PROGRESS_CODE, resultData);
                            old_progress = progress;
                        }
                    }

                    output.flush();

                } else {
                    // A non-successful status sends ERROR_CODE here and then still falls through
                    // to the COMPLETE_CODE send below.
                    Bundle resultData = new Bundle();

                    if (response.networkResponse() != null && response.networkResponse().message() != null) {
                        resultData.putString("errorMessage", response.networkResponse().message());

                    } else {
                        resultData.putString("errorMessage", "Download error.");
                    }

                    receiver.send(ERROR_CODE, resultData);
                }

            } catch (IOException e) {
                LogUtil.logDebug(TAG, "Exception has been caught during downloading files: " + e.getMessage());

                Bundle resultData = new Bundle();
                resultData.putString("errorMessage", e.getMessage());
                receiver.send(ERROR_CODE, resultData);

                try {
                    if (input != null) {
                        input.close();
                    }
                    if (call != null) {
                        call.cancel();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Returning here skips COMPLETE_CODE, so an IOException produces only ERROR_CODE.
                return;
            }

            receiver.send(COMPLETE_CODE, null);
        }
    }
}
