/*
 * Tests the help screens: the question list and the web page a question opens, the feedback form,
 * and the image pager. A question's URL is checked against the server's own answer for /questions
 * and against what the WebView last loaded, and feedback is checked by reading what the server
 * stored through /stub/feedback.
 */
package com.product.shop.ui.misc;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.product.shop.ImagePagerActivity_;
import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.WebActivity_;
import com.product.shop.common.Global;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends ShoppingTestCase
{
    @Test
    public void readTheQuestionsAndOpenOnesPage() throws Exception
    {
        signIn("13800000001", "123456");
        HelpActivity_ help = Robolectric.setupActivity(HelpActivity_.class);
        click(help, R.id.hotQuestion);
        HotQuestionActivity_ questions = Robolectric.buildActivity(HotQuestionActivity_.class, nextStarted(help)).setup().get();
        ViewGroup list = (ViewGroup) questions.findViewById(R.id.listView);
        // Three questions are expected, in the server's order.
        waitFor(() -> rows(list, R.id.title).size() == 3);
        assertEquals(Arrays.asList("红包怎么用？", "积分有什么用？", "怎样修改收货地址？"), rows(list, R.id.title));
        touch(list.getChildAt(1));
        Intent intent = nextStarted(questions);
        // The second question passes its url from the /questions answer unchanged.
        assertEquals(call("/questions").getJSONArray("data").getJSONObject(1).getString("url"), intent.getStringExtra("url"));
        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(intent.getStringExtra("url"), url);
        // The page lies under the API's host: the prefix is HOST_API up to where /ecmobile begins.
        assertTrue(url.startsWith(Global.HOST_API.substring(0, Global.HOST_API.indexOf("/ecmobile"))));
    }

    @Test
    public void sendFeedback() throws Exception
    {
        HelpActivity_ help = Robolectric.setupActivity(HelpActivity_.class);
        click(help, R.id.feedback);
        FeedbackActivity_ feedback = Robolectric.buildActivity(FeedbackActivity_.class, nextStarted(help)).setup().get();
        // A random number makes the text unique, so exactly one stored feedback can match it even
        // if earlier feedback remains.
        String text = "希望多上新品 " + random.nextInt();
        type(feedback, R.id.editbox, text);
        touch(feedback.findViewById(R.id.submitButton));
        waitForToast("提交成功！示例商城尽快为您解决问题！");
        assertTrue(feedback.isFinishing());
        JSONArray received = call("/stub/feedback").getJSONArray("data");
        int count = 0;
        for (int i = 0; i < received.length(); i++)
        {
            // Counts exact matches over everything stored.
            count += text.equals(received.getJSONObject(i).getString("content")) ? 1 : 0;
        }
        assertEquals(1, count);
    }

    @Test
    public void pageThroughPictures() throws Exception
    {
        ArrayList<String> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++)
        {
            // Builds three picture URLs by replacing ecmobile/?url in HOST_API with images/1.jpg
            // through images/3.jpg.
            pictures.add(Global.HOST_API.replace("ecmobile/?url", "images/" + i + ".jpg"));
        }
        ImagePagerActivity_ pager = Robolectric.buildActivity(ImagePagerActivity_.class,
                ImagePagerActivity_.intent(RuntimeEnvironment.getApplication()).mArrayUri(pictures).get()).setup().get();
        ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(3, view.getAdapter().getCount());
        view.setCurrentItem(2);
        // Idling the main looper lets the page change finish before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.getCurrentItem());
    }
}
