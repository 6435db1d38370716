/*
 * Maintains one RFCOMM link to a single Bluetooth device and reports its lifecycle to a Handler.
 * connect() marks the state CONNECTING and starts a ConnectThread. That thread opens the socket
 * built in its constructor, falls back to a reflective channel-1 socket if that fails, and on
 * success hands the socket to a ConnectionThread that reads chunks and posts them as message 2.
 * The state field and the outer socket field are shared by the caller and both worker threads, and
 * writes go through the current ConnectionThread only while CONNECTED. stop() sets STATE_NONE
 * before closing sockets, so the read errors that follow are not reported as a lost link.
 */
package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.cyvenia.mintegrate.chipandpin.driver.services.BaseEventService;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnection extends BaseEventService {
    private Handler handler;
    private String logTag = BluetoothConnection.class.getSimpleName();
    private BluetoothDevice device;
    /**
     * Shared by the outer class and ConnectThread, which has no socket field of its own: its
     * constructor stores the new socket here, and its run, fallback and cancel all read and
     * replace this field.
     */
    private BluetoothSocket socket = null;
    /**
     * Holds one of the STATE_ constants; the worker threads read it to decide whether to keep
     * connecting or to report a loss.
     */
    private int state;
    private ConnectThread connectThread;

    // Member variables
    private ConnectionThread connectedThread;

    // Constants
    public static final int STATE_NONE = 0;
    /**
     * Entered only from connectionLost after an established link drops; nothing in this class
     * listens for incoming connections.
     */
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING=2;
    public static final int STATE_CONNECTED=3;

    public BluetoothConnection(Handler handler, BluetoothDevice device){
        this.handler = handler;
        this.device = device;
        state = BluetoothConnection.STATE_NONE;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized int getState() {
        return  this.state;
    }

    /**
     * Copies connectedThread under the lock so the blocking stream write runs outside it. In any
     * state but STATE_CONNECTED the data is dropped without notice; for example, a write during
     * STATE_CONNECTING sends nothing.
     */
    public void write(byte[] data) {
        ConnectionThread r;
        synchronized (this) {
            if (state != BluetoothConnection.STATE_CONNECTED) return;
            r = connectedThread;
        }
        // An IOException here is only logged inside ConnectionThread.write, so the caller never
        // learns the bytes were lost.
        r.write(data);
    }

    //Connect
    public void connect () {
        // The state must be CONNECTING before the thread starts, because ConnectThread.run and
        // connectWithReflection return without connecting under any other state.
        setState(BluetoothConnection.STATE_CONNECTING);
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    /**
     * Called from the reading thread when the stream ends or a read throws; moves to STATE_LISTEN
     * and posts message 5.
     */
    public void connectionLost(){
        // A link closed by stop() is not lost: reporting it would shut down the next connection.
        if (getState() == BluetoothConnection.STATE_NONE) return;
        setState(BluetoothConnection.STATE_LISTEN);
        // message 5: connection lost
        handler.obtainMessage(5).sendToTarget();
    }

    /**
     * Setting STATE_NONE first matters: closing the sockets makes a blocked read or connect throw,
     * and connectionLost then sees STATE_NONE and stays silent.
     */
    public void stop(){
        state = BluetoothConnection.STATE_NONE;
        if (connectThread != null) connectThread.cancel();
        if (connectedThread != null) connectedThread.cancel();
    }

    /**
     * Reads from a connected socket in a loop and forwards each chunk to the handler, until a read
     * throws or the stream ends.
     */
    private class ConnectionThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public ConnectionThread (BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpI = null;
            OutputStream tmpO = null;

            try {
                tmpI = socket.getInputStream();
                tmpO = socket.getOutputStream();
            } catch (IOException ex){
                DebugLog.log(logTag, "temp sockets not created:\n" + ex);
            }

            this.inputStream = tmpI;
            this.outputStream = tmpO;
        }


        //cancel the connect socket
        public void cancel(){
            try{
                DebugLog.log(logTag, "Closing socket");
                if (socket != null){
                    socket.close();
                    // Also clears the outer socket field, which ConnectThread shares.
                    BluetoothConnection.this.socket = null;
                }

            } catch (IOException ex) {
                DebugLog.log(logTag, "close() of connect socket failed: " + ex);
            }
        }


        /**
         * write to connect outStream
         */
        public void write (byte[] buffer) {
            try {
                outputStream.write(buffer);
            } catch (IOException ex) {
                DebugLog.log(logTag, "Exception during write: " + ex);
            }
        }

        @Override
        public void run () {
            byte[] buffer;
            while (true) {
                try {
                    if (inputStream != null) {
                        // A fresh array per read is needed because the array itself travels in the
                        // handler message and is consumed later on the handler's thread; reusing
                        // one would overwrite bytes not yet handled.
                        buffer = new byte[258];

                        // Read from the InputStream
                        int bytes = inputStream.read(buffer);
                        // Only the first bytes entries are valid, so the count goes in arg1; a
                        // read of zero bytes posts nothing and loops.
                        if(bytes > 0){
                            DebugLog.log(logTag, "length fetched: " + bytes);
                            // Send the obtained bytes to the handler (message 2: data read)
                            handler.obtainMessage(
                                    2, bytes, -1, buffer).sendToTarget();
                        } else if (bytes < 0) {
                            // End of stream: the link is gone.
                            connectionLost();
                            break;
                        }
                    }else{
                        DebugLog.log(logTag, "inputStream is empty");
                    }
                } catch (IOException ex) {
                    // After stop() this path is taken because the closed socket throws, and
                    // connectionLost returns early since the state is STATE_NONE.
                    Log.e(logTag, "disconnected", ex);
                    connectionLost();
                    break;
                }
            }
        }
    }

    /**
     * Opens the link off the caller's thread; its constructor creates the socket and run connects
     * it, one instance per connect() call.
     */
    private class ConnectThread extends Thread {

        public ConnectThread(BluetoothDevice device){
            BluetoothSocket tmp = null;
            try {
                // On failure the outer socket becomes null, which makes run throw "socket not
                // created" and go straight to the reflective fallback.
                tmp = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            } catch (IOException ex) {
                ex.printStackTrace();
                DebugLog.log(logTag, "socket create failed");
            }
            BluetoothConnection.this.socket = tmp;
        }

        /**
         * Creating the reader and setting STATE_CONNECTED under one lock keeps write() from seeing
         * CONNECTED while connectedThread still refers to an earlier or null thread. Message 3 is
         * posted only after the reader is running.
         */
        private void connected(BluetoothSocket socket, BluetoothDevice device){

            // Set the connect thread with the finished socket
            // connection will be managed there

            synchronized (BluetoothConnection.this) {
                connectedThread = new ConnectionThread(socket);
                setState(BluetoothConnection.STATE_CONNECTED);
                connectedThread.start();
            }

            // notify the handler that the connection is up (message 3)
            handler.obtainMessage(3).sendToTarget();
        }

        /**
         * Runs only while still CONNECTING, so a stop() during the first attempt skips it and
         * leaves the socket null. Otherwise it calls the device's createRfcommSocket(int) through
         * reflection with channel 1, stores the result in the shared field and blocks in connect;
         * any failure propagates to run's second catch.
         */
        private void connectWithReflection() throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

            //if normal connection failed, use reflection
            if (state == BluetoothConnection.STATE_CONNECTING) {

                DebugLog.log(logTag, "Connecting using reflection");
                Method method = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                BluetoothSocket tmp = null;
                tmp = (BluetoothSocket) method.invoke(device, 1);
                socket = tmp;
                DebugLog.log(logTag, "Socket: " + socket);
                socket.connect();
            }
        }


        //cancel the connect socket
        public void cancel(){
            try{
                DebugLog.log(logTag, "Closing socket");
                if (socket != null){
                    socket.close();
                    socket = null;
                }

            } catch (IOException ex) {
                DebugLog.log(logTag, "Socket Close failed");
                ex.printStackTrace();
            }
        }

        @Override
        public void run() {
            boolean connectFailed = false;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            //make sure we're not discovering during connection
            adapter.cancelDiscovery();

            try {

                //if we are not connecting cancel
                if (state != BluetoothConnection.STATE_CONNECTING) return;

                if (socket != null) {
                    DebugLog.log(logTag, "Socket normal: " + socket);
                    socket.connect();
                } else {
                    throw new IOException("socket not created");
                }
            } catch (Exception e1) {
                DebugLog.log(logTag, "e1 exception");
                e1.printStackTrace();
                try {

                    // The failed socket is closed and cleared before the fallback replaces it.
                    if(socket != null){
                        socket.close();
                        socket = null;
                    }

                    connectWithReflection();
                } catch (Exception e2){
                    DebugLog.log(logTag, "e exception");
                    e2.printStackTrace();
                    try{
                        if (socket != null) {
                            DebugLog.log(logTag, "Closing socket");
                            socket.close();
                            socket = null;
                        }
                    }catch (Exception e3){
                        DebugLog.log(logTag, "e2 exception");
                        e3.printStackTrace();
                    }

                    // Marks failure so the success block below does not pass a closed socket to
                    // connected().
                    connectFailed = true;
                    // message 4: connect failed
                    handler.obtainMessage(4).sendToTarget();
                }

            }

            if(!connectFailed){
                // Reset the connect thread process

                synchronized (BluetoothConnection.this) {
                    // Once connected, stop() only needs to cancel the reader.
                    connectThread = null;
                }
                // Reset the connect and connected state and start receiving data from input stream
                if (socket != null) {
                    DebugLog.log(logTag, "Connected");
                    connected(socket, device);
                }
            }
        }
    }
}
