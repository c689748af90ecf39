/*
 * Holds the address in public fields. The getters and setters only read and write those fields.
 * Parceling uses Java serialization of the whole object, so both ends read and write one value,
 * and every field, all String or boolean, must stay Serializable. encoded_id has only a setter,
 * and country_code has no accessor at all, so both are reached through the field.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A postal address of the customer.
 */
public class AddressModel implements Serializable, Parcelable {

    public String id;
    public String encoded_id;
    public String first_name;
    public String last_name;
    public String company;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String country;
    public String pincode;
    public String mobile;
    public String email;
    public String user_id;
    public String country_code;
    /**
     * False by default. Only setIsDefault or a direct write changes it, and the twelve-argument
     * constructor leaves it false.
     */
    public boolean isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * encoded_id has no getter, so readers use the public field.
     */
    public void setEncoded_id(String encoded_id) {
        this.encoded_id = encoded_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The setter is named setIsDefault while the getter is isDefault().
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are not written one by one. createFromParcel reads back the same single value.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            // The cast holds because writeToParcel wrote only this object.
            return (AddressModel) in.readSerializable();
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    /**
     * Leaves every String null and isDefault false, to be filled through the setters or the
     * fields.
     */
    public AddressModel() {
    }

    /** The arguments in the order StorefrontMapper passes a MailingAddress's fields. */
    public AddressModel(String id, String address1, String address2, String mobile, String company, String first_name,
                        String last_name, String pincode, String country, String city, String state, String country_code) {
        // encoded_id, email, user_id and isDefault are not set by this constructor.
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.company = company;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pincode = pincode;
        this.mobile = mobile;
        // country_code is set only here or by writing the field.
        this.country_code = country_code;
    }
}
