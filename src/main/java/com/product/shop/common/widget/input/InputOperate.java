/*
 * Lists the operations an input widget exposes: reading, replacing, clearing and inserting text,
 * attaching a TextWatcher or send click listener, and closing keyboards.
 */
package com.product.shop.common.widget.input;

import android.text.TextWatcher;
import android.view.View;

public interface InputOperate {

  public String getContent();

  public void setContent(String content);

  public void hideKeyboard();
  public boolean isPopCustomKeyboard();
  public void clearContent();
  public void insertText(String text);
  public void addTextWatcher(TextWatcher watcher);
  public void setClickSend(View.OnClickListener clickListener);
  public void closeCustomKeyboard();
}
