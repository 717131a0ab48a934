package com.product.shop.ui.goodlist;

import android.widget.PopupWindow;

public class FitlerPopup extends PopupWindow {

}
