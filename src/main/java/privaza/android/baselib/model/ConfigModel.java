package privaza.android.baselib.model;

/**
 * Result holder passed between loaders and screens; each slot holds whatever its caller puts there.
 */
public class ConfigModel {

    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;
    public Object object6;
}
