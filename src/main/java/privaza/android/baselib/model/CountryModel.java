/*
 * Holds a country with its tax settings and its subdivisions, which are stored in provinces and
 * reuse the same class. The Parcelable methods write and read the whole object, provinces
 * included, as one Java-serialized value.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country with its provinces and tax.
 */
public class CountryModel implements Serializable, Parcelable {

    public long id;
    public long country_id;
    public String code;
    public String name;
    public double tax;
    public String tax_name;
    public String tax_type;
    /**
     * Starts empty rather than null; getProvinces returns this same list, so changes through it
     * change this country.
     */
    public ArrayList<CountryModel> provinces = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CountryModel> getProvinces() {
        return provinces;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountryModel> CREATOR = new Creator<CountryModel>() {
        @Override
        public CountryModel createFromParcel(Parcel in) {
            // Returns a new CountryModel with new province objects.
            return (CountryModel) in.readSerializable();
        }

        @Override
        public CountryModel[] newArray(int size) {
            return new CountryModel[size];
        }
    };
}
