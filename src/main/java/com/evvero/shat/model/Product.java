/*
 * Pairs a product id with its display price and stores an empty string when the price is null. The
 * static ids and the two state codes are constants for purchasable items and purchase states.
 */
package com.evvero.shat.model;

public class Product {
    public static final int total_products = 3;

    public static final int STATE_PURCHASED = 0;
    public static final int STATE_CONSUMED = 1;

    public static final String coin_1100_id = "d_zlo.01";
    public static final String coin_560_id = "d_z1o.5";
    public static final String coin_130_id = "d_zio.1";

    private String id;
    private String price;

    public Product(String id, String price) {
        this.id = id;

        if (price == null) {
            this.price = "";
        } else {
            this.price = price;
        }
    }

    /**
     * Throws NullPointerException when the argument is null.
     */
    public boolean is(String id) {
        return id.equals(this.id);
    }

    public String getStringPrice() {
        return price;
    }
}
