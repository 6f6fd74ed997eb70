/*
 * Constant integer IDs for bindable names; DataBinderMapperImpl.InnerBrLookup maps the same
 * numbers back to these names.
 */
package com.mirorel.nboard;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
