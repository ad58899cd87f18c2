/*
 * Declares the backend's REST endpoints for Retrofit, which turns each method into an HTTP request
 * relative to the client's base URL. Four GET calls fetch stations, promotions, company locations
 * and the reference database data. The one POST sends the messaging token as a JSON body.
 */
package com.talvania.gasstation.api;

import com.talvania.gasstation.api.request.TokenData;
import com.talvania.gasstation.api.response.RegisterTokenResponse;
import com.talvania.gasstation.api.response.ServerCompanyLocationsResponse;
import com.talvania.gasstation.api.response.ServerDatabaseResponse;
import com.talvania.gasstation.api.response.ServerGasStationsResponse;
import com.talvania.gasstation.api.response.ServerPromotionsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GasStationInterface {

    /**
     * Each parameter becomes a query parameter. The coordinates are nullable Doubles, and Retrofit
     * omits a query parameter whose value is null, while the int and long parameters are always
     * sent.
     */
    @GET("gas_stations/get_list")
    Call<ServerGasStationsResponse> getGasStations(@Query("lat") Double latitude,
                                                   @Query("lng") Double longitude,
                                                   @Query("rad") int radius,
                                                   @Query("fuel_type") int fuelType,
                                                   @Query("vehicle_type") int vehicleType,
                                                   @Query("loc_src") int locationSource,
                                                   @Query("dev_id") long deviceId);

    @GET("promotions/get_all")
    Call<ServerPromotionsResponse> getPromotionsData();

    @GET("applications/get_locations_list")
    Call<ServerCompanyLocationsResponse> getCompanyLocations(@Query("lat") Double latitude,
                                                             @Query("lng") Double longitude,
                                                             @Query("company_id") long companyId);

    @GET("applications/get_database_data")
    Call<ServerDatabaseResponse> getDatabaseData();

    /**
     * The client's Gson serializes TokenData, so its unannotated public field appears as the JSON
     * key "newToken", and a null token is sent as null.
     */
    @POST("mobile_devices/register_token")
    Call<RegisterTokenResponse> registerToken(@Body TokenData token);
}
