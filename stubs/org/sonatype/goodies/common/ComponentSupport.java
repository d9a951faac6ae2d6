// Stand-in for the maker's component base class (not fetchable here): it gives each component
// its logger.
package org.sonatype.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
