/*
 * Zero-argument function whose invoke always returns null; EMPTY is a shared instance that
 * Defaults passes as its factory.
 */
package settings.defaults;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NullInvokable extends Lambda implements Function0
{
  public static final NullInvokable EMPTY = new NullInvokable(0);

  @Override
  public final Object invoke()
  {
    return null;
  }

  public NullInvokable(int arity)
  {
    super(arity);
  }
}
