/*
 * Describes one entry in a file chooser: its path, display name, whether it is a directory, and
 * its selected, hidden and description state. The format checks isEpubFile and isPdfFile look at
 * the text from the last dot of the name. On a match they overwrite the stored extension with that
 * dotted suffix, and getExtension then trims it to the part after the dot.
 */
package com.lorvolin.mprepubreader.adapter;

import android.text.TextUtils;

/**
 * 文件信息实体类
 */
public final class FileInfo
{
	private FileChooserAdapter.FileType fileType;
	
	private String name;
	
	private String path;
	
	boolean selected;
	
	/**
	 * Defaults to "epub" with no dot, so getExtension returns it unchanged until a format check
	 * stores a dotted suffix.
	 */
	private String extension = "epub";
	
	private String description;
	
	private boolean hidden;
	
	public FileInfo(String path, String name, boolean isDir)
	{
		this.path = path;
		this.name = name;
		fileType = isDir ? FileChooserAdapter.FileType.DIRECTORY : FileChooserAdapter.FileType.FILE;
	}
	
	public String getExtension()
	{
		if (!TextUtils.isEmpty(extension) && extension.contains("."))
		{
			// Keeps only the part after the last dot and writes it back, e.g. ".EPUB" becomes
			// "EPUB", so later calls skip this branch.
			extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
		}
		return extension;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * 文件是否是文件夹
	 */
	public boolean isDirectory()
	{
		return fileType.equals(FileChooserAdapter.FileType.DIRECTORY);
	}
	
	/**
	 * 文件是否是Epub格式
	 */
	public boolean isEpubFile()
	{
		// A name with no dot can never match a format.
		if (name.lastIndexOf(".") < 0)
		{
			return false;
		}
		// The suffix keeps its dot: "a.b.epub" gives ".epub".
		String prefix = name.substring(name.lastIndexOf("."));
		if (isDirectory())
		{
			return false;
		}
		// A case-insensitive equality check on the whole suffix. The matched suffix, dot
		// included, is stored as the extension.
		if (".epub".equalsIgnoreCase(prefix))
		{
			this.extension = prefix;
			return true;
		}
		return false;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * 文件是否是Pdf格式
	 */
	public boolean isPdfFile()
	{
		if (name.lastIndexOf(".") < 0)
		{
			return false;
		}
		String prefix = name.substring(name.lastIndexOf("."));
		if (isDirectory())
		{
			return false;
		}
		// Only an exact ".pdf" or ".PDF" suffix counts as PDF.
		if (".pdf".equals(prefix) || ".PDF".equals(prefix))
		{
			this.extension = prefix;
			return true;
		}
		return false;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	@Override
	public String toString()
	{
		return "FileInfo [fileType=" + fileType + ", fileName=" + name + ", filePath=" + path + "]";
	}
	
}
