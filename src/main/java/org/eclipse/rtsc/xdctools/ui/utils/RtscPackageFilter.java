/*
 * Accepts directories that hold, at any depth, an RTSC package the given browser session can
 * resolve. A directory with a package.xdc is judged by reading its declared package name and
 * asking the session for it. A directory without one is accepted when a nested filter accepts at
 * least one of its subdirectories, so the check recurses through the whole tree.
 */
package org.eclipse.rtsc.xdctools.ui.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;

import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Pkg;

public class RtscPackageFilter implements FileFilter {

	File       rootPath;
	BrowserSession    session;

	public RtscPackageFilter(File rootPath, BrowserSession session) {
		this.rootPath = rootPath;
		this.session   = session;
	}
	
	protected boolean isPkgInPath(File spec)
	{
		String    pkgName  = getPkgName(spec);
		Pkg       pkg      = session.findPkg(pkgName);
		
		return pkg != null;
	}
	
	/**
	 * Returns the second whitespace-separated token of the first line starting with "package". For
	 * example, "package ti.a.b {" gives "ti.a.b", and "package ti.a.b{" drops the trailing brace
	 * to give "ti.a.b". Returns "" when no such line exists or reading fails.
	 */
	protected String getPkgName(File file)
	{
		String pkgName = "";
		try {
			BufferedReader reader   = new BufferedReader(new FileReader(file));
			String         found    = "package";
			String         line     = "";
			
			while ( (line = reader.readLine()) != null)
			{
				if ( line.startsWith(found) )
				{
					String[] tokens = line.split("\\s");
					if ( tokens.length > 1)
					{
						pkgName = tokens[1].trim();
						if ( pkgName.indexOf('{') > -1 )
						{
							pkgName = pkgName.substring(0, pkgName.length() - 1);
						}
					}
					break;
				}
			}
			
			reader.close();
		}
		catch ( Exception ex)
		{
			XDCLogger.LogException(ex);
		}
		return pkgName;
	}

	@Override
	public boolean accept(File f) {
		boolean  accept = false;
		if (f.isDirectory()) {
			File spec = new File(f, "package.xdc");
			if ( spec.exists() ) {
				accept = isPkgInPath(spec);
			}
			else {
				File[] files = f.listFiles(new RtscPackageFilter(rootPath, session));
				if ( files != null && files.length > 0 )
				{
					accept = true;
				}
			}
		}
		return accept;
	}
}
