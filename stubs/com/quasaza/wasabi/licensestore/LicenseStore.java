/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the license store, a
 * file of one license per line in the runtime's folder.
 */
package com.quasaza.wasabi.licensestore;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.jni.ErrorCodeHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LicenseStore
{
    private File file;

    public LicenseStore()
	throws ErrorCodeException
    {
	file = new File(Runtime.getStateDir(), "licenses");
    }

    /**
     * Add a license, given as the text the engine handed out; malformed text throws.
     */
    public void addLicense(String data, String tag)
	throws ErrorCodeException
    {
	License license = new License(data);
	synchronized (LicenseStore.class)
	{
	    try
	    {
		Files.write(file.toPath(), (license.getData() + "\n").getBytes(StandardCharsets.UTF_8),
			    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	    }
	    catch (IOException ex)
	    {
		ErrorCodeException.checkResult(ErrorCodeHelper.IO_FAILURE);
	    }
	}
    }

    /**
     * The stored licenses for any of the content ids, expired ones included; empty when none.
     */
    public License[] findLicensesByContentIds(String[] contentIds)
	throws ErrorCodeException
    {
	List<String> ids = Arrays.asList(contentIds);
	List<License> found = new ArrayList<License>();
	for (License license : readAll())
	{
	    if (ids.contains(license.getContentId()))
		found.add(license);
	}
	return found.toArray(new License[0]);
    }

    public void expungeExpiredLicenses()
	throws ErrorCodeException
    {
	synchronized (LicenseStore.class)
	{
	    StringBuilder kept = new StringBuilder();
	    for (License license : readAll())
	    {
		if (!license.isExpired())
		    kept.append(license.getData()).append('\n');
	    }
	    try
	    {
		Files.write(file.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
	    }
	    catch (IOException ex)
	    {
		ErrorCodeException.checkResult(ErrorCodeHelper.IO_FAILURE);
	    }
	}
    }

    public void close()
	throws ErrorCodeException
    {
    }

    private List<License> readAll()
	throws ErrorCodeException
    {
	List<License> licenses = new ArrayList<License>();
	synchronized (LicenseStore.class)
	{
	    if (!file.exists())
		return licenses;
	    try
	    {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
		    if (line.length() > 0)
			licenses.add(new License(line));
		}
	    }
	    catch (IOException ex)
	    {
		ErrorCodeException.checkResult(ErrorCodeHelper.IO_FAILURE);
	    }
	}
	return licenses;
    }
}
