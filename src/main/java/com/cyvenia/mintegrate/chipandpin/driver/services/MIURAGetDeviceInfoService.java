package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.parser.DeviceInfoValidator;
import com.cyvenia.mintegrate.chipandpin.driver.request.AbortRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ClearRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.InfoRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.ReadConfigRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.request.SetModeRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StatusRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.StoreDataRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextFormatter;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Service class use to get the device info of the card reader.
 */
public class MIURAGetDeviceInfoService extends BaseEventService implements TimerManager.TimeoutListener {
  MIURADeviceInfoServiceListener listener;
  private final String           tag = MIURAGetDeviceInfoService.class.getSimpleName();
  /**
   * The state is static, so every instance shares it; a new instance resets the flow of any
   * running one.
   */
  private static DeviceInfoState state;
  private BluetoothHandler       bluetoothHandler;
  private boolean checkForUpdates = false;
  private DeviceInfoValidator    infoValidator;
  MIURAGetDeviceInfoResponse     deviceInfoResponse;

  public MIURAGetDeviceInfoService(MIURADeviceInfoServiceListener listener, boolean checkForUpdates) {
    this.listener = listener;
    state = DeviceInfoState.DeviceInfoState_Initial;
    this.checkForUpdates = checkForUpdates;
  }

  /**
   * Generate and send reset request (Abort request).
   */
  private void sendGetInfoRequest() {
    // The session starts with an abort; its reply, received in the Initial state, triggers the
    // reset request.
    AbortRequest abortRequest = new AbortRequest();
    bluetoothHandler.sendCommand(abortRequest.toBytes());
  }

  private void sendDeviceCommand(RequestPacket packet) {
    // This uses the handler from the factory, not the field, and arms a default timeout for the
    // reply.
    BluetoothHandler bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener);
    bluetoothHandler.sendCommand(packet.toBytes());
    TimerManager.scheduleDefault();
  }

  /**
   * Handle the device info response.
   * 
   */
  private void handleDeviceInfoResponse(TransactionResult transactionResult) {
    TlvNode rootTag = transactionResult.getRequestInfo();
    String statusWords;
    if (rootTag != null) {
      // check for root tag, it can be E1, EE or FF.
      switch (rootTag.getTagValue()) {
        case E1:
          TimerManager.cancelLatest();
          ArrayList<String> configList = rootTag.getChildren();
          try {
            // Children alternate between tag and value; a DF0D entry gives an info name,
            // optionally followed by DF7F and its value, or else it is recorded as "true".
            for (ListIterator<String> iterator = configList.listIterator(); iterator.hasNext();) {
              String tag = iterator.next();
              if (tag.equalsIgnoreCase("DF0D")) {
                statusWords = HexUtils.hexToAscii(iterator.next()).toLowerCase();
                // This next() reads the element after the DF0D value; when it is not DF7F the
                // iterator steps back so that element is processed; running past the end is caught below.
                if (iterator.next().equalsIgnoreCase("DF7F")) {
                  String valueOfTag = HexUtils.hexToAscii(iterator.next()).toLowerCase();
                  deviceInfoResponse.addDeviceInfo(statusWords, valueOfTag);
                } else {
                  iterator.previous();
                  deviceInfoResponse.addDeviceInfo(statusWords, "true");
                }
              }
            }
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
          // Parsing problems are swallowed, and the flow still moves on to the KSN step.
          requestKsn();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Perform Display command on card reader.
   */
  private void sendDisplayMessage(String message) {
    StoreDataRequest packet = new StoreDataRequest(TextFormatter.formatLines(message));
    bluetoothHandler.sendCommand(packet.toBytes());
  }

  private void completeDeviceInfo() {
    super.unregister();
    TimerManager.cancelAll();
    state = DeviceInfoState.DeviceInfoState_Completed;
    ThreadUtils.runOnMainThread(new DeviceInfoCompletionTask(this));
  }

  /**
   * Handle the KSN response.
   * 
   */
  private void handleKsnResponse(TransactionResult transactionResult) {
    TlvNode rootTag = transactionResult.getRequestInfo();
    if (rootTag != null) {
      // check for root tag, it can be E1, EE or FF.
      switch (rootTag.getTagValue()) {
        case EE:
          TimerManager.cancelLatest();
          ArrayList<String> ksnList = rootTag.getChildren();
          try {
            // The KSN is the element following tag DFAE03; when it is absent the device info still
            // completes without a KSN.
            if (ksnList != null && ksnList.contains("DFAE03")) {
              String ksn = ksnList.get(ksnList.indexOf("DFAE03") + 1);
              deviceInfoResponse.setDeviceKSN(ksn);
            }
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
          completeDeviceInfo();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Perform the device info command.
   */
  private void requestDeviceInfo() {
    state = DeviceInfoState.DeviceInfoState_Device_Info;
    ClearRequest clearRequest = new ClearRequest();
    sendDeviceCommand(clearRequest);
  }

  private void handleBatteryResponse(TransactionResult transactionResult) {
    TlvNode rootTag = transactionResult.getRequestInfo();
    if (rootTag != null) {
      // check for root tag, it can be E1, EE or FF.
      switch (rootTag.getTagValue()) {
        case E1:
          TimerManager.cancelLatest();
          // The validator is given the result before the battery check reads it.
          infoValidator.setResult(transactionResult);
          // validate response data here.
          boolean batteryError = infoValidator.hasBatteryError(deviceInfoResponse);
          if (batteryError) {
            failInvalidResponse();
          } else {
            requestConfiguration();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Perform query KSN command and find the KSN.
   */
  private void requestKsn() {
    state = DeviceInfoState.DeviceInfoState_Get_KSN;
    ReadConfigRequest request = new ReadConfigRequest();
    sendDeviceCommand(request);
  }

  private void handleResetResponse(TransactionResult transactionResult) {
    infoValidator.setResult(transactionResult);
    TlvNode rootTag = transactionResult.getRequestInfo();
    if (rootTag != null) {
      // check for root tag, it can be E1, EE or FF.
      switch (rootTag.getTagValue()) {
        case E1:
          TimerManager.cancelLatest();
          boolean resetError = infoValidator.hasResetError(deviceInfoResponse);
          if (resetError) {
            failInvalidResponse();
          } else {
            state = DeviceInfoState.DeviceInfoState_WaitFor_Battery_Packet_Response;
            requestBattery();
          }
          break;
        default:
          break;
      }
    }
  }

  private void handleConfigResponse(TransactionResult transactionResult) {
    infoValidator.setResult(transactionResult);
    TlvNode rootTag = transactionResult.getRequestInfo();
    if (rootTag != null) {
      // check for root tag, it can be E1, EE or FF.
      switch (rootTag.getTagValue()) {
        case E1:
          TimerManager.cancelLatest();
          boolean configError = infoValidator.hasConfigError(deviceInfoResponse);
          // An empty or missing config file list counts as invalid even when the validator reports
          // no error.
          if (configError || deviceInfoResponse.getConfigFileArray() == null
              || (deviceInfoResponse.getConfigFileArray() != null && deviceInfoResponse.getConfigFileArray().size() == 0)) {
            failInvalidResponse();
          } else {
            if (checkForUpdates) {
              // This display message is sent without a timer, and its reply is not handled
              // separately.
              sendDisplayMessage("Checking-Updates");
            }
            requestDeviceInfo();
          }
          break;
        default:
          break;
      }
    }
  }

  private void failInvalidResponse() {
    // The state is reset so that later stray replies fall into the Initial branch.
    state = DeviceInfoState.DeviceInfoState_Initial;
    super.unregister();
    TimerManager.cancelAll();
    MIURAError error = new MIURAError();
    error.setErrorCode(1006);
    error.setErrorMessage("Invalid response packet.");
    listener.onError(error);
  }

  private void startSession() {
    // execute get info command
    if (deviceInfoResponse != null) {
      // The device name is recorded before any command so that it is present even if later steps
      // fail.
      deviceInfoResponse.setDeviceName(bluetoothHandler.getDeviceName());
    }
    sendGetInfoRequest();
  }

  private void requestConfiguration() {
    state = DeviceInfoState.DeviceInfoState_WaitFor_Configuration_Packet_Response;
    InfoRequest infoRequest = new InfoRequest();
    sendDeviceCommand(infoRequest);
  }

  private void requestBattery() {
    state = DeviceInfoState.DeviceInfoState_WaitFor_Battery_Packet_Response;
    StatusRequest statusRequest = new StatusRequest();
    sendDeviceCommand(statusRequest);
  }

  private void requestReset() {
    state = DeviceInfoState.DeviceInfoState_WaitFor_Reset_Packet_Response;
    SetModeRequest setModeRequest = new SetModeRequest(true);
    sendDeviceCommand(setModeRequest);
  }

  /**
   * Close the device info service and, if requested, the Bluetooth connection.
   */
  public void closeDeviceInfoService(boolean isNativeCall) {
    super.unregister();
    TimerManager.cancelAll();
    if (bluetoothHandler != null && isNativeCall) {
      bluetoothHandler.closeBluetoothConnection();
    }
  }

  /**
   * This method use to get the device info of the miura device. Before this we have to check the card reader is paired
   * and connected to phone. If it is not paired then we have to pair it from device settings. If not connected then it
   * will connect to phone.
   * 
   */
  public void getDeviceInfo() {
    // Get the MIURA Bluetooth handler
    bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener);
    if (!bluetoothHandler.isMiuraDeviceFound()) {
      MIURAError error = new MIURAError();
      error.setErrorCode(10009);
      error.setErrorMessage("Card reader not paired.");
      listener.onError(error);
    } else {
      state = DeviceInfoState.DeviceInfoState_Initial;
      // A fresh response and validator are created for each run, so results are never mixed
      // between calls.
      deviceInfoResponse = new MIURAGetDeviceInfoResponse();

      infoValidator = new DeviceInfoValidator();
      // register for events
      TimerManager.setListener(this);
      // Events are registered before connecting so that the connection event reaches onEvent.
      register(100);
      // connect to card reader miura

      if (!bluetoothHandler.isMuiraDeviceConnected()) {
        bluetoothHandler.connectToDevice();
      } else {
        startSession();
      }
    }
  }

  // connection events handling.
  @Override
  public void onEvent(ConnectionEvent event) {
    if (event.isConnected()) {
      listener.onCardReaderConnected();
      startSession();
    } else {
      super.unregister();
      TimerManager.cancelAll();
      state = DeviceInfoState.DeviceInfoState_Initial;
      MIURAError error = new MIURAError();
      error.setErrorCode(event.getCode());
      error.setErrorMessage(event.getMessage());
      listener.onError(error);
    }
  }

  /**
   * Event handling of transaction result and proceed the transaction on basis of state.
   */
  @Override
  public void onEvent(TransactionResult transactionResult) {
    DebugLog.log(tag, "onEvent: ");
    if (transactionResult instanceof TransactionResult) {
      // Delivery stops here so that other subscribers do not process this result.
      EventBus.getDefault().cancelEventDelivery(transactionResult);
      if (!transactionResult.isError()) {
        // The order of steps is abort, reset, battery, configuration, device info, and then KSN.
        switch (state) {
          case DeviceInfoState_Initial:
            requestReset();
            break;
          case DeviceInfoState_WaitFor_Reset_Packet_Response:
            handleResetResponse(transactionResult);
            break;
          case DeviceInfoState_WaitFor_Battery_Packet_Response:
            handleBatteryResponse(transactionResult);
            break;
          case DeviceInfoState_WaitFor_Configuration_Packet_Response:
            handleConfigResponse(transactionResult);
            break;
          case DeviceInfoState_Device_Info:
            handleDeviceInfoResponse(transactionResult);
            break;
          case DeviceInfoState_Get_KSN:
            handleKsnResponse(transactionResult);
            break;
          default:
            break;
        }
      } else {
        // The two status words are joined into one hex string for comparison, for example "9F" +
        // "0F" gives "9F0F".
        String errString = transactionResult.getStatusWord1() + transactionResult.getStatusWord2();
        if (state != DeviceInfoState.DeviceInfoState_Initial) {
          // Status 9F0F during the device info step is tolerated, and the flow skips ahead to the
          // KSN step.
          if (state == DeviceInfoState.DeviceInfoState_Device_Info && errString.equalsIgnoreCase("9F0F")) {
            TimerManager.cancelLatest();
            requestKsn();
          } else if (state == DeviceInfoState.DeviceInfoState_Get_KSN) {
            // A failed KSN read still completes with the information gathered so far.
            completeDeviceInfo();
          } else {
            failInvalidResponse();
          }
        } else {
          // An error reply to the initial abort is not fatal; the reset request is sent anyway.
          requestReset();
        }
      }
    }
  }

  /**
   * States of the device info transaction with the miura device.
   *
   */
  enum DeviceInfoState {
    DeviceInfoState_Initial,
    DeviceInfoState_WaitFor_Reset_Packet_Response,
    DeviceInfoState_WaitFor_Configuration_Packet_Response,
    DeviceInfoState_WaitFor_Battery_Packet_Response,
    DeviceInfoState_Device_Info,
    DeviceInfoState_Get_KSN,
    DeviceInfoState_Completed
  }

  // Listener notified when the device info is complete.
  public interface MIURADeviceInfoServiceListener extends BaseDriverListener {
    void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse deviceInfoResponse);
  }

  /**
   * Event to handle timer completion, will cancel all the current timers and cancel the current transaction.
   */
  @Override
  public void onTimerComplete() {
    DebugLog.log(tag, "Timeout occured");
    TimerManager.cancelAll();
    super.unregister();
    MIURAError error = new MIURAError();
    error.setErrorCode(1005);
    error.setErrorMessage("Transaction cancelled due to timeout.");
    listener.onError(error);
  }
}
