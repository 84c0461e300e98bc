package cli;

import com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteProcess;
import com.ibm.tivoli.tpm.osgi.service.ExecuteLocalCommandService;
import com.ibm.tivoli.tpm.osgi.service.OutputHolder;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.ISSHRemoteSession;
import com.ibm.usmi.client.remotesession.IWindowsRemoteSession;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import dsh.DSH_RemoteServiceUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;
import java.util.logging.Level;

import utility.DSH_GeneralUtility;
import utility.DSH_TargetUtility;

@Copyright("\n\n"
        + "Licensed Materials - Property of Example Systems\n\n"
        + "(C) Copyright Example Systems Co. 2010, 2012 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "Example Systems Co.\n\n\n")

public class SSH_CLI implements ICLI {
    /**
     * Marker appended after every error message written back to the dsh caller, so the caller sees
     * a failed target with return code 127 even when no remote command ran.
     */
    public static final String DSH_RETURN_CODE_ERROR = ":DSH_TARGET_RC=127:";

    IWindowsRemoteSession dcomrsession = null;
    IManageableEndpointService mEndpointSrv = null;

    /**
     * Executes the given command on the given host. The host name and the
     * command to execute are passed in the first argument.
     * 
     * @param locale
     * @param args
     * @param fileBuffers
     * @param out
     * @param err
     * 
     */
    public int ssh_for_dsh(Locale locale, String[] args, String[] fileBuffers,
                           Writer out, Writer err, Reader stdin) throws Exception
    {
        // Pointer to UI
        PrintWriter client_stdout = new PrintWriter(out);
        // Target manageable endpoint
        IManageableEndpoint targetMep = null; // null by default

        // no arguments
        if (args.length == 0) {
            client_stdout
                    .write("ssh_for_dsh is an internal command and should not be invoked directly from the command line.\n"); //$NON-NLS-1$
            out.flush();
            return(1);
        }

        String strParameters = args[0];// parameter and command to invoke on
        // the target

        out.flush();

        DSH_GeneralUtility.logger
                .log(Level.FINE, "$$$--> SSH_CLI passed parameters: " + strParameters); //$NON-NLS-1$
        
        
        // Parameter notation: <host IP or hostname>[:<port>] ssh_rxa
        // "<command to run>"
        String[] parameterArray = strParameters.split("\\s+"); //$NON-NLS-1$
        // The first whitespace-separated token is the host, optionally with ":port"; the second
        // token (the protocol word) is skipped, and everything from the third token on is the
        // command.
        String strHostname = parameterArray[0];
        String strCommand = ""; //$NON-NLS-1$
        
        DSH_GeneralUtility.logger.log(Level.FINE,
                "$$$--> SSH_CLI attempting to issue command to " //$NON-NLS-1$
                        + strHostname);

        
        // Rebuilds the command by joining tokens with single spaces, so runs of whitespace and
        // quoting inside the original command are collapsed, and a trailing space is always left.
        // For "host ssh_rxa ls  -l" the command becomes "ls -l ".
        for (int i = 2; i < parameterArray.length; i++) {
            // attach the parameter to the command
            strCommand = strCommand + parameterArray[i] + " "; //$NON-NLS-1$
        }
        
        
        // The provided hostname can be the IP address or host name.
        targetMep = DSH_TargetUtility.getMepByHostName(strHostname,
                "OperatingSystem", client_stdout, locale);

        // Do not proceed if the targetMep is null.
        if (targetMep == null) {
            DSH_GeneralUtility.logger.log(Level.FINE,
                    "$$$--> Target mep is null for " + strHostname); //$NON-NLS-1$
            // A missing endpoint returns 0 without writing any error or return-code marker to the
            // caller.
            return (0);
        }

        // Get protocol property
        Property protocolProperty = targetMep.getProperty(
                "Protocols", Locale.getDefault()); //$NON-NLS-1$
        if (protocolProperty != null) {
            // Convert the properties to an array of the respective protocol
            // strings
            String[] protocols = (String[]) protocolProperty
                    .getValueObject();
            // Protocols are tried in the order the endpoint lists them, and the first of "SSH" or
            // "CAS" wins; the comparison is case-sensitive, so "ssh" falls through to the
            // not-supported message.
            for (int i = 0; i < protocols.length; i++) {
                DSH_GeneralUtility.logger.log(Level.FINE,
                        "$$$--> Examening protocol " + protocols[i]); //$NON-NLS-1$
                if (protocols[i].compareTo("SSH") == 0) { //$NON-NLS-1$
                    return (ssh_rxa_target(targetMep, strHostname, strCommand,
                            out, locale));
                } else if (protocols[i]
                        .compareTo("CAS") == 0) { //$NON-NLS-1$
                    // CAS is addressed by the IP resolved from the host string, not by the
                    // endpoint object used for SSH.
                    return (cas_execute_target(DSH_TargetUtility
                            .getIPFromCasHost(strHostname, client_stdout,locale),
                            strCommand, out, locale));
                }
            }
            // Reached only when no listed protocol is SSH or CAS, including an empty protocol
            // list.
            out.write(new StringBuilder()
                    .append(BaseLocalizedStringFetcher.getString(
                    		  RemoteAccessDSHMRI.class.getClassLoader(),
                              "dsh_protocol_not_supported", //$NON-NLS-1$
                              "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI", locale, //$NON-NLS-1$
                              null,
                              "dsh_protocol_not_supported")) //$NON-NLS-1$
                            .append("\n") //$NON-NLS-1$
                            .append(DSH_RETURN_CODE_ERROR).append("\n") //$NON-NLS-1$
                            .toString());
            out.flush();
            return (1);
        } else {
            out.write(BaseLocalizedStringFetcher.getString(
                    RemoteAccessDSHMRI.class.getClassLoader(),
                    "dsh_protocol_property_access", //$NON-NLS-1$
                    "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI", //$NON-NLS-1$
                    locale, null, "dsh_protocol_property_access") //$NON-NLS-1$
                    + "\n" //$NON-NLS-1$
                    + DSH_RETURN_CODE_ERROR + "\n"); //$NON-NLS-1$
            out.flush();
            return (1);
        }

    }

    /**
     * Executes command on target endpoint that supports RXA protocol<br>
     * via SSH.
     * 
     * @param targetMep
     * @param strHostname
     * @param strCommand
     * @param locale
     * @param out
     * 
     * Note: Execute command implementation
     **/
    public int ssh_rxa_target(IManageableEndpoint targetMep, String strHostname,
                       String strCommand, Writer out, Locale locale) throws Exception
    {
        IRemoteSessionService rSessionSrv = DSH_RemoteServiceUtility.getRSessionService();
        if (rSessionSrv != null) {

            // To use the remote session service we have to have the object ID
            // associated with the session
            String strObjectID = Long.toString(targetMep.getObjectID());

            ISSHRemoteSession sshrsession = (ISSHRemoteSession) rSessionSrv
                    .getSessionByEndpoint(strObjectID);

            // check if session is null indicating that endpoint is not
            // set up properly
            if (sshrsession != null) {
                // Issue remote command
                String outputData = ""; //$NON-NLS-1$

                DSH_GeneralUtility.logger.log(Level.FINE,
                        "$$$--> SSH_CLI Running remote session command on " //$NON-NLS-1$
                                + strHostname + ":\n" + strCommand + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

                // Invoke the command and read the output data
                RemoteProcess remoteProcess = sshrsession.exec(strCommand);
                if (remoteProcess != null) {
                    // Read one character at a time and pass it on immediately
                    InputStream inputStream = remoteProcess.getInputStream();

                    try {
                        int data;
                        // Each character is forwarded and flushed as it arrives so dsh shows
                        // output live; the same text is also collected for the return-code check
                        // below. Reading a byte as a char treats the stream as single-byte text,
                        // so multi-byte characters are split.
                        while ((data = inputStream.read()) >= 0) {
                            outputData = outputData + (char) data;
                            out.write((char) data);
                            out.flush();
                        }
                    } catch (IOException exception) {
                        DSH_GeneralUtility.logger.log(Level.FINE,
                                "$$$ --> SSH_CLI EXCEPTION reading output data" + exception //$NON-NLS-1$
                                        + "\n"); //$NON-NLS-1$
                    }

                    inputStream.close();
                    DSH_GeneralUtility.logger
                            .log(Level.FINE,
                                    "SSH_CLI remote session output: " + outputData + "(" + outputData.length() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                    String errorData = ""; //$NON-NLS-1$
                    // var to capture error stream
                    InputStream errorStream = remoteProcess.getErrorStream();
                    try {
                        int data;
                        // Standard error is read only after standard output reaches end of stream,
                        // and it is buffered in full rather than streamed.
                        while ((data = errorStream.read()) >= 0) {
                            errorData = errorData + (char) data;
                        }
                    } catch (IOException exception) {
                        DSH_GeneralUtility.logger.log(Level.FINE,
                                "$$$ --> SSH_CLI EXCEPTION reading error data" + exception//$NON-NLS-1$
                                        + "\n"); //$NON-NLS-1$
                    }
                    // Write data back to dsh caller
                    out.write(errorData);
                    DSH_GeneralUtility.logger.log(Level.FINE,
                            "SSH_CLI remote session error: " + errorData + "(" + errorData.length() + ")");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    // check for return code
                    if (outputData.startsWith(DSH_GeneralUtility.DSH_TARGET_RC))
                        // and no error data returned
                        if (errorData.length() < 1)
                            // Then add a space to make dsh happy
                            out.write(" \n"); //$NON-NLS-1$
                    out.flush();
                    errorStream.close();
                    // Streams are closed and the process destroyed only on the normal path; an
                    // exception thrown by a write skips this cleanup.
                    remoteProcess.destroy();
                } else {
                    // Can not run the command via process, try via program ouput
                    ProgramOutput commandOutput = sshrsession
                            .run(strCommand);
                    if (commandOutput != null) {
                        String standardOut = commandOutput.getStdout();
                        // println makes dsh add extra \n to the output making
                        // it look very strange
                        if (standardOut != null && standardOut.length() > 0) {
                            // An explicit "\n" is appended instead of println, which would add a
                            // second line break in dsh output.
                            out.write(standardOut + "\n");//$NON-NLS-1$
                        }
                        String standardError = commandOutput.getStderr();
                        if (standardError != null && standardError.length() > 0) {
                            out.write(standardError + "\n");//$NON-NLS-1$
                        }
                        // Same blank-trailer rule as the streamed path, applied to the buffered
                        // output.
                        if (standardOut != null && standardOut.startsWith(DSH_GeneralUtility.DSH_TARGET_RC))
                            // and no error data returned
                            if (standardError == null || standardError.length() < 1)
                                // Then add a space to make dsh happy
                                out.write(" \n"); //$NON-NLS-1$

                    } else {
                        out.write(new StringBuilder()
                                .append(BaseLocalizedStringFetcher
                                .getString(
                                		RemoteAccessDSHMRI.class.getClassLoader(),
                                        "dsh_target_can_not_run",
                                        "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI",
                                        locale,
                                        null,
                                        "dsh_target_can_not_run")) //$NON-NLS-1$
                                        .append("\n") //$NON-NLS-1$
                                        .append(DSH_RETURN_CODE_ERROR)
                                        .append("\n") //$NON-NLS-1$
                                        .toString());
                    }
                    out.flush();
                }

                // end session
                sshrsession.endSession();
            } else {
                out.write(BaseLocalizedStringFetcher.getString(
                		RemoteAccessDSHMRI.class.getClassLoader(),
                        "dsh_target_can_not_access", //$NON-NLS-1$
                        "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI", //$NON-NLS-1$
                        locale, null, "dsh_target_can_not_access") //$NON-NLS-1$
                        + "\n" + DSH_RETURN_CODE_ERROR + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            DSH_GeneralUtility.logger.log(Level.FINE,
                    "$$$--> SSH Remote Session Service is null."); //$NON-NLS-1$
        }

        out.flush();
        // Always returns 1, whether the command ran, the session was missing or the service was
        // unavailable.
        return (1);
    }

    public int cas_execute_target(String agent, String cmd, Writer out,
            Locale locale) throws Exception {
        // Default port, used only until the CAS client service supplies the real one below.
        int agentPort = DSH_RemoteServiceUtility.DEFAULT_CAS_AGENT_PORT;
        String startDir = "/"; //$NON-NLS-1$

        try {
            ICasClient casClient = DSH_RemoteServiceUtility.getCASClientService();
            if (casClient == null) {
            	DSH_GeneralUtility.logger.log(Level.FINE,
            			"Can not get CAS Client service.");
            	// Returns 0 with nothing written to the caller when the CAS client service is
            	// unavailable.
            	return(0);
            }
            // Port must be queried from CAS Client service
            agentPort = DSH_RemoteServiceUtility.getCASPort(casClient, agent);
         
            DSH_GeneralUtility.logger.log(Level.FINE,
                    "$$$--> SSH_CLI Running command on agent " //$NON-NLS-1$
                            + agent + " with port :" + agentPort +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
            // Get the ExecuteLocalCommandService service
            ExecuteLocalCommandService cmdService = (ExecuteLocalCommandService) casClient
                    .getWebService(agent, agentPort,
                            ExecuteLocalCommandService.class);
            if (cmdService == null) {
                out.write(BaseLocalizedStringFetcher.getString(
                		RemoteAccessDSHMRI.class.getClassLoader(),
                        "dsh_local_service_can_not_be_located", //$NON-NLS-1$
                        "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI", locale, //$NON-NLS-1$
                        null, "dsh_local_service_can_not_be_located") //$NON-NLS-1$
                        + " " + agentPort + "\n" + DSH_RETURN_CODE_ERROR + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return(0);
            }
            // else, OK so far
            DSH_GeneralUtility.logger.log(Level.FINE,
                    "$$$--> SSH_CLI Running command service command on " //$NON-NLS-1$
                            + agent + ":\n" + cmd + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            // Run command. Setup default variables
            OutputHolder output = cmdService.executeLocalCommand(cmd, null,
                    startDir, "10000", "error", "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (output == null) {
                out.write(new StringBuilder()
                        .append(BaseLocalizedStringFetcher
                        .getString(
                        		RemoteAccessDSHMRI.class.getClassLoader(),
                                "dsh_target_can_not_run",
                                "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI",
                                locale,
                                null,
                                "dsh_target_can_not_run")) //$NON-NLS-1$
                        .append("\n") //$NON-NLS-1$
                        .append(DSH_RETURN_CODE_ERROR)
                        .append("\n") //$NON-NLS-1$
                        .toString());
                out.flush();
                return(0);
            }

            String outputResult = output.metaGetReturnResult();
            String errorResult = output.metaGetReturnErrorString();
            String outputData = ""; //$NON-NLS-1$

            // These results are assumed non-null; a null here raises an exception that is caught
            // below and reported as "Failed.".
            if (errorResult.length() > 0) {
                DSH_GeneralUtility.logger.log(Level.FINE,
                        "SSH_CLI command service error: " + errorResult); //$NON-NLS-1$
                // Error text comes first, then the output on a new line. For error "e" and output
                // "o" the caller receives "e\no".
                outputData = errorResult;
            }
            if (outputResult.length() > 0) {
                DSH_GeneralUtility.logger.log(Level.FINE,
                        "SSH_CLI command service output: " + outputResult); //$NON-NLS-1$
                if (outputData.length() > 0)
                    outputData = outputData + "\n"; //$NON-NLS-1$
                outputData = outputData + outputResult;
            }

            DSH_GeneralUtility.logger
                    .log(Level.FINE,
                            "SSH_CLI command service returning to DSH : " + outputData); //$NON-NLS-1$

            // Workaround for DSH
            // if the result starts with a return code,
            // then we must add a new line to make dsh happy
            if (outputData.startsWith(DSH_GeneralUtility.DSH_TARGET_RC))
                out.write("\n"); //$NON-NLS-1$

            // Has to write like this in order for dsh to work
            out.write(outputData);
            out.flush();

        } catch (Exception e) {
            // Any failure in the CAS path is reported to the caller only as "Failed." and returns
            // 0; the details go to standard error.
            e.printStackTrace();
            out.write("Failed.\n"); //$NON-NLS-1$
            return(0);
        }

        out.flush();
        // Returns 1 only after the command output has been written.
        return (1);
    }

    /**
     * Windows target invokes this method
     * 
     * @param targetMep
     * @param strHostname
     * @param strCommand
     * @param out
     * @param locale
     * @throws Exception
     */
    public int dcom_windows_target(IManageableEndpoint targetMep, String strHostname,
                            String strCommand, Writer out, Locale locale) throws Exception {
        IRemoteSessionService rSessionSrv = DSH_RemoteServiceUtility.getRSessionService();

        if (rSessionSrv != null) {

            // To use the remote session service we have to have the object ID
            // associated with the session
            String strObjectID = Long.toString(targetMep.getObjectID());

            // The session is kept in an instance field, so concurrent calls on one instance share
            // it.
            dcomrsession = (IWindowsRemoteSession) rSessionSrv
                    .getSessionByEndpoint(strObjectID);
            if (dcomrsession != null) {

                DSH_GeneralUtility.logger.log(Level.FINE,
                        "$$$--> SSH_CLI Running dcom remote session command on " //$NON-NLS-1$
                                + strHostname + ":\n" + strCommand + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

                // Issue remote command
                String root = dcomrsession.getSystemRoot();

                out.write(root + "\n"); //$NON-NLS-1$
                ProgramOutput commandOutput = dcomrsession.run("dir", null, 0, //$NON-NLS-1$
                        false);

                if (commandOutput != null) {
                    // When the program output is present but its stdout is null, the text "null"
                    // is written.
                    out.write(commandOutput.getStdout() + "\n"); //$NON-NLS-1$
                } else {
                    out.write(BaseLocalizedStringFetcher
                            .getString(
                            		RemoteAccessDSHMRI.class.getClassLoader(),
                                    "dsh_target_can_not_run",
                                    "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI",
                                    locale, null, "dsh_target_can_not_run") //$NON-NLS-1$
                            + "\n"); //$NON-NLS-1$
                }

                out.flush();

                // end session
                dcomrsession.endSession();
            }
            // check if session is null indicating that endpoint is not
            // set up properly
            else {
                out.write(BaseLocalizedStringFetcher.getString(
                		RemoteAccessDSHMRI.class.getClassLoader(),
                        "dsh_target_can_not_access", //$NON-NLS-1$
                        "com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI", //$NON-NLS-1$
                        locale, null, "dsh_target_can_not_access") //$NON-NLS-1$
                        + "\n"); //$NON-NLS-1$
            }
        } else {
            DSH_GeneralUtility.logger.log(Level.FINE,
                    "$$$--> DCOM Remote Session Service is null."); //$NON-NLS-1$
        }

        out.flush();
        // Always returns 0 on every path.
        return (0);

    }

}
