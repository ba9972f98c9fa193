/*
 * Premium status is checked against the billing stub. Without a purchase the app stays free and
 * shows ads. An owned purchase makes the member premium, drops banners from screens opened
 * afterwards, and reaches the server log with its order id.
 */
package net.bralenex.namaeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PremiumTest extends AppTest {

    /**
     * The flag is a String: "1" for premium, "0" for free.
     */
    private String isPremium() {
        return ((NamaeAndroidApplication) host.activity().getApplication()).isPremium;
    }

    @After
    public void forgetPurchases() {
        // OwnedPurchases is static, so clearing it stops a purchase from carrying into the next
        // test.
        OwnedPurchases.clear();
    }

    @Test
    public void theStoreAnswersUnpaidSoTheAppStaysFree() throws Exception {
        String join = play("tap imageButton08");
        assertShows(join, "title: プレミアム会員", "premiumStatusTextView: 無料会員です", "monthButton: 1ヶ月プランで登録");
        assertShows(play("tap monthButton\nwait\ntap yearButton\nwait"), "premiumStatusTextView: 無料会員です");
        assertEquals("0", isPremium());
        assertShows(play("tab 0\nwait"), "bannerButton: (image)");
    }

    @Test
    public void anOwnedPurchaseMakesThePremiumMember() throws Exception {
        register("プレミアム");
        // A unique order id lets the log check match this run alone.
        String order = "GPA." + System.nanoTime();
        OwnedPurchases.add(new Purchase("{\"orderId\":\"" + order + "\",\"productId\":\"07207\",\"purchaseTime\":1765929600000,"
                + "\"purchaseState\":0}", "signature"));
        // The purchase is added before TopActivity starts, so the store query at start finds it;
        // the wait 5 step leaves time for the answer.
        host.start("TopActivity");
        play("wait 5");
        assertEquals("1", isPremium());
        // The store answers after Home has started; the screens opened from then on have no ads.
        assertShows(play("tap imageButton08"), "premiumStatusTextView: プレミアム会員です");
        assertHides(play("back\nwait"), "bannerButton", "banner2Button");
        assertShows(play("tab 0\nmenu menu_mypage\nwait"), "premiumButton: プレミアム会員登録済です");
        assertHides(play("tab 0\ntype myoji2Text 森\ntype namae2Text 湊\ntap search2Button\nwait"), "outerLink1Button", "banner1Button");

        String log = new String(Files.readAllBytes(Paths.get("stubs/server/.keys/server.log")), StandardCharsets.UTF_8);
        // The log line must carry this order id and product 07207.
        assertTrue(log, log.contains("order " + order + " 07207 by "));
    }
}
