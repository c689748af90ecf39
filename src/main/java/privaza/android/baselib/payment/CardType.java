package privaza.android.baselib.payment;

/**
 * Card brands the shop accepts.
 */
public enum CardType {
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS,
    DISCOVER,
    DINERS_CLUB,
    JCB,
    UNKNOWN;

    /**
     * The brand of this name (as the Storefront API writes it), or UNKNOWN.
     */
    public static CardType fromName(String name) {
        if (name != null) {
            for (CardType type : values()) {
                if (type.name().equalsIgnoreCase(name))
                    return type;
            }
        }
        return UNKNOWN;
    }
}
