package com.pelvaro.wing.types;

/**
 * A file type an application plays: its MIME types and file extensions.
 */
public class FileType
{
	private String[] mimeTypes;
	private String[] extensions;

	public FileType(String[] mimeTypes, String[] extensions)
	{
		this.mimeTypes = mimeTypes;
		this.extensions = extensions;
	}

	public String[] getSupportedMIMETypes()
	{
		return mimeTypes;
	}

	public String[] getSupportedExtensions()
	{
		return extensions;
	}
}
