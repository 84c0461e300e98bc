// Stand-in for the management server's resource caching service; the plug-in only looks it up.
package com.ibm.sysmgmt.resource.caching;

public class ResourceCachingService {
}
