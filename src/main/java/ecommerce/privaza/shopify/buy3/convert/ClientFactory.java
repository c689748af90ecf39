package ecommerce.privaza.shopify.buy3.convert;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives the loaders the Handler their GraphCall results are delivered on: the main thread, so
 * callbacks may touch views and reply Messengers directly.
 */
public final class ClientFactory {

    private static ClientFactory instance;

    private final Handler callbackHandler = new Handler(Looper.getMainLooper());

    /**
     * A new instance with its own main-thread Handler.
     */
    public static ClientFactory create() {
        return new ClientFactory();
    }

    /**
     * The shared instance, made on first use.
     */
    public static synchronized ClientFactory getInstance() {
        if (instance == null) {
            instance = new ClientFactory();
        }
        return instance;
    }

    /**
     * Same shared instance as getInstance().
     */
    public static ClientFactory getClient() {
        return getInstance();
    }

    public Handler getCallbackHandler() {
        return callbackHandler;
    }
}
