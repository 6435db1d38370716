package com.draterel.printer.core;

public abstract class FileEntry {

	/**
	 * Represents the Folder portion of the file name
	 */
	protected String folder;

	
	/**
	 * Represents the base name of the file
	 */
	protected String baseName;
	

	/**
	 * The file's extension
	 */
	protected String extension;
	

	/**
	 * The file's size in bytes
	 */
	protected long size;
	

	/**
	 * The time the file was last modified
	 */
	protected long modified;


	/**
	 * Returns the Folder portion of the file name
	 * @return The folder name
	 */
	public String getFolder() {
		return folder;
	}


	/**
	 * Set the time the file was last modified
	 * @param modified The modification time
	 */
	public void setModified(long modified) {
		this.modified = modified;
	}


	/**
	 * Set the Folder portion of the file name
	 * @param folder The folder
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}


	/**
	 * Return the base name of the file
	 * @return the base name
	 */
	public String getBaseName() {
		return baseName;
	}


	/**
	 * Sets the size of the file, in bytes
	 * @param size The file size
	 */
	public void setSize(long size) {
		this.size = size;
	}


	/**
	 * Sets the base name for the file
	 * @param baseName the base name to set
	 */
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}


	/**
	 * Returns the file's extension
	 * @return The extension
	 */
	public String getExtension() {
		return extension;
	}


	/**
	 * Sets the file's extension
	 * @param extension The extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}


	/**
	 * Returns the fully qualified path of the file
	 * @return The path
	 */
	public String getFullName() {
		// No separator is added, so folder must already end with one; for example "E:" + "LOGO" +
		// "." + "GRF" gives "E:LOGO.GRF". An empty extension still leaves a trailing dot.
		return folder + baseName + "." + extension;
	}


	/**
	 * Return the time the file was last modified
	 * @return The modification time
	 */
	public long getModified() {
		return modified;
	}


	/**
	 * Gets the size of the file in bytes
	 * @return The size
	 */
	public long getSize() {
		return size;
	}
}
