/*
 * Starts the order comment form and the 消息/活动 screen directly, with no extras, and checks that
 * each builds and responds. The form finishes after a rating, some text and 发表. Tapping 活动 moves
 * the events pager to page 1.
 */
package com.quatetro.vehicleclient.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RatingBar;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.market.MallTest;

import org.junit.Test;

/** J36 orphans nothing starts: the order comment form and the 消息/活动 page. */
public class ShopOrderScreensTest extends MallTest {

    @Test
    public void commentFormAndEventsPage() throws Exception {
        ShopOrderCommentActivity comment = start(ShopOrderCommentActivity.class);
        assertTrue(visibleText(comment.getWindow().getDecorView()).contains("商品质量很好 | 物流很快 | 性价比很高 | "));
        ((RatingBar) comment.findViewById(R.id.app_ratingbar)).setRating(4);
        type(comment, R.id.et_comment_con, "很好");
        tapText(comment, "发表");
        assertTrue(comment.isFinishing());

        ShopEventActivity events = start(ShopEventActivity.class);
        String shown = visibleText(events.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("消息 | 活动 |") && shown.contains("司法所地方"));
        tapText(events, "活动");
        assertEquals(1, ((ViewPager) events.findViewById(R.id.viewpager)).getCurrentItem());
        // The tab tap sets the current item at once, but the list on page 1 is read only after 300
        // ms of idle have let it lay out.
        idleFor(300);
        assertTrue(visibleText(events.findViewById(R.id.actLv)).contains("司法所地方"));
    }
}
