/*
 * Sends one command by wrapping it in a single-element list and passing that list and the caller's
 * handler to DiscoveryRunner.run, whose DiscoveryException propagates unchanged.
 */
package com.draterel.printer.util;

import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import com.draterel.printer.core.discovery.DiscoveryRunner;

import java.util.LinkedList;

public class CommandSender
{

  
  public static void sendCommand(String command, DiscoveryHandler discoveryHandler) throws DiscoveryException
  {
    LinkedList<String> commandList = new LinkedList<String>();
    commandList.add(command);
    

    DiscoveryRunner.run(discoveryHandler, commandList);
    
    
  }
  


}
