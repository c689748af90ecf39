package privaza.android.baselib.model;

/**
 * An image the customer uploaded.
 */
public class CustomerImageModel {
}
