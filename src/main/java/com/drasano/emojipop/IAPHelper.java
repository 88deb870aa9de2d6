/*
 * Groups the product SKU strings into three families and lets callers fetch them by family name.
 * getList returns a family's SKUs in order, and getMap pairs each SKU with a fixed integer. Both
 * treat any name other than "reveal" or "skip" as the remove family, and both throw
 * NullPointerException on a null name because they call equals on it. ITEM_LIST is a fixed-size
 * list built once at class load.
 */
package com.drasano.emojipop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IAPHelper {
  // In-app Products
  public static final String REVEAL1_SKU = "com.drasano.emojipop.gp.reveal1";
  public static final String REVEAL2_SKU = "com.drasano.emojipop.gp.reveal2";
  public static final String REVEAL3_SKU = "com.drasano.emojipop.gp.reveal3";
  public static final String REVEAL4_SKU = "com.drasano.emojipop.gp.reveal4";
  public static final String REVEAL5_SKU = "com.drasano.emojipop.gp.reveal5";

  public static final String SKIP1_SKU = "com.drasano.emojipop.gp.skip1";
  public static final String SKIP2_SKU = "com.drasano.emojipop.gp.skip2";
  public static final String SKIP3_SKU = "com.drasano.emojipop.gp.skip3";
  public static final String SKIP4_SKU = "com.drasano.emojipop.gp.skip4";
  public static final String SKIP5_SKU = "com.drasano.emojipop.gp.skip5";
  public static final String SKIP6_SKU = "com.drasano.emojipop.gp.skip6";

  public static final String REMOVE1_SKU = "com.drasano.emojipop.gp.remove1";
  public static final String REMOVE2_SKU = "com.drasano.emojipop.gp.remove2";
  public static final String REMOVE3_SKU = "com.drasano.emojipop.gp.remove3";
  public static final String REMOVE4_SKU = "com.drasano.emojipop.gp.remove4";

  // Base64-encoded public key used for purchase verification
  public static String IAP_BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
  public static final List<String> ITEM_LIST = Arrays.asList(REVEAL1_SKU, REVEAL2_SKU, REVEAL3_SKU, REVEAL4_SKU, REVEAL5_SKU, SKIP1_SKU, SKIP2_SKU, SKIP3_SKU, SKIP4_SKU, SKIP5_SKU, REMOVE1_SKU, REMOVE2_SKU, REMOVE3_SKU, REMOVE4_SKU);

  /**
   * Builds a new list on each call, so a caller can modify it without affecting later calls.
   */
  public static ArrayList<String> getList(String itemType) {
    ArrayList<String> list = new ArrayList<String>();
    if (itemType.equals("reveal")) {
      list.add(REVEAL1_SKU);
      list.add(REVEAL2_SKU);
      list.add(REVEAL3_SKU);
      list.add(REVEAL4_SKU);
      list.add(REVEAL5_SKU);
    } else if (itemType.equals("skip")) {
      list.add(SKIP1_SKU);
      list.add(SKIP2_SKU);
      list.add(SKIP3_SKU);
      list.add(SKIP4_SKU);
      list.add(SKIP5_SKU);
    } else {
      list.add(REMOVE1_SKU);
      list.add(REMOVE2_SKU);
      list.add(REMOVE3_SKU);
      list.add(REMOVE4_SKU);
    }
    return list;
  }

  /**
   * Returns a fresh map holding only the requested family's entries; for example
   * getMap("skip").get(SKIP3_SKU) yields 10, while looking up a REVEAL SKU in that map yields
   * null.
   */
  public static HashMap<String, Integer> getMap(String itemType) {
    HashMap<String, Integer> map = new HashMap<String, Integer>();
    if (itemType.equals("reveal")) {
      map.put(REVEAL1_SKU, 6);
      map.put(REVEAL2_SKU, 16);
      map.put(REVEAL3_SKU, 35);
      map.put(REVEAL4_SKU, 80);
      map.put(REVEAL5_SKU, 180);
    } else if (itemType.equals("skip")) {
      map.put(SKIP1_SKU, 1);
      map.put(SKIP2_SKU, 4);
      map.put(SKIP3_SKU, 10);
      map.put(SKIP4_SKU, 25);
      map.put(SKIP5_SKU, 60);
    } else {
      map.put(REMOVE1_SKU, 8);
      map.put(REMOVE2_SKU, 22);
      map.put(REMOVE3_SKU, 45);
      map.put(REMOVE4_SKU, 110);
    }

    return map;
  }
}
