/*
 * Reads, adds and clears alert entries on a printer through a Connection. Each request is the
 * bytes "{}" followed by a JSON object. writeAndMatch waits until JsonValidator accepts the reply
 * as complete JSON. An alert travels as one comma-separated string of seven or eight fields, and
 * multiple alerts in a reply are joined by "|". formatAlert builds that string for sending, and
 * fetchAlerts parses it back into LabelJob objects.
 */
package com.printer.setting.validation;

import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.LabelJob;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.model.AlertCondition;
import com.draterel.printer.model.AlertDestination;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlertCodec {

    /**
     * Shared by every send and fetch. Both constructors only set it, and the printer form takes it
     * from the printer.
     */
    private Connection connection;

    public AlertCodec( Connection connection ) {
        this.connection = connection;
    }

    public AlertCodec( ConfigurablePrinter printer ) {
        this.connection = printer.getConnection();
    }

    /**
     * Produces eight fields in fixed order: device, model name, reversed Y/N, mirrored Y/N,
     * subtitle, copies, a literal "N", and title. For example, reversed true, mirrored false and
     * two copies give "d,m,Y,N,s,2,N,t". The seventh field is always written as N, whatever the
     * job holds.
     */
    private String formatAlert( LabelJob alert ) {
        String reversed = "N";
        String mirrored = "N";
        
        if ( alert.getReversed() ) {
            reversed = "Y";
        }
        if ( alert.getMirrored() ) {
            mirrored = "Y";
        }
        StringBuilder result = new StringBuilder();

        result.append( alert.getDevice() + "," );
        result.append( alert.getModelName() + "," );
        result.append( reversed + "," );
        result.append( mirrored + "," );
        result.append( alert.getSubtitle() + "," );
        result.append( alert.getCopies() + "," );
        result.append( "N," );
        result.append( alert.getTitle() );
        
        return result.toString();
    }

    public static void sendAlerts( List<LabelJob> alerts, Connection connection ) throws ConnectionException {
        AlertCodec alertHelper = new AlertCodec( connection );
        alertHelper.sendAlertList( alerts );

    }

    /**
     * Sends one message per alert, each of the form {}{"alerts.add":"..."}, in list order. Each
     * one waits for its JSON reply before the next is sent. An empty list sends nothing.
     */
    private void sendAlertList( List<LabelJob> alerts ) throws ConnectionException {
       
        for ( LabelJob alert : alerts ) {
            Map<String, String> alertMap = new LinkedHashMap<String, String>();
            alertMap.put( "alerts.add", formatAlert( alert ) );
            byte[] out = JsonUtil.toJsonBytes( alertMap );
            connection.writeAndMatch( out, this.connection.getMaxPacketSize(), this.connection.getMaxChunkSize(), new JsonValidator() );
        }
    }

    private ArrayList<LabelJob> fetchAlerts() throws ConnectionException, ProfileException {

        ArrayList<LabelJob> results = new ArrayList<LabelJob>();
        // A null value in the query asks the printer to report the current value of
        // alerts.configured.
        byte[] unparsedAlerts = connection.writeAndMatch( "{}{\"alerts.configured\":null}".getBytes(), connection.getMaxPacketSize(), connection.getMaxChunkSize(), new JsonValidator() );

        Map<String, String> parsed =  JsonUtil.parseResponse(unparsedAlerts);
        String alerts = parsed.get( "alerts.configured" );
        
        // An empty or whitespace-only value means no alerts are configured, and an empty list is
        // returned.
        if ( ! alerts.trim().equals( "" ) ) {
            // The pipe is escaped because split takes a regular expression.
            String[] singleAlert = alerts.split( "\\|" );
            for ( String s : singleAlert ) {
                String[] alertParts = s.split( "," );
                // String.split drops trailing empty strings. So an alert ending in "," with an
                // empty title arrives as seven parts and gets title "". Any other count aborts the
                // whole fetch.
                if ( alertParts.length != 7 && alertParts.length != 8 ) {
                    throw new ProfileException( "Invalid alert [" + s + "] from printer." );
                }

                // An unknown condition or destination label throws ProfileException and discards
                // alerts already parsed.
                AlertCondition condition = AlertCondition.fromLabel( alertParts[0] );
                AlertDestination destination = AlertDestination.fromLabel( alertParts[1] );
                // Only the exact text "Y" counts as true, so "y" or "N" both give false.
                boolean reverse = alertParts[2].equals( "Y" );
                boolean mirrored = alertParts[3].equals( "Y" );
                String printerName = alertParts[4];
                String copies = alertParts[5];
                boolean isPortable =  alertParts[6].equals( "Y" );

                String title = "";
                if ( alertParts.length > 7 ) {
                    title = alertParts[7];
                }

                // A copies field that is not an integer, such as "x", is recorded as 0 instead of
                // failing the fetch.
                try {
                    results.add( new LabelJob(condition, destination, title, reverse, mirrored, printerName, Integer.parseInt(copies), isPortable));
                }catch (NumberFormatException nfe)
                {
                    results.add( new LabelJob(condition, destination, title, reverse, mirrored, printerName, 0, isPortable));
                }
                

            }
        }
        return results;
    }

    public List<LabelJob> getAlerts() throws ConnectionException, ProfileException {
        return fetchAlerts();
    }

    public void addAlerts( List<LabelJob> alerts ) throws ConnectionException {
        sendAlertList( alerts );
    }

    public void clearAlerts() throws ConnectionException {
        // Writing an empty string to alerts.configured removes every configured alert.
        connection.writeAndMatch( "{}{\"alerts.configured\":\"\"}".getBytes(), connection.getMaxPacketSize(), connection.getMaxChunkSize(), new JsonValidator() );
    }

}
