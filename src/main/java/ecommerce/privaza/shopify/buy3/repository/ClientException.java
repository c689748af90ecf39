package ecommerce.privaza.shopify.buy3.repository;

import java.util.List;

/**
 * Rejects a storefront payload that came back with user errors; the messages are joined one per
 * line into the exception message.
 */
public final class ClientException extends RuntimeException {

  public ClientException(List<String> errors) {
    super(join(errors));
  }

  private static String join(List<String> errors) {
    StringBuilder builder = new StringBuilder();
    if (errors != null) {
      for (String error : errors) {
        if (builder.length() > 0) {
          builder.append("\n");
        }
        builder.append(error);
      }
    }
    return builder.toString();
  }
}
