/*
 * Declares four calls that switch the shown input panel; one takes a boolean.
 */
package com.product.shop.common.widget.input;

public interface KeyboardControl {

	public void showSystemInput(boolean byClickEdit);

	public void hideCustomInput();

	public void showEmojiInput();

	public void showVoiceInput();

}
