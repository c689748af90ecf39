/*
 * Retrofit declarations for the backend's init endpoint. One overload sends device token and MAC
 * id; the other also sends a code query parameter.
 */
package ecommerce_503.android.app.listeners.search;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShopApi {
    @GET("init")
    Call<JsonObject> getInit(@Query("device_token") String deviceToken, @Query("mac_id") String macId);

    /**
     * Retrofit omits a query parameter whose value is null, so a null code sends the same request
     * as the shorter overload.
     */
    @GET("init")
    Call<JsonObject> getInit(@Query("code") String code, @Query("device_token") String deviceToken, @Query("mac_id") String macId);

}
