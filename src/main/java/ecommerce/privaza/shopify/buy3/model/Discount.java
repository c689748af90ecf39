/*
 * Holds a discount code with its amount as a string and flags for shipping-related and
 * add-discount. The constructor sets only amount, applicable and code, so both boolean flags start
 * false until their setters run.
 */
package ecommerce.privaza.shopify.buy3.model;

public class Discount {
    public String code;
    public String amount;
    public boolean isShippingRelatedDiscount;
    /**
     * Boxed Boolean, so besides true and false it can be null when the constructor receives null.
     */
    public Boolean applicable;
    public boolean addDiscount;

    public boolean isAddDiscount() {
        return addDiscount;
    }

    public void setAddDiscount(boolean addDiscount) {
        this.addDiscount = addDiscount;
    }

    public void setIsShippingRelatedDiscount(boolean inIsShippingRelatedDiscount) {
        this.isShippingRelatedDiscount = inIsShippingRelatedDiscount;
    }

    public Discount(String amount, Boolean applicable, String code) {
        this.amount = amount;
        this.applicable = applicable;
        this.code = code;
    }
}
