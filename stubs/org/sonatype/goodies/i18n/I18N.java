// Stand-in for the maker's message bundle factory (not fetchable here): each method of the
// bundle answers the text of its @DefaultMessage.
package org.sonatype.goodies.i18n;

import java.lang.reflect.Proxy;

public final class I18N
{
  private I18N() {
  }

  public static <T extends MessageBundle> T create(final Class<T> type) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
        (proxy, method, args) -> method.getAnnotation(MessageBundle.DefaultMessage.class).value()));
  }
}
