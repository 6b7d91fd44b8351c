/*
 * Adds a PURCHASED infinite_tickets entry to the billing client's test_purchases before the app
 * starts. Then it checks that the saved playlog.obj reports infinite tickets and that Key20 shows
 * the Aav_tickes_num_-1 texture.
 */
package com.ixsalor.Neighbor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends Play {
    @Override
    void before_start() {
        BillingClient.test_purchases.add(new Purchase("infinite_tickets", Purchase.PurchaseState.PURCHASED, "token"));
    }

    @Test
    public void a_purchased_infinite_ticket_is_kept_and_start_needs_no_ticket() {
        assertTrue(((Aav.PlayLog) com.ixsalor.CommonClass.UIRelatedUtil.Uiu.read_object_file(
                com.ixsalor.CommonClass.UIRelatedUtil.Uiu.from_files(ma, "playlog.obj", null))).having_infinite_tickets());
        assertEquals("Aav_tickes_num_-1", ma.aav.body_Dic.get("Key20").mref[0].tex);
    }
}
