// Stand-in for Google Places (served only as 6.x, which does not link here): looks places up with the device's Geocoder.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Unlike the library, where PlacesClient is an interface got from Places.createClient and answered
 * by Google's Places service, this stub is a class built straight from a Context. Its answers come
 * from the device's Geocoder, on one background thread shared by all clients.
 */
public class PlacesClient {

    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    /**
     * The place id is taken as the address text the user chose; its first Geocoder match becomes
     * the place. No match, or no Geocoder on the device, fails the task.
     */
    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        final TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(request.placeId, 1);
                    if (found == null || found.isEmpty()) {
                        source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, "No place found for " + request.placeId)));
                    } else {
                        source.setResult(new FetchPlaceResponse(toPlace(request.placeId, found.get(0))));
                    }
                } catch (IOException | RuntimeException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e.getMessage()))));
                }
            }
        });
        return source.getTask();
    }

    /**
     * The typed text is looked up with the Geocoder; each match in one of the request's countries
     * (any country when none is given) becomes a prediction whose place id is its address line,
     * which fetchPlace takes back.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        final TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    // Predictions carry the address line as both place id and text, not a Google
                    // place id. The country filter runs only over the five matches the Geocoder
                    // returns, so a lookup restricted to some countries can come back empty.
                    List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(request.query, 5);
                    if (found != null) {
                        for (Address address : found) {
                            if (!request.countries.isEmpty() && !request.countries.contains(address.getCountryCode()))
                                continue;
                            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                            if (line != null)
                                predictions.add(new AutocompletePrediction(line, line));
                        }
                    }
                    source.setResult(new FindAutocompletePredictionsResponse(predictions));
                } catch (IOException | RuntimeException e) {
                    source.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e.getMessage()))));
                }
            }
        });
        return source.getTask();
    }

    private static Place toPlace(String placeId, Address address) {
        List<AddressComponent> components = new ArrayList<>();
        addComponent(components, address.getThoroughfare(), null, "route");
        addComponent(components, address.getSubLocality(), null, "sublocality_level_1");
        addComponent(components, address.getLocality(), null, "locality");
        addComponent(components, address.getAdminArea(), null, "administrative_area_level_1");
        addComponent(components, address.getCountryName(), address.getCountryCode(), "country");
        addComponent(components, address.getPostalCode(), null, "postal_code");
        LatLng latLng = address.hasLatitude() && address.hasLongitude() ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : placeId;
        String name = address.getFeatureName() != null ? address.getFeatureName() : line;
        return new Place(placeId, name, line, latLng, components);
    }

    private static void addComponent(List<AddressComponent> components, String name, String shortName, String type) {
        if (name != null && !name.isEmpty()) {
            components.add(new AddressComponent(name, shortName != null ? shortName : name, Collections.singletonList(type)));
        }
    }
}
