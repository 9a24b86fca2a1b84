/*
 * Gson fills status reflectively from the submit_message reply JSON.
 */
package com.cyvelio.frenchbiblelite.network;

public class PrayerRequestsResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
