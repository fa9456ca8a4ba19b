/*
 * Builds a Retrofit client whose API fetches lists of stories or config files as JSON with GET
 * /uc, passing an export mode and a file id as query parameters; Gson does the conversion. The
 * base URL comes from a system property, with a built-in default. Each getService() call builds a
 * new Retrofit instance.
 */
package com.lorvirio.alearny.http;

import com.lorvirio.alearny.model.ConfigFile;
import com.lorvirio.alearny.model.Story;

import java.util.List;

import retrofit2.Call;
import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class HttpService {

    public static final String BASE_URL = System.getProperty("alearny.base_url", "https://drive.google.com");
    /**
     * The value the callers pass as the export query parameter.
     */
    public static final String EXPORT_DOWNLOAD = "download";

    public interface API {

        @GET("/uc")
        Call<List<Story>> storyGET(@Query("export") String export, @Query("id") String storyId);

        @GET("/uc")
        Call<List<ConfigFile>> configGET(@Query("export") String export, @Query("id") String configId);
    }

    public static API getService() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(API.class);
    }
}
