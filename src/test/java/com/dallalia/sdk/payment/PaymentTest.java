/*
 * Drives in-app payment through AppProtocol against GameServer and a scriptable BillingClient.
 * Each test starts the game with SdkCallbacks as the listener and logs in as a guest. pay() clears
 * the recorded calls, starts a product or bank payment, and waits for one of the result codes 8,
 * 9, 11 or 12, asserting which one arrived. The tests check the order fields the server records,
 * how many times the purchase is reported to returntrade, and whether the purchase token was
 * consumed. setNextPurchaseResult scripts the next billing outcome, and failNext makes the server
 * fail a number of calls to a path.
 */
package com.dallalia.sdk.payment;

import com.android.billingclient.api.BillingClient;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.plugin.AppProtocol;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class PaymentTest {

    private static final String PKG = "com.dallalia.mobile.domino.asgp";
    private static final String RETURNTRADE = "/thirdpay/returntrade.aspx";
    /**
     * Collects every callback the SDK sends to the game; JUnit creates a fresh one for each test.
     */
    private final SdkCallbacks game = new SdkCallbacks();
    private final GameServer server = GameServer.start();

    @Test
    public void payForProductOrdersThenReportsTheCancelledPurchase() {
        start();
        // No purchase result is scripted here. The expected outcome is code 12, an order with
        // pay_status 4 and a single report.
        SdkCallbacks.Call result = pay(false, order("10", "gold"), 12);

        Map<String, String> order = server.order(result.extras.get("order_no"));
        assertEquals("payproxy", order.get("proxy"));
        assertEquals(PKG + ".gold10", order.get("store_product_id"));
        assertEquals("4", order.get("pay_status"));
        assertEquals(1, reports(result));
    }

    @Test
    public void billingResultsMapToCallbacksAndAPurchaseIsConsumedAfterItsReport() throws Exception {
        start();
        // Billing response 6 must give result 9 and an order with pay_status 2.
        BillingClient.setNextPurchaseResult(6, false);
        SdkCallbacks.Call failed = pay(false, order("10", "gold"), 9);
        assertEquals("2", server.order(failed.extras.get("order_no")).get("pay_status"));

        BillingClient.setNextPurchaseResult(0, true);
        // A bank payment records proxy "bankpayproxy" rather than "payproxy". On success its
        // status is 1, call_back_data holds the message the game received, and the token is
        // consumed.
        SdkCallbacks.Call bought = pay(true, order("100", "gold"), 8);
        Map<String, String> order = server.order(bought.extras.get("order_no"));
        assertEquals("bankpayproxy", order.get("proxy"));
        assertEquals("1", order.get("pay_status"));
        assertEquals(bought.message, order.get("call_back_data"));
        assertTrue(BillingClient.consumedTokens().contains(token(bought)));
    }

    @Test
    public void theReportIsTriedThreeTimesAndAnUnreportedPurchaseIsNotConsumed() throws Exception {
        start();
        BillingClient.setNextPurchaseResult(0, true);
        // Two failed reports and then a success: the third attempt lands, the status becomes 1 and
        // the token is consumed.
        server.failNext(RETURNTRADE, 2);
        SdkCallbacks.Call third = pay(false, order("200", "gold"), 8);
        assertEquals(3, reports(third));
        assertEquals("1", server.order(third.extras.get("order_no")).get("pay_status"));
        assertTrue(BillingClient.consumedTokens().contains(token(third)));

        BillingClient.setNextPurchaseResult(0, true);
        // Three failures use up all attempts: the status stays "created" and the token stays
        // unconsumed.
        server.failNext(RETURNTRADE, 3);
        SdkCallbacks.Call never = pay(false, order("200", "gold"), 8);
        assertEquals(3, reports(never));
        assertEquals("created", server.order(never.extras.get("order_no")).get("pay_status"));
        assertFalse(BillingClient.consumedTokens().contains(token(never)));
    }

    @Test
    public void theStoreProductComesFromThePaymentConfigAndTheServerChecksTheSign() throws Exception {
        start();
        // A price of 50 maps through the payment config to the gold50 product, whatever the game's
        // Product_Id. The 4990000 micros set in start() are stored as price 4.99.
        SdkCallbacks.Call mapped = pay(false, order("50", "game-item-50"), 12);
        Map<String, String> order = server.order(mapped.extras.get("order_no"));
        assertEquals(PKG + ".gold50", order.get("store_product_id"));
        assertEquals("4.99", order.get("price"));
        assertEquals("USD", order.get("price_currency"));
        // A role name with non-ASCII characters, & and = must reach the server unchanged through
        // form encoding.
        assertEquals("Ünal & Co=1", order.get("user_name"));
        assertTrue(order.get("through_data"), order.get("through_data").contains("\"room\":42"));
        Map<String, Object> plain = order("50", "game-item-50");
        plain.remove("through_data");
        // An order without through_data is still created; its user_type is expected to be "50".
        assertEquals("50", server.order(pay(false, plain, 12).extras.get("order_no")).get("user_type"));

        String sent = null;
        // Keeps the body of the last createtrade POST. Each logged request is method, path and
        // body separated by spaces, so "POST /thirdpay/createtrade.aspx a=1&b=2" yields "a=1&b=2".
        for (String r : server.requests()) {
            sent = r.startsWith("POST /thirdpay/createtrade.aspx ") ? r.substring(r.indexOf(' ', 5) + 1) : sent;
        }
        // Replaces only the price and keeps the old sign. The anchor matches price only at the
        // start or after &, and the server must reject the result.
        String forged = sent.replaceFirst("(^|&)price=[^&]*", "$1price=0.01");
        assertEquals("sign error", post(forged).getString("return_msg"));

        // a price the config does not list falls back to the game's Product_Id, which the store does not sell
        SdkCallbacks.Call missing = pay(false, order("7", PKG + ".gold7"), 9);
        // This order records the unlisted product, and the payment ends with code 9 and pay_status
        // 2.
        order = server.order(missing.extras.get("order_no"));
        assertEquals(PKG + ".gold7", order.get("store_product_id"));
        assertEquals("2", order.get("pay_status"));
    }

    @Test
    public void refusedBeforeAnOrder() {
        start();
        // Paying while logged out gives 11 "user not logined".
        AppProtocol.getInstance().logout();
        assertEquals("user not logined", pay(false, order("10", "gold"), 11).message);
        login();
        // Counts the trades created so far, to compare at the end.
        int trades = count("POST /thirdpay/createtrade.aspx", "");

        // An empty order map is refused with 9. The calls are cleared so later checks see only
        // later results.
        pay(false, new HashMap<String, Object>(), 9);
        game.calls.clear();
        // Starts a payment without waiting, so the next pay() runs while it is in progress. That
        // second payment is refused with 9, the first later ends with 12, and only one trade is
        // created.
        AppProtocol.getInstance().payForProduct(order("10", "gold"));
        assertEquals(9, pay(false, order("10", "gold"), 9).code);
        TestUtil.waitFor(() -> game.find(12) != null);
        assertEquals(trades + 1, count("POST /thirdpay/createtrade.aspx", ""));
    }

    // the game: starts, hands the SDK its listener, logs in as a guest
    private void start() {
        // Sets the store price that the mapped gold50 order later reports as 4.99 USD.
        BillingClient.setSkuPrice(PKG + ".gold50", 4990000);
        DallaliaPluginWrapper.init(TestUtil.startGame(), game);
        login();
    }

    private void login() {
        game.calls.clear();
        // Logs in as a guest for game 1001; await(1) waits for that one callback.
        AppProtocol.getInstance().login(1001, AppProtocol.LOGINTYPE.LOGINTYPE_GUEST, null);
        game.await(1);
    }

    /**
     * Builds a product order with a fixed role name and a percent-encoded through_data, whose
     * "room":42 value the server record is checked for.
     */
    private Map<String, Object> order(String price, String productId) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Product_Price", price);
        m.put("Product_Id", productId);
        m.put("Product_Name", price + " gold");
        m.put("Role_Id", AppProtocol.getInstance().getUserId());
        m.put("Role_Name", "Ünal & Co=1");
        m.put("Client_Id", "3");
        m.put("Game_Id", 1001);
        m.put("through_data", "%7B%22room%22%3A42%7D");
        return m;
    }

    // pays and waits for the pay result (8, 9, 11 or 12), which must be the expected one
    private SdkCallbacks.Call pay(boolean bank, Map<String, Object> order, int expected) {
        game.calls.clear();
        if (bank) {
            AppProtocol.getInstance().payForBank(order);
        } else {
            AppProtocol.getInstance().payForProduct(order);
        }
        TestUtil.waitFor(() -> result() != null);
        assertEquals(game.calls.toString(), expected, result().code);
        return result();
    }

    /**
     * Checks codes in the fixed order 8, 9, 11, 12 and returns the first found, so if both 9 and
     * 12 were recorded, 9 is returned.
     */
    private SdkCallbacks.Call result() {
        for (int code : new int[] {8, 9, 11, 12}) {
            if (game.find(code) != null) {
                return game.find(code);
            }
        }
        return null;
    }

    /**
     * Counts GET calls to returntrade whose query carries this order's number.
     */
    private int reports(SdkCallbacks.Call result) {
        return count("GET " + RETURNTRADE + "?", "order_no=" + result.extras.get("order_no"));
    }

    private int count(String prefix, String part) {
        int n = 0;
        for (String r : server.requests()) {
            // Counts requests that start with the prefix and contain the part; an empty part
            // matches every request.
            n += r.startsWith(prefix) && r.contains(part) ? 1 : 0;
        }
        return n;
    }

    private static String token(SdkCallbacks.Call bought) throws Exception {
        // purchase_data inside the message JSON is URL-encoded JSON, so it is decoded before
        // purchaseToken is read.
        String data = URLDecoder.decode(new JSONObject(bought.message).getString("purchase_data"), "UTF-8");
        return new JSONObject(data).getString("purchaseToken");
    }

    private static JSONObject post(String body) throws Exception {
        // Posts the raw body to createtrade at the payment base URL. The \A delimiter makes the
        // scanner read the whole response as one token for parsing.
        URL url = new URL(RequestHelper.getInstance().getPaymentBaseUrl() + "thirdpay/createtrade.aspx");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
