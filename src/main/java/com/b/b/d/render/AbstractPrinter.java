/*
 * Exposes one printer device surface by forwarding every call to one of four helper objects held
 * in protected fields, with no logic of its own. The fields start null and only a subclass fills
 * them, so a subclass must assign all four before any forwarding method runs, or that call ends in
 * a NullPointerException. status serves the file listing and file sending calls, config serves
 * variable and field sending plus reading and downloading files, graphics serves each drawGraphic
 * overload, and commands serves the control calls. The connection passed in is only stored here;
 * the helpers receive it from the subclass.
 */
package com.b.b.d.render;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.core.FieldDescriptor;
import com.draterel.printer.core.FileEntry;
import com.draterel.printer.core.GraphicsDrawer;
import com.draterel.printer.core.PrinterControl;
import com.draterel.printer.core.PrinterDevice;
import com.draterel.printer.core.VariableSender;
import com.b.b.image.Picture;
import com.draterel.printer.error.FileAccess;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.error.ProgressListener;

public abstract class AbstractPrinter implements PrinterDevice {
  /**
   * Kept for getConnection; the forwarding methods never read it, so replacing it alone does not
   * move the helpers to a new connection.
   */
  protected Connection connection = null;
  
  /**
   * Receives listFiles, listFilesByExtension, listFileEntries and both sendFileContents calls.
   */
  protected FileAccess status = null;
  
  /**
   * Receives sendVariables, sendFields, downloadTo, readFile and getFieldDescriptors.
   */
  protected VariableSender config = null;
  
  protected GraphicsDrawer graphics = null;
  
  /**
   * Receives pause, resume, cancel, setOption, reset and setLabel.
   */
  protected PrinterControl commands = null;
  
  protected AbstractPrinter(Connection connection) {
    this.connection = connection;
  }
  
  public void drawGraphic(Picture picture, int x, int y, int width, int height, boolean flag) throws ConnectionException {
    this.graphics.drawGraphic(picture, x, y, width, height, flag);
  }
  public void sendFileContents(String name) throws ConnectionException {
    this.status.sendFileContents(name);
  }
  
  public void drawGraphic(String path, int x, int y) throws ConnectionException, IOException {
    this.graphics.drawGraphic(path, x, y);
  }
  
  public void drawGraphic(String path, int x, int y, int width, int height, boolean flag) throws ConnectionException, IOException {
    this.graphics.drawGraphic(path, x, y, width, height, flag);
  }
  public void sendFileContents(String name, ProgressListener listener) throws ConnectionException {
    this.status.sendFileContents(name, listener);
  }
  
  public void drawGraphic(String name, Picture picture, int x, int y) throws ConnectionException, ProfileException {
    this.graphics.drawGraphic(name, picture, x, y);
  }
  
  public void drawGraphic(String name, String path, int x, int y) throws ConnectionException, ProfileException, IOException {
    this.graphics.drawGraphic(name, path, x, y);
  }
  public void sendVariables(String format, Map<Integer, String> variables) throws ConnectionException {
    this.config.sendVariables(format, variables);
  }
  
  public void sendVariables(String format, Map<Integer, String> variables, String charsetName) throws ConnectionException, UnsupportedEncodingException {
    this.config.sendVariables(format, variables, charsetName);
  }
  public void sendFields(String format, String[] values) throws ConnectionException {
    this.config.sendFields(format, values);
  }
  
  public void sendFields(String format, String[] values, String charsetName) throws ConnectionException, UnsupportedEncodingException {
    this.config.sendFields(format, values, charsetName);
  }
  public String[] listFiles() throws ConnectionException, ProfileException {
    return this.status.listFiles();
  }
  
  public String[] listFilesByExtension(String[] extensions) throws ConnectionException, ProfileException {
    return this.status.listFilesByExtension(extensions);
  }
  
  public List<FileEntry> listFileEntries() throws ConnectionException, ProfileException {
    return this.status.listFileEntries();
  }
  
  /**
   * Goes to config rather than status, the helper behind the other file calls; the stream is
   * handed through unchanged.
   */
  public void downloadTo(OutputStream output, String name) throws ConnectionException {
    this.config.downloadTo(output, name);
  }
  public void pause() throws ConnectionException {
    this.commands.pause();
  }
  
  public void resume() throws ConnectionException {
    this.commands.resume();
  }
  
  public void cancel() throws ConnectionException {
    this.commands.cancel();
  }
  
  public byte[] readFile(String name) throws ConnectionException {
    return this.config.readFile(name);
  }

  public void setOption(String text, String charsetName) throws ConnectionException, UnsupportedEncodingException {
    this.commands.setOption(text, charsetName);
  }
  
  public void reset() throws ConnectionException {
    this.commands.reset();
  }

  /**
   * Declares no checked exception, unlike the other forwarding methods.
   */
  public FieldDescriptor[] getFieldDescriptors(String name) {
    return this.config.getFieldDescriptors(name);
  }

  public void setLabel(String text) throws ConnectionException {
    this.commands.setLabel(text);
  }

  public Connection getConnection() {
    return this.connection;
  }
}
