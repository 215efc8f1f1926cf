package com.renritia.data;

/**
 * Read-only service-center record for one country. Only getters exist. Every value, coordinates
 * included, is kept as a raw string, so any parsing is left to the caller.
 */
public class LocationItem {

    // The country name
    private String country;

    // The name of the service center
    private String serviceName;

    // The address of the service center
    private String serviceAddr;

    // The phone number of the service center
    private String phoneNo;

    // The phone extension of the service center
    private String phoneExt;

    // The geocoordinate of the service center
    private String geoCoords;

    // The URL of the service news
    private String newsUrl;

    // The URL of the social media Facebook
    private String facebookUrl;

    // The Facebook ID
    private String facebookId;

    // The URL of the social media Instagram
    private String instagramUrl;

    // The Instagram ID
    private String instagramId;

    // The URL of the social media Twitter
    private String twitterUrl;

    // The Twitter ID
    private String twitterId;

    // The URL of the social media YouTube
    private String youtubeUrl;

    // The URL of the social media Google Plus
    private String googleUrl;

    public String getCountry() {
        return country;
    }

    /**
     * Returned unchanged. An entry with no value gives null here.
     */
    public String getServiceName() {
        return serviceName;
    }

    public String getServiceAddr() {
        return serviceAddr;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Returned exactly as stored text. Callers that need numbers must split and parse it
     * themselves.
     */
    public String getGeoCoords() {
        return geoCoords;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getGoogleUrl() {
        return googleUrl;
    }
}
