// Stand-in for the management server's CLI command marker: the public methods of an ICLI are its commands.
package com.ibm.usmi.services.cli;

public interface ICLI {
}
