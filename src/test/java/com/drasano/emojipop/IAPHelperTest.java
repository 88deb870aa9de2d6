/*
 * Checks IAPHelper's fixed catalogue: getList gives one item type's SKUs in order, getMap gives
 * each of those SKUs with its count, and ITEM_LIST holds the SKUs of all three types.
 */
package com.drasano.emojipop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class IAPHelperTest {
    @Test
    public void skusAndCountsAreGroupedByItemType() {
        assertEquals(Arrays.asList(IAPHelper.REVEAL1_SKU, IAPHelper.REVEAL2_SKU, IAPHelper.REVEAL3_SKU,
                IAPHelper.REVEAL4_SKU, IAPHelper.REVEAL5_SKU), IAPHelper.getList("reveal"));
        assertEquals(Arrays.asList(IAPHelper.SKIP1_SKU, IAPHelper.SKIP2_SKU, IAPHelper.SKIP3_SKU,
                IAPHelper.SKIP4_SKU, IAPHelper.SKIP5_SKU), IAPHelper.getList("skip"));
        // The remove SKUs are expected for "Reveal", so the type match is case-sensitive and a
        // string other than exactly "reveal" or "skip" yields the remove list. The empty type
        // further down relies on the same.
        assertEquals(Arrays.asList(IAPHelper.REMOVE1_SKU, IAPHelper.REMOVE2_SKU, IAPHelper.REMOVE3_SKU,
                IAPHelper.REMOVE4_SKU), IAPHelper.getList("Reveal"));

        for (String type : new String[] {"reveal", "skip", "remove"}) {
            // Each map's keys must be exactly that type's SKUs, with no extra or missing entry.
            assertEquals(new HashSet<>(IAPHelper.getList(type)), IAPHelper.getMap(type).keySet());
        }
        assertEquals(35, (int) IAPHelper.getMap("reveal").get(IAPHelper.REVEAL3_SKU));
        assertEquals(60, (int) IAPHelper.getMap("skip").get(IAPHelper.SKIP5_SKU));
        assertEquals(110, (int) IAPHelper.getMap("").get(IAPHelper.REMOVE4_SKU));

        HashSet<String> all = new HashSet<>();
        for (String type : new String[] {"reveal", "skip", "remove"}) {
            all.addAll(IAPHelper.getList(type));
        }
        // Compared as sets, so the order of ITEM_LIST and any repeats in it are not checked.
        assertEquals(all, new HashSet<>(IAPHelper.ITEM_LIST));
    }
}
