package org.eclipse.rtsc.xdctools.ui.exe;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;

/**
 * Runs configuro of the XDC tools on a configuration file, into the temp config directory.
 */
public class ConfiguroExeUpdateJob implements IExeUpdateJob {

	private static final String PLUGIN_ID = "org.eclipse.rtsc.xdctools.ui"; //$NON-NLS-1$

	protected final IFile file;

	private final String configDir;

	public ConfiguroExeUpdateJob(IFile file, String configDir) {
		this.file = file;
		this.configDir = configDir;
	}

	protected List<String> command(String xdcRoot) {
		return Arrays.asList(xdcRoot + "/xs", "xdc.tools.configuro", "-o", configDir, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				file.getLocation().toOSString());
	}

	protected File directory() {
		return file.getProject().getLocation().toFile();
	}

	/**
	 * The tool runs with XDCPATH set to the path; a non-zero exit gives an error status with the
	 * tool's output and exit code; so does a missing XDCtools location or configuration directory.
	 */
	public IStatus run(String xdcRoot, String xdcPath, IProgressMonitor monitor) {
		List<String> command = command(xdcRoot);
		if (xdcRoot == null || command.contains(null)) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "No XDCtools location or configuration directory for " //$NON-NLS-1$
					+ file.getName());
		}
		ProcessBuilder builder = new ProcessBuilder(command).directory(directory()).redirectErrorStream(true);
		if (xdcPath != null) {
			builder.environment().put("XDCPATH", xdcPath); //$NON-NLS-1$
		}
		try {
			Process process = builder.start();
			String output = new String(process.getInputStream().readAllBytes());
			int exit = process.waitFor();
			return new Status(exit == 0 ? IStatus.OK : IStatus.ERROR, PLUGIN_ID, exit, output, null);
		} catch (IOException | InterruptedException e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
		}
	}
}
