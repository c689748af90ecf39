package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * An event an integration listens for and the action it takes.
 */
public class ObserverModel implements Serializable {

    public String on;
    public String action;
}
