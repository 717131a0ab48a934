/*
 * Declares one no-argument callback, photo(), for implementers to supply.
 */
package com.product.shop.common.widget.input;

public interface CameraAndPhoto {

	public void photo();
}
