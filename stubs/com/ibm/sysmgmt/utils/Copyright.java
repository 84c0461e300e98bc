// Stand-in for the management server's copyright annotation.
package com.ibm.sysmgmt.utils;

public @interface Copyright {
	String value();
}
