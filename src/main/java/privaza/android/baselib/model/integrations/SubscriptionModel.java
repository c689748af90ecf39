package privaza.android.baselib.model.integrations;

import java.io.Serializable;

/**
 * A selling-plan group of a product, named by its plan.
 */
public class SubscriptionModel implements Serializable {

    public String name;

    public SubscriptionModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
