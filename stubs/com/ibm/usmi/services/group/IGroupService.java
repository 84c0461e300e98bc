// Stand-in for the management server's group service; the plug-in only looks it up.
package com.ibm.usmi.services.group;

public interface IGroupService {
}
