/*
 * Declares two editing actions on a text input: delete a single character, or insert an emoji
 * string.
 */
package com.product.shop.common.widget.input;

public interface InputAction {
    void deleteOneChar();

    void insertEmoji(String emoji);
}
