package com.b.b.d.render;

import com.draterel.printer.link.ByteMatcher;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.util.regex.Pattern;

/**
 * The multipart reply to a file retrieve request, read until its closing boundary
 * ("\r\n--TOKEN--\r\n") or the timeout; MultipartStream decodes it.
 */
public class FileResponseStream extends ResponseStream {
  /**
   * Matches only when the opening boundary token comes back as --TOKEN-- followed by CRLF, as in
   * "--ab\r\n...\r\n--ab--\r\n". (?s) lets .* span the lines of the parts.
   */
  private static final Pattern COMPLETE = Pattern.compile("(?s)^\\s*--([^\\s]+)\\r\\n.*\\r\\n--\\1--\\r\\n.*");

  public FileResponseStream(Connection connection, long timeout) {
    super(connection, timeout);
  }

  @Override
  protected byte[] readReply() throws ConnectionException {
    // Nothing new is written here; this only collects the reply to the request sent earlier.
    return connection.writeAndMatch(new byte[0], (int) timeout, connection.getMaxChunkSize(), new ByteMatcher() {
      @Override
      public boolean matches(byte[] soFar) {
        // ISO-8859-1 maps each byte to one char, so binary file bytes cannot break the text match.
        return COMPLETE.matcher(new String(soFar, java.nio.charset.StandardCharsets.ISO_8859_1)).matches();
      }
    });
  }
}
