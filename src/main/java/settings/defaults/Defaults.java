/*
 * Shared LocalValue built with the default equality policy and a factory that returns null.
 */
package settings.defaults;

import state.EqualityPolicy;
import state.LocalValue;

public abstract class Defaults
{
  public static final LocalValue DEFAULT_SPEC = new LocalValue(EqualityPolicy.DEFAULT, NullInvokable.EMPTY);
}
