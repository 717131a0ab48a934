/*
 * Back returns to the previous screen, and the two other buttons open the frequent-questions and
 * feedback screens. Each @Click method is bound to the view whose id matches its name.
 */
package com.product.shop.ui.misc;

import com.product.shop.R;
import com.product.shop.common.ui.BackActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/** Help: the frequent questions, and feedback to the shop. */
@EActivity(R.layout.activity_help)
public class HelpActivity extends BackActivity {

    @Click
    void navBack() {
        onBackPressed();
    }

    @Click
    void hotQuestion() {
        HotQuestionActivity_.intent(this).start();
    }

    @Click
    void feedback() {
        FeedbackActivity_.intent(this).start();
    }
}
