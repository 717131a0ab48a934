/*
 * Declares one no-argument callback, popSystemInput(), that implementers must provide.
 */
package com.product.shop.common.widget.input;

public interface InputBaseCallback {

  public void popSystemInput();
}
