/*
 * Routes one write call to either a Connection or an OutputStream, chosen by the target's runtime
 * type with Connection tested first. Connection failures become IOException with the same message;
 * any other target, including null, raises RuntimeException.
 */
package com.draterel.printer.util;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.io.IOException;
import java.io.OutputStream;

class OutputTarget
{
  Object target;

  public OutputTarget(Object destination)
  {
    this.target = destination;
  }

  public void write(byte[] buffer, int offset, int length) throws IOException
  {
    if ( target instanceof Connection )
    {
      try
      {
        ((Connection) target).write(buffer, offset, length);
      }
      catch (ConnectionException e)
      {
        throw new IOException(e.getLocalizedMessage());
      }
    }
    else if ( target instanceof OutputStream )
    {
      ((OutputStream) target).write(buffer, offset, length);
    }
    else
    {
      throw new RuntimeException("OutputStream is null");
    }

  }

}
