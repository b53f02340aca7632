package com.dorrito.stockapp.serverapis;

/**
 * The backend's base URL. RemoteConfigManager replaces it with the stored
 * server_api_base_url once that has been validated.
 */
public class APIConstants {
    public static String BASE_URL = "https://api.stockapp.example";
}
