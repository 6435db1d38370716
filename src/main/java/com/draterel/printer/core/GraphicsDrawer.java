package com.draterel.printer.core;

import com.draterel.printer.error.ProfileException;
import com.b.b.image.Picture;
import com.draterel.printer.link.ConnectionException;

import java.io.IOException;

/**
 * Draws images on the label, either sent now or stored in printer memory; positions are in dots.
 */
public interface GraphicsDrawer {
	//
	// DrawGraphicAndStore
	//

	/**
	 * Draws a {@link Picture} on the label.
	 *
	 * @param image
	 *            The {@link Picture}
	 * @param x
	 *            The x location of the image, in dots.
	 * @param y
	 *            The y location of the image, in dots.
	 * @param width
	 *            The width of the image.
	 * @param height
	 *            The height of the image.
	 * @param isCompressed
	 *            Indicates if the image is to be compressed.
	 * @throws ConnectionException
	 */
    public void drawGraphic(Picture image, int x, int y, int width, int height, boolean isCompressed)
			throws ConnectionException;

	//
	// DrawGraphicFromMemory
	//

	/**
	 * Prints an image stored in the printer's memory by filename.
	 *
	 * @param imageName
	 *            The name of the image
	 * @param x
	 *            The x location of the image, in dots.
	 * @param y
	 *            The y location of the image, in dots.
	 * @throws IOException
	 * @throws ConnectionException
	 */
    public void drawGraphic(String imageName, int x, int y) throws ConnectionException, IOException;

	//
	// DrawGraphicFromMemory
	//

	/**
	 * Prints an image stored in the printer's memory by filename.
	 *
	 * @param imageName
	 *            name of image to print from memory.
	 * @param x
	 *            The x location of the image, in dots.
	 * @param y
	 *            The y location of the image, in dots.
	 * @param width
	 *            The width of the image.
	 * @param height
	 *            The height of the image.
	 * @param isCompressed
	 *            Indicates if the image has been sent as compressed data.
	 * @throws ConnectionException
	 * @throws IOException
	 */
    public void drawGraphic(String imageName, int x, int y, int width, int height, boolean isCompressed)
			throws ConnectionException, IOException;

	//
	// DrawGraphicFromStore
	//

	/**
	 * Sends a {@link Picture} to the printer under the given name.
	 *
	 * @param imageName
	 *            The name of the image
	 * @param image
	 *            The {@link Picture}
	 * @param x
	 *            The x location of the image, in dots.
	 * @param y
	 *            The y location of the image, in dots.
	 * @throws ConnectionException
	 * @throws ProfileException
	 */
    public void drawGraphic(String imageName, Picture image, int x, int y) throws ConnectionException,
			ProfileException;

	//
	// DrawGraphicFromStore
	//

	/**
	 * Sends an image file to the printer under the given name.
	 * 
	 * @param imageName
	 *            The name of the image
	 * @param fileName
	 *            The image file
	 * @param x
	 *            The x location of the image, in dots.
	 * @param y
	 *            The y location of the image, in dots.
	 * @throws ConnectionException
	 * @throws ProfileException
	 * @throws IOException
	 */
    public void drawGraphic(String imageName, String fileName, int x, int y) throws ConnectionException,
			ProfileException, IOException;

}
