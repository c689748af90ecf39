/*
 * Holds one selectable currency: its code, display format, decimal setting, rate and ordering
 * position, plus lastUpdatedTime and apiCalled bookkeeping values. It is parcelled by
 * Java-serializing the whole object. toString yields only the name, so anything that prints the
 * object shows that name.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A currency the shop sells in, with its display format and its rate to the store currency.
 */
public class CurrencyModel implements Serializable, Parcelable {

    public String name;
    public String currency_code;
    public String currency_format;
    public String decimal;
    /**
     * countryCode, lastUpdatedTime and apiCalled have setters but no getters, so readers use the
     * public fields directly.
     */
    public String countryCode;
    public int position;
    /**
     * A double that is 0 until setRate is called; nothing here checks for zero or negative values.
     */
    public double rate;
    public long lastUpdatedTime;
    public boolean apiCalled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public void setApiCalled(boolean apiCalled) {
        this.apiCalled = apiCalled;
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

    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            // Returns a new CurrencyModel, not the instance that was written.
            return (CurrencyModel) in.readSerializable();
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };

    /**
     * Returns just name, or null while name is unset; the other fields play no part.
     */
    @Override
    public String toString() {
        return name;
    }
}
