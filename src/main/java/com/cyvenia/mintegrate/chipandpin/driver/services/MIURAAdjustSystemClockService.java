package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.ContextHolder;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.event.ConnectionEvent;
import com.cyvenia.mintegrate.chipandpin.driver.request.DateTimeRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.ThreadUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.TimerManager;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Service class use to perform adjust system clock functionality.
 */
public class MIURAAdjustSystemClockService extends BaseEventService implements TimerManager.TimeoutListener {
  MIURAAdjustSystemClockServiceListener listener;
  private final String         tag = MIURAAdjustSystemClockService.class.getSimpleName();
  /**
   * The state is static, so it is shared by every instance; constructing a new service resets the
   * flow of any other one.
   */
  private static AdjustClockState state;
  private BluetoothHandler        bluetoothHandler;
  private Calendar calendar;

  public MIURAAdjustSystemClockService(MIURAAdjustSystemClockServiceListener listener) {
    state = AdjustClockState.MIURAAdjustSystemClockServiceInitial;
    this.listener = listener;
  }

  /**
   * Get date.
   */
  private void startGetDate() {
    state = AdjustClockState.MIURAAdjustSystemClockServiceStateGetDate;
    sendGetDateRequest();
  }

  /**
   * Adjust system clock of card reader if it is outside range of 5 sec with phone clock. Complete
   * the transaction.
   */
  private void verifyDateTime(TransactionResult transactionResult) {
    if (transactionResult != null && transactionResult.getRequestInfo() != null
        && transactionResult.getRequestInfo().getChildren() != null) {
      ArrayList<String> children = transactionResult.getRequestInfo().getChildren();
      if (children.size() > 0) {
        String readerDate = null;
        String readerTime = null;
        // The reader's reply is a flat list of alternating tag and value strings, so a tag's value
        // is the element right after it.
        int indexOfDate= children.indexOf("9A");
        if(indexOfDate!=-1){
          readerDate = children.get(indexOfDate+1);
        }
        int indexOfTime = children.indexOf("9F21");
        if (indexOfTime!=-1){
          readerTime = children.get(indexOfTime+1);
        }
        // Both the date tag and the time tag must be present; a reply with only one of them is
        // reported as error 1006.
        if(indexOfDate==-1||indexOfTime==-1){
          failInvalidResponse();
          return;
        }
        String formattedDateTime = String.format("%s %s", readerDate, readerTime);
        // The get-date response has arrived, so its timeout is cancelled before parsing; a parse
        // failure is reported as an invalid response.
        TimerManager.cancelLatest();
        try {
          // The reader sends the date as yyMMdd and the time as HHmmss, for example "240131
          // 235959" with a two-digit year.
          Date deviceDate = new SimpleDateFormat("yyMMdd HHmmss", Locale.US).parse(formattedDateTime);
          //compare in seconds
          long difference = calendar.getTimeInMillis()/1000 - (deviceDate.getTime()/1000);
          // A tolerance of five seconds either way, so a difference of 6 seconds triggers a
          // set-date command while 5 does not.
          if (difference < -5 || difference > 5) {
            sendSetDateRequest();
          } else {
            completeAdjustment();
          }
        } catch (ParseException e) {
          e.printStackTrace();
          failInvalidResponse();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          failInvalidResponse();
        }
      }
    }
  }

  /**
   * Each request schedules a default timeout; onTimerComplete reports error 1005 if no reply
   * arrives in time.
   */
  private void sendGetDateRequest() {
    DateTimeRequest packet = new DateTimeRequest();
    packet.buildDefault();
    bluetoothHandler.sendCommand(packet.toBytes());
    TimerManager.scheduleDefault();
  }

  /**
   * The state must become SetDate before the command is sent, so the reply is routed to completion
   * rather than to another date comparison.
   */
  private void sendSetDateRequest(){
    state = AdjustClockState.MIURAAdjustSystemClockServiceStateSetDate;
    DateTimeRequest packet = new DateTimeRequest();
    packet.buildWithCalendar(calendar);
    bluetoothHandler.sendCommand(packet.toBytes());
    TimerManager.scheduleDefault();
  }

  /**
   * The listener is notified on the main thread after this service stops receiving events.
   */
  private void completeAdjustment() {
    TimerManager.cancelLatest();
    super.unregister();
    ThreadUtils.runOnMainThread(new SystemClockCompletionTask(this));
  }

  /**
   * Shared by both branches for a malformed or error reply: the state is reset, events stop, and
   * every timer is cancelled.
   */
  private void failInvalidResponse() {
    state = AdjustClockState.MIURAAdjustSystemClockServiceInitial;
    super.unregister();
    TimerManager.cancelAll();
    MIURAError error = new MIURAError();
    error.setErrorCode(1006);
    error.setErrorMessage("Invalid response packet.");
    listener.onError(error);
  }

  /**
   * This method adjust the miura system clock with phone clock. Before this we have to check the card reader is
   * paired and connected to phone. If it is not paired then we have to pair it from device settings. If not connected
   * then it will connect to phone.
   * 
   */
  public void adjustSystemClock(Calendar calendar) {
    // Get the MIURA Bluetooth handler
    BluetoothHandler bluetoothHandler = BluetoothHandler.getBluetoothHandler(ContextHolder.getContext(), listener);
    this.bluetoothHandler = bluetoothHandler;
    // Error 10009 is raised when no paired reader is found; no timer or event registration has
    // happened yet.
    if (!this.bluetoothHandler.isMiuraDeviceFound()) {
      MIURAError error = new MIURAError();
      error.setErrorCode(10009);
      error.setErrorMessage("Card reader not paired.");
      listener.onError(error);
    } else {
      // register for events
      TimerManager.setListener(this);
      // Registration happens before connecting so that the ConnectionEvent raised by
      // connectToDevice is received.
      register(100);
      // The target calendar is stored before any request because verifyDateTime and
      // sendSetDateRequest both read it.
      this.calendar = calendar;
      // connect to card reader miura
      if (!bluetoothHandler.isMuiraDeviceConnected()) {
        bluetoothHandler.connectToDevice();
      } else {
        startGetDate();
      }
    }
  }

  /**
   * Close adjust system clock service and, if requested, the Bluetooth connection.
   */
  public void closeAdjustSystemClockService(boolean isNativeCall) {
    super.unregister();
    TimerManager.cancelAll();
    // The Bluetooth connection is closed only when the caller asks for it; otherwise it stays open
    // for other services.
    if (this.bluetoothHandler != null && isNativeCall) {
      this.bluetoothHandler.closeBluetoothConnection();
      this.bluetoothHandler = null;
    }
  }

  // connection events handling.
  @Override
  public void onEvent(ConnectionEvent event) {
    if (event.isConnected()) {
      // A fresh connection starts the same get-date step that an already connected reader goes to
      // directly.
      startGetDate();
    } else {
      super.unregister();
      TimerManager.cancelAll();
      state = AdjustClockState.MIURAAdjustSystemClockServiceInitial;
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
      // Delivery is cancelled so that lower-priority subscribers do not also handle this result.
      EventBus.getDefault().cancelEventDelivery(transactionResult);
      if (transactionResult.getRequestInfo() != null && transactionResult.getRequestInfo().getChildren() != null) {
        DebugLog.log(tag, "MIURABERTLVEvent received: " + transactionResult.getRequestInfo().getChildren().toString());
      }
      // transaction result flag must be set to true if the transaction is complete, otherwise its still in session with
      // the miura device and waiting for response , return for not complete transactions.
      if (transactionResult.isChainedFlag()) {
        if (!transactionResult.isError()) {
          switch (state) {
            case MIURAAdjustSystemClockServiceStateGetDate:
              verifyDateTime(transactionResult);
              break;
            case MIURAAdjustSystemClockServiceStateSetDate:
              state = AdjustClockState.MIURAAdjustSystemClockServiceStateComplete;
              completeAdjustment();
              break;
            // Replies in the Initial or Complete state are ignored.
            default:
              break;
          }
        } else {
          failInvalidResponse();
        }
      }
    }
  }

  /**
   * State enumeration for adjust system clock, it shows different states of adjust transaction.
   *
   */
  enum AdjustClockState {
    MIURAAdjustSystemClockServiceInitial,
    MIURAAdjustSystemClockServiceStateGetDate,
    MIURAAdjustSystemClockServiceStateSetDate,
    MIURAAdjustSystemClockServiceStateComplete
  }

  // Listener notified when the system clock adjustment completes.
  public interface MIURAAdjustSystemClockServiceListener extends BaseDriverListener {
    void onSystemClockServiceCompletion();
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
