// Stand-in for the host's REST resource marker (not fetchable here).
package org.sonatype.nexus.rest;

public interface Resource
{
}
