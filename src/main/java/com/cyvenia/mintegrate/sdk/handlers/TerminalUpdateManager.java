/*
 * Drives a terminal update: a server check decides which files are needed, each file is downloaded
 * through AutoUpdateService, and the files are then installed on the card reader batch by batch.
 * ValidationCallback calls queueFiles, downloads run one at a time through onResult, and after the
 * last download streamBatch installs the head of batchQueue. A terminal settings batch goes
 * through MAC verification and other batches go through the install service, and onComplete and
 * onError either move on, schedule a reconnect through retryHandler, or report to the listener.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAInstallConfigureFilesService;
import com.cyvenia.mintegrate.chipandpin.driver.services.MiuraVerifyMACService;
import com.cyvenia.mintegrate.core.models.MerchantInfo;
import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateReceiver;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateService;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.FileStore;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.sdk.utils.Validators;
import com.cyvenia.mintegrate.sdk.validations.TerminalUpgradeRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TerminalUpdateManager implements MIURAInstallConfigureFilesService.MIURAInstallConfigureFilesListener
,MiuraVerifyMACService.MiuraVerifyMacServiceListener,AutoUpdateReceiver.ProgressListener{

    private final String tag = TerminalUpdateManager.class.getSimpleName();
    private static final String autoUpdateMissingMessage = "AutoUpdate service is not registered in AndroidManifest file";

    /**
     * Files still to download, taken from the front by streamNextFile; the original objects are
     * kept here, while copies go into the batches.
     */
    private LinkedList<MerchantInfo> pendingFiles = new LinkedList<>();
    /**
     * Batches in the order queueFiles added them; the head is the batch being installed and is
     * removed only in onComplete.
     */
    private LinkedList<FileBatch> batchQueue = new LinkedList<>();
    private BluetoothHandler bluetoothHandler;
    private Context context;
    /**
     * Package callbacks read this field directly; cancel sets it to null, after which the paths
     * that check it report nothing.
     */
    UpdateListener listener;
    private AutoUpdateReceiver autoUpdateReceiver;
    private MIURAGetDeviceInfoResponse deviceInfo;
    MIURAInstallConfigureFilesService installService;
    private MerchantInfo currentFile;
    private final String customizationKey = "Customization";
    private MerchantInfo terminalSettingsFile;
    /**
     * Set true in onFileDownloadDone once every file is downloaded; retries and reconnect-driven
     * streaming happen only while it is true.
     */
    public boolean streaming = false;
    private String currentBatchName = "";
    TMSResponse tmsResponse;
    TerminalUpgradeRequest tmsValidator;
    /**
     * Set by ValidationCallback after a first 200 answer with data; a later 200 answer with data
     * is then reported as a failure.
     */
    boolean tmsValidated = false;
    /**
     * True when the server answered 200 with no files; it is passed to each onFinished call.
     */
    boolean noTmsData = false;
    MiuraVerifyMACService verifyService;
    private String terminalMac;
    private FileBatch currentBatch;
    private final int retryMessageWhat = 0x1;


    // Errors after which streaming is retried once the reader is reconnected
    private boolean isRetryableError(MIURAError error)
    {
        boolean retryable = false;
        int errorCode = error.getErrorCode();

        // Only these four reader error codes count, and any other code makes onError report a
        // failure instead of retrying.
        switch (errorCode)
        {
            case 1002:
            case 10009:
            case 1008:
            case 1007:
            {
                retryable = true;
                break;
            }
            default:
                break;
        }

        return retryable;
    }
    /**
     * Android's Handler built this way uses the creating thread's Looper, so the manager must be
     * created on a Looper thread, and the delayed retries run there.
     */
    private Handler retryHandler= new Handler(new MessageCallback(this));
    /**
     * One server group of files, keyed by file name; each entry is a copy whose email field holds
     * the local path and whose phone field is later read as the MAC.
     */
    class FileBatch{
        private String name = "";
        private String displayName = "";
        private String summary = "";
        private HashMap<String,MerchantInfo> files = new HashMap<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public HashMap<String, MerchantInfo> getFiles() {
            return files;
        }
    }


    /**
     * Throws IllegalStateException when Validators reports the auto update service unavailable;
     * the receiver is built before that check and the install service after it.
     */
    public TerminalUpdateManager(UpdateListener listener,Context context,MIURAGetDeviceInfoResponse deviceInfo)
    {

        this.listener = listener;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.autoUpdateReceiver = new AutoUpdateReceiver(new Handler());

        if(!Validators.isAutoUpdateServiceAvailable(this.context))
        {
            throw new IllegalStateException(autoUpdateMissingMessage);
        }
        this.installService = new MIURAInstallConfigureFilesService(this);
    }

    /**
     * Each file goes into pendingFiles and a copy goes into its group's batch, and a file whose id
     * matches the customization key is kept for onComplete. Downloading starts only after every
     * group is queued. Two files with the same name in one group are both downloaded, but the
     * batch keeps only the later copy.
     */
    void queueFiles(Map<String, List<MerchantInfo>> data)
    {
        for (Map.Entry<String, List<MerchantInfo>> batch: data.entrySet())
        {
            FileBatch fileBatch = new FileBatch();

            fileBatch.setName(batch.getKey());

            for(MerchantInfo file : batch.getValue())
            {
                pendingFiles.add(file);
                LogUtil.logDebug(tag,"filename:"+file.getMerchantName());
                MerchantInfo merchantInfo = new MerchantInfo();
                merchantInfo.setMerchantId(file.getMerchantId());
                merchantInfo.setPhone(file.getPhone());
                merchantInfo.setTerminalId(file.getTerminalId());
                merchantInfo.setMerchantName(file.getMerchantName());
                merchantInfo.setAddress(file.getAddress());
                // The email field of the copy carries the downloaded file's local path, which
                // streamBatch later passes to the installer or the verifier.
                merchantInfo.setEmail(FileStore.getFilePath(context,file.getMerchantName()));

                fileBatch.getFiles().put(file.getMerchantName(),merchantInfo);


                if(isCustomizationKey(file.getMerchantId()))
                {
                    terminalSettingsFile = file;
                }
            }
            batchQueue.add(fileBatch);
        }
        streamNextFile();
    }

    /**
     * True only when the data holds exactly one group and its key equals the customization key,
     * ignoring case; two groups give false even if one of them matches.
     */
    boolean hasOnlyCustomization(TMSResponse response){
        if(response.getData().size()==1){
            Iterator iterator = response.getData().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = entry.getKey().toString();
                if(key.equalsIgnoreCase(customizationKey)){
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isCustomizationKey(String key)
    {
        return !key.isEmpty() && key.equalsIgnoreCase(customizationKey);
    }

    /**
     * Unlike streamBatch, this routes the result to MacVerifyListener, whose onComplete reports
     * the update finished instead of moving on to the next batch.
     */
    private void verifyMac(String mac)
    {
        verifyService =
                new MiuraVerifyMACService(new MacVerifyListener(this));

        verifyService.start(terminalMac,mac,false);
    }


    /**
     * Runs from the retry message. When a paired device is found, streaming resumes at the head
     * batch and pending retries are dropped; when none is found and streaming is still on, it
     * tries again after 15 seconds.
     */
    final void reconnectDevice()
    {
        LogUtil.logDebug(tag,"do device reconnection");
        bluetoothHandler = BluetoothHandler.getBluetoothHandler(context, this);
        if (bluetoothHandler != null)
        {
            if (bluetoothHandler.iteratePairedDevice())
            {
                LogUtil.logDebug(tag,"Card reader is connected");
                LogUtil.logDebug(tag,"isStreaming : "+streaming);
                LogUtil.logDebug(tag,"the size of queue :"+batchQueue.size());
                if(streaming && !batchQueue.isEmpty())
                {
                    streamBatch();
                    retryHandler.removeMessages(retryMessageWhat);
                }
            }else if(streaming)
            {
                retryHandler.sendEmptyMessageDelayed(retryMessageWhat,15000L);
            }
        }
    }


    /**
     * Does nothing once the listener is null, so no download starts after cancel. Each call takes
     * one file and starts AutoUpdateService with the locale-prefixed address, the name and the
     * type; the next file starts only from onFileDownloadDone.
     */
    private void streamNextFile()
    {
        if(listener!=null && !pendingFiles.isEmpty())
        {
            currentFile = pendingFiles.removeFirst();
            autoUpdateReceiver.setListener(this);

            Intent intent = new Intent(context, AutoUpdateService.class);
            intent.putExtra("url", SdkConfig.getLocale() +currentFile.getAddress());
            intent.putExtra("fileName",currentFile.getMerchantName());
            intent.putExtra("fileType",currentFile.getMerchantId());
            intent.putExtra("receiver", autoUpdateReceiver);
            context.startService(intent);
        }
    }

    /**
     * With files still pending the next download starts; after the last one, streaming is switched
     * on and the first batch is installed.
     */
    private void onFileDownloadDone()
    {
        if(listener!=null)
        {
            if(!pendingFiles.isEmpty())
            {
                streamNextFile();
            }else
            {
                currentFile = null;
                streaming = true;

                this.bluetoothHandler= BluetoothHandler.getBluetoothHandler(this.context,this);
                streamBatch();
            }
        }

    }

    /**
     * Needs tmsResponse, which ValidationCallback sets on a 200 or 201 answer; until then the
     * field is null.
     */
    public void startInstall()
    {
        this.queueFiles(this.tmsResponse.getData());
    }

    /**
     * Acts on only three result codes: 10001 reports the bundle's progress and file type, 10002
     * reports a failure with its message and starts no further download, and 10003 moves on to the
     * next file; other codes are ignored.
     */
    @Override
    public void onResult(int resultCode, Bundle bundle)
    {
        LogUtil.logDebug(tag,"onDownLoadResultReceive");
        if(resultCode==10001)
        {
            int progress = bundle.getInt("progress");
            String fileType = bundle.getString("fileType");

            if(listener!=null)
            {
                listener.onProgress3(progress, "Downloading "+fileType);
            }

        }else if(resultCode == 10002)
        {
            if(listener!=null)
            {
                String errorMessage = bundle.getString("errorMessage");
                listener.onFailed(ErrorUtil.createErrorHolder(errorMessage,resultCode, 45008));
            }

        }else if(resultCode == 10003)
        {
            onFileDownloadDone();
        }
    }

    /**
     * The flag reaches ValidationCallback as forceRefresh, and the listener hears of the start
     * before the request is sent.
     */
    public void startValidation(boolean checkTerminalSettingsVersion) {
        if(listener != null) {
            listener.onValidationStarted();
        }
        this.tmsValidator =
                new TerminalUpgradeRequest(deviceInfo);

        this.tmsValidator.requestUpgrade(new ValidationCallback(this,checkTerminalSettingsVersion));

    }

    public interface UpdateListener {
        void onProgress3(int total, String reason);
        void onFinished(boolean success,boolean noTmsData);
        void onFailed(ErrorHolder holder);
        void onValidationStarted();
        void onValidationRejected();
    }

    /**
     * Installs the head batch without removing it, and onComplete removes it; batchQueue must not
     * be empty, since getFirst throws otherwise. Terminal settings go to MAC verification with
     * this manager as listener, and any other batch becomes a name-to-path map for the install
     * service.
     */
    public void streamBatch()
    {
        currentBatch = batchQueue.getFirst();
        LogUtil.logInfo(tag,"Streaming => "+currentBatch.name);

        for(MerchantInfo file:currentBatch.files.values())
        {
            LogUtil.logDebug(tag,"Streaming file: => "+file.getMerchantName()+" "+file.getTerminalId());
        }

        currentBatchName=currentBatch.name;

        if(isCustomizationKey(currentBatchName))
        {
            if(listener!=null)
            {
                listener.onProgress3(0,"Installing terminal settings");

                String mac="";
                String path="";
                // When the batch has several files, the values from the last one in map order are
                // used.
                for(MerchantInfo file:currentBatch.files.values())
                {

                    mac = file.getPhone();
                    path = file.getEmail();
                }

                LogUtil.logDebug(tag, "Verifying MAC"+"mac: "+mac+" path:  "+path);

                this.verifyService =
                        new MiuraVerifyMACService(this);

                verifyService.start(mac,path,false);
            }
        }else
        {
            HashMap<String,String> fileData = new HashMap<>();

            Iterator iterator = currentBatch.getFiles().entrySet().iterator();

            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                MerchantInfo value = (MerchantInfo) entry.getValue();

                fileData.put(value.getMerchantName(),value.getEmail());
                LogUtil.logDebug(tag,"Packaging file: => "+ value.getMerchantName()+" "+value.getTerminalId());
            }

            installService.startFileInstall(fileData);
            if(listener!=null)
            {
                listener.onProgress3(0, "Installing "+currentBatch.getName());
            }
        }
    }

    @Override
    public void onCardReaderConnected() {

    }

    /**
     * After the terminal settings batch, its file name and version are saved and the next batch
     * starts at once. After any other batch, the install service is cancelled and the next batch
     * waits for a reconnect after 15 seconds. When no batch is left, the listener is told the
     * update finished.
     */
    @Override
    public void onComplete() {
        FileBatch batch;

        batch = batchQueue.getFirst();
        LogUtil.logDebug(tag, "Streaming finished : "+batch.summary+" "+batch.displayName);

        boolean isCustomizationFile = false;
        if(isCustomizationKey(batch.name))
        {
            // terminalSettingsFile was set in queueFiles; its name and terminal id are saved as
            // the settings file name and version.
            SharedPreferencesUtil.saveTerminalSettingsFileName(context, terminalSettingsFile.getMerchantName());
            SharedPreferencesUtil.saveTerminalSettingsFileVersion(context, terminalSettingsFile.getTerminalId());
            isCustomizationFile = true;
        }

        batchQueue.removeFirst();

        if(batchQueue.isEmpty() && listener!=null)
        {
            LogUtil.logDebug(tag,"streaming all files, call TMSComplete");
            this.installService.cancel(false);

            streaming = false;

            listener.onFinished(true,noTmsData);

        }else if(listener!=null)
        {
            if(isCustomizationFile)
            {
                streamBatch();
            }else{
                this.installService.cancel(true);
                retryHandler.sendEmptyMessageDelayed(retryMessageWhat,
                        15000L);
            }
        }
    }

    /**
     * While streaming, the four retryable errors schedule a reconnect after 15 seconds so the same
     * batch is tried again; any other error, or any error before streaming, goes to the listener
     * with 45003.
     */
    @Override
    public void onError(MIURAError error)
    {
      this.installService.cancel(true);

      if(streaming && isRetryableError(error))
      {
          retryHandler.sendEmptyMessageDelayed(retryMessageWhat,15000L);
      }else if(listener!=null)
      {
          listener.onFailed(
                  ErrorUtil.createErrorHolder(error.getErrorMessage(), error.getErrorCode(), 45003));
      }
    }

    @Override
    public void onProgress(float totalProgress) {
        if(listener!=null)
        {
            // Multiplied by 100 and truncated, so 0.456 becomes 45.
            listener.onProgress3((int)(totalProgress*100), "Installing "+currentBatchName);
        }
    }

    /**
     * Clears the listener first, so callbacks that check it report nothing, then drops pending
     * retries and stops validation, installation and verification; only fullCancel closes the
     * Bluetooth connection.
     */
    public void cancel(boolean fullCancel)
    {
        this.listener = null;

        streaming = false;

        currentBatchName = "";
        currentFile = null;
        retryHandler.removeMessages(retryMessageWhat);

        if(fullCancel)
        {
            if(this.bluetoothHandler!=null)
            {
                bluetoothHandler.closeBluetoothConnection();
            }
        }
        this.installService.cancel(false);

        if(tmsValidator!=null)
        {
            tmsValidator.cancel();
        }

        if(this.verifyService!=null)
        {
            verifyService.closeService();
            verifyService = null;
        }
    }

    public boolean isTmsValidated()
    {
        return tmsValidated;
    }

}
