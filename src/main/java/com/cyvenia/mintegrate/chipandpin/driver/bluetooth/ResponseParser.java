package com.cyvenia.mintegrate.chipandpin.driver.bluetooth;

import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Splits the responses from the terminal into single frames and
 * feeds them one at a time to the response parser.
 */
public class ResponseParser {
    /**
     * Holds complete frames that are waiting to be parsed, in the order they arrived.
     */
    private LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<String>();
    private ParserThread parserThread = null;
    /**
     * Tells ParserThread whether to keep looping. It is set by feed and cleared once the queue is
     * empty.
     */
    private boolean packetReady = false;
    private com.cyvenia.mintegrate.chipandpin.driver.response.ResponseParser responseParser = new com.cyvenia.mintegrate.chipandpin.driver.response.ResponseParser();
    private StringBuffer buffer = new StringBuffer();
    private String logTag = ResponseParser.class.getSimpleName();

    /**
     * get the next tlv string block off the top of the queue
     * @return the next packet, or null if the queue is empty
     */

    private String nextPacket(){
        try {
            if (!queue.isEmpty()) {
                return queue.poll();
            }
        }catch (NoSuchElementException ex){
            ex.printStackTrace();
        }
        // Reached when the queue is empty, so it tells the parser thread to go to sleep.
        packetReady = false;
        return null;
    }

    /**
     * wake up the service thread
     */
    private void wakeParser(){
        // A thread can be started only once. ParserThread sets the field back to null when it
        // finishes, so the next wake creates a new thread.
        if (parserThread == null) startParser();
        ParserThread thread = parserThread;
        if (thread == null) return;
        synchronized (thread) {
            if( thread.getState() == Thread.State.WAITING) thread.notify();
        }
    }

    /**
     * Start the service thread if necessary.
     */

    private void startParser(){
        if (parserThread == null) parserThread = new ParserThread();
        parserThread.start();
    }

    /**
     * stop receiving
     */
    public void stop() {
        packetReady = false;

        if (parserThread != null) {
            try {
                parserThread.interrupt();
            } catch (SecurityException ex) {
                // interrupt not permitted; ignore
            }
        }
        queue.clear();
    }


    /**
     * Put this string in the parsing queue and wake up the parser
     * @param response status bytes received from terminal
     * @param fromBuffer check buffer
     */
    public synchronized void feed(String response, boolean fromBuffer){

        if ( (response != null) && (!response.isEmpty()) ) {
            DebugLog.log(logTag, "Put Response: " + response);

            //only add to buffer if it is incoming

            if(!fromBuffer) buffer.append(response);

            try
            {
                //find the length of packet
                int length = HexUtils.hexToInt(buffer.substring(4,6));
                String packet = buffer.substring(0, (  2 * length ) + 6);
                // Leftover bytes follow the frame and its LRC (2 extra characters).
                String residual = buffer.substring(packet.length() + 2);
                queue.add(packet);
                DebugLog.log(logTag, "Exact Packet: " + packet);

                packetReady = true;
                wakeParser();

                //clear buffer and populate with residual bytes
                //add one as we are skipping over 01 from MIURA


                buffer.delete(0, buffer.length());
                buffer.append(residual);
                DebugLog.log(logTag, "Residual bytes: " + buffer.toString());

                // Recurses so that several frames arriving in one response are split one after
                // another.
                feed(buffer.toString(), true);

            } catch(StringIndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    class ParserThread extends Thread{
        private final String logTag = ParserThread.class.getSimpleName();

        @Override
        public void run(){

            synchronized (parserThread){
                // Runs while packets are flagged or queued. On waking, the loop ends if nothing
                // is, and the thread exits.
                while (packetReady || !queue.isEmpty()) {
                    //take the next queued packet
                    String message = nextPacket();

                    if(message == null){
                        packetReady = false;
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if(responseParser != null) {
                        // Upper case in Locale.US keeps the hex letters independent of the
                        // device's language setting.
                        responseParser.feed(message.toUpperCase(Locale.US));
                        responseParser.parse();
                    }
                }
            }
            parserThread = null;
        }
    }
}
