/*
 * Picks the newest version file for an id in a directory once, at construction, and reports it
 * through the Versioned getters. A candidate must have a positive numeric version after the
 * sanitized id and underscore. An unreadable directory leaves no file, version 0 and size 0.
 */
package obtator.download.util;

import java.io.File;

import obtator.jutils.FileUtils;
import obtator.jutils.Versioned;

/**
 * Searches a directory for files named <code>&lt;id&gt;_&lt;version&gt;...dat</code> and keeps the most recently modified one.
 */
class LatestFileIndex implements Versioned
{
	private File	file;

	private long	version;

	@Override
	public long getVersion()
	{
		return version;
	}

	@Override
	public long getSize()
	{
		return file == null ? 0L : file.length();
	}

	public File getFile()
	{
		return file;
	}

	public LatestFileIndex(File dir, String id)
	{
		String filePrefix = FileUtils.toSafeName(id) + "_";

		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			String name = file.getName();
			if (name.startsWith(filePrefix) && name.endsWith("dat"))
			{
				// the part of the base name after the prefix is the version
				long l = parseVersion(file, filePrefix, 0L);
				// Unparsable, zero or negative versions are skipped; on equal modification times
				// the file listed first wins.
				if (l > 0L && (this.file == null || file.lastModified() > this.file.lastModified()))
				{
					this.file = file;
					version = l;
				}
			}
		}
	}

	static long parseVersion(File file, String filePrefix, long defaultValue)
	{
		String base = FileUtils.getBaseName(file);
		if (base.length() <= filePrefix.length())
		{
			return defaultValue;
		}

		try
		{
			// With prefix a_ and base name a_42, this returns 42.
			return Long.parseLong(base.substring(filePrefix.length()));
		} catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
