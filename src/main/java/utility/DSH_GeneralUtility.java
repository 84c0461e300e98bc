package utility;

import com.ibm.sysmgmt.utils.Copyright;

import dsh.DSH_Plugin_Activator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

// A miscellaneous set of utility functions is maintained here.
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2010, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class DSH_GeneralUtility {
	
	// This is the path where the file binary is sitting on Linux
	public static final String command_file = "/usr/bin/file -b -L ";
	
	public static final String extension_separator = "._";
	
	// A few default group item names
	public static final String ALL = "All Endpoints";
	public static final String EMPTY_GROUP = "EmptyGroup";
	public static final String NONE = "None";
	
	// Do not translate strings
	public final static String nodeNameFlag = "-n";
	public final static String nodeGroupFlag = "-N";
	
	public final static String IP_PATTERN = "^((\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	
	public final static String DSH_TARGET_RC = ":DSH_TARGET_RC=";
	
	public final static String SMCLI_DSH_TARGET_RC = ":SMCLI_DSH_TARGET_RC=";

	// For trace and logging
	public static Logger logger = Logger.getLogger(DSH_Plugin_Activator.PLUGIN_ID);
	
	/**
	 * Returns the collected stdout; on a non-zero exit it appends stderr, and on an exception it
	 * returns the literal "error".
	 */
	public static String issueCommand (String commandName, String lineSeparator, HashMap mepMap) {

		try {

			// exec(String) splits the command on whitespace with no shell, so quoting, pipes and
			// redirection are not interpreted.
			Process child = Runtime.getRuntime().exec(commandName);
			FutureTask<byte[]> childErrorData = readErrorStream(child);
			InputStream childInputStream = child.getInputStream();
			InputStreamReader cin = new InputStreamReader(childInputStream);
			BufferedReader in = new BufferedReader(cin);
			String commandOutput = "";
			String line;


			// get the output of the command 
			for (line = in.readLine(); line != null; line = in.readLine()) {

				// change the hostname in the command output to be the mepName
				if (mepMap != null)
				{
					line = replaceHostnameWithMEPNameInOutput(line, mepMap);
				}
				
				// Each line gets lineSeparator appended; with "" as the separator the lines run
				// together.
				commandOutput += line + lineSeparator;
			}
			

			// close the BufferedReader
			in.close();


			int rc = child.waitFor();
			
			if (rc == 0) {
				return commandOutput;
			}
			
			// in case of error, get the error messages and add them to result
			InputStream childErrorStream = new ByteArrayInputStream(childErrorData.get());
			
			if (childErrorStream != null) {

				cin = new InputStreamReader(childErrorStream);

				if (cin != null) {

					in = new BufferedReader(cin);


					if (in != null) {

						for (line = in.readLine(); line != null; line = in.readLine()) {

							commandOutput += line + lineSeparator;
						}

						in.close();
					}
				}
			}

			
			return commandOutput;

		} catch (IOException | ExecutionException e) {

			logger.log (Level.FINE, "$$$--> Exception running command  " + commandName + "\n" + e.getMessage());
			return "error";
		} catch (InterruptedException e) {

			logger.log (Level.FINE, "$$$--> Exception waiting for command " + 
					commandName + " to complete" + "\n"	+
					e.getMessage());
			Thread.currentThread().interrupt();
			return "error";
		}
	}	
	

	/**
	 * The streaming variant writes and flushes each line to out as it arrives and returns an exit
	 * code instead of text.
	 */
	public static int issueCommand(String commandName,
			String lineSeparator, boolean streaming,
			Writer out, HashMap mepMap)
	{	
		try
		{
			Process child = Runtime.getRuntime().exec(commandName);			
			FutureTask<byte[]> childErrorData = readErrorStream(child);
			String commandOutput = "";
			InputStream childInputStream = child.getInputStream();
			InputStreamReader cin = new InputStreamReader(childInputStream);
			BufferedReader in = new BufferedReader(cin);
			String line;

			// get the output of the command 
			for (line = in.readLine(); line != null; line = in.readLine())
			{
				// change the hostname in the command output to be the mepName
				if (mepMap != null)
				{
					line = replaceHostnameWithMEPNameInOutput(line, mepMap);
				}
	
				// Holds only the current line, not an accumulation, because every line is written
				// out right away.
				commandOutput = line + lineSeparator;

				out.write(commandOutput);			

				out.flush();				
			}
				
			// close the BufferedReader 
			in.close();
				
			int endRc = child.waitFor();
			
			if (endRc == 0) {
				return endRc;
			}	
				
			// get the error string, if any, and write it to the writer
			InputStream childErrorStream = new ByteArrayInputStream(childErrorData.get());
			
			if (childErrorStream != null) {

				cin = new InputStreamReader(childErrorStream);
				in = new BufferedReader(cin);

				if (in != null) {

					for (line = in.readLine(); line != null; line = in.readLine()) {
					
						// change the hostname in the command output to be the mepName	
						if (mepMap != null) {
							line = replaceHostnameWithMEPNameInOutput(line, mepMap);
						}

						commandOutput = line + lineSeparator;

						out.write(commandOutput);

						out.flush();

					}
					
					// close the Streams
					childErrorStream.close();
					cin.close();
					in.close();

				}
			}
			
			// An exit code of 1 is treated as success when the command text contains '&'.
			if((endRc == 1) && (commandName.contains("&"))){
				endRc = 0; // Here, in shell, return code = 1 with '&'is for none error. So set the return code to 0 
			}
			
			return endRc;
		}
		
		catch (IOException | ExecutionException e) {

			logger.log (Level.FINE, "$$$--> Exception running command  " + commandName + "\n" + e.getMessage());
			// On failure the map size is returned as the code, and 1 when there is no map entry,
			// so a failure never reads as success.
			return (mepMap == null || mepMap.isEmpty()) ? 1 : mepMap.size();
			
		} 
		
		catch (InterruptedException e) {

			logger.log (Level.FINE, "$$$--> Exception waiting for command " + 
					commandName + " to complete" + "\n"	+
					e.getMessage());
			Thread.currentThread().interrupt();
			return (mepMap == null || mepMap.isEmpty()) ? 1 : mepMap.size();

		}
	}
		
	
	/**
	 * Only the text before the first ':' is looked up; for "host1:up" with host1 mapped to "mep1",
	 * the result is "mep1:up".
	 */
	public static String replaceHostnameWithMEPNameInOutput (String line, HashMap mepMap)
	{
		// On place update the output string by replace the hostname with meName 
		// Assuming the output forma is always like "hostname:xxxxxx", we can split the string
		// The limit -1 keeps trailing empty pieces, so "host:" keeps its trailing colon.
		String[] outputPieces = line.split(":", -1);
		if (outputPieces.length > 0)
		{
			String thisHostname = outputPieces[0];
			if (thisHostname != null && thisHostname.length() > 0)
			{
				String mepName = (String) mepMap.get(thisHostname);
				
				if (mepName != null && mepName.length() > 0)
				{
					line = mepName;

					// if the hostname is only 1 part then do noting
					// if hostname = "x123:xxx", do join the rest
					for (int i=1; i<outputPieces.length; i++)
					{
						line += (":" + outputPieces[i]);
					}	
				}
			}
		}
		return line;
	}
	
	public static String executeCommandwithProcessBuilder (String commandName) {

		// Using Java 6 Process builder, create java processes

		try {

			// The command is split on whitespace into the program and its arguments.
			Process process = new ProcessBuilder(commandName.trim().split("\\s+")).start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			System.out.print("--> --> Output of running Process Builder" + commandName);

			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
			br.close();
		}

		catch (IOException e) {

			System.err.println("--> --> Exception running command  " 
					+ commandName + "\n" + e.getMessage());
			return "error";
		}
		// A successful run returns null and its output goes only to standard output; a failed
		// start returns "error".
		return null;
	}
	
	// Reads the child's stderr on its own thread while stdout is read, so a child that fills the
	// stderr pipe first cannot block; the text is taken once the child has ended.
	private static FutureTask<byte[]> readErrorStream (Process child) {
		FutureTask<byte[]> errorData = new FutureTask<byte[]>(() -> {
			try (InputStream childErrorStream = child.getErrorStream()) {
				return childErrorStream.readAllBytes();
			}
		});
		new Thread(errorData).start();
		return errorData;
	}

	static public String getSSHRouterScript (String scriptName) {
		try {
			Bundle bundle = Platform.getBundle(DSH_Plugin_Activator.getPluginId());
			if (null == bundle) {
				return null;
			}
			// The script path is the bundle root directory resolved to a file path with scriptName
			// appended, so scriptName must not start with a separator.
			String dir = FileLocator.resolve(bundle.getEntry("/")).getFile();
			String scriptPath = dir + scriptName;
			File script = new File(scriptPath);
			if (script == null || ! script.isFile()) {
				return null;
			}

			// The null map skips hostname replacement; chmod prints nothing on success, so any
			// output, "error" included, means the script is not ready.
			String result = DSH_GeneralUtility.issueCommand ("chmod 755 " + scriptPath, "" , null);
			if (result.isEmpty()) {
				return scriptPath;
			}
		} catch (IOException e) {
			 logger.log (Level.FINE, "IOException from FileLocator: " + e.toString());
		}
		return null;
	}

}
