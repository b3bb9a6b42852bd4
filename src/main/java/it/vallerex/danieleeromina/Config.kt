/*
 * Holds the app's constants: base URLs, relative API and static JSON paths, media settings, an
 * upload size cap, ntfy notification settings and bank transfer details. The base host comes from
 * the der.baseUrl JVM system property when it is set, and has a fixed default otherwise. Every
 * endpoint path is relative and begins with a slash, while the host is carried only by the base
 * URLs.
 */
package it.vallerex.danieleeromina

public object Config {
    /**
     * This is read once, when the object is first accessed, so setting the property after that has
     * no effect.
     */
    public val BASE_URL : String = System.getProperty("der.baseUrl", "https://wedding.example")
    /**
     * API_BASE_URL and MEDIA_BASE_URL hold the same value as BASE_URL.
     */
    public val API_BASE_URL             = BASE_URL
    public val API_ENDPOINT_GALLERY_ITEM: String = "/api/gallery_item"
    public val API_ENDPOINT_TOKEN : String = "/api/token"
    public val API_ENDPOINT_LIKE   : String = "/api/like"
    public val API_ENDPOINT_PRESENCE   : String = "/api/presence"
    public val API_ENDPOINT_TABLE   : String = "/api/table"
    public val STATIC_ENDPOINT_LOCATION: String = "/static/location.json"
    public val STATIC_ENDPOINT_PLACES: String = "/static/places.json"
    public val STATIC_ENDPOINT_WEDDING_GIFT: String = "/static/wedding-gift.json"
    public val STATIC_ENDPOINT_ATTENDEE_GIFT: String = "/static/attendee-gift.json"
    public val STATIC_ENDPOINT_FOOD_MENU: String = "/static/food-menu.json"
    public val STATIC_ENDPOINT_SETTINGS: String = "/static/settings.json"
    public val STATIC_CONTENT_DEFAULT_LOCALE: String = "es"
    public val MEDIA_BASE_URL  : String = BASE_URL
    public val USER_PICTURE_PATH  : String = "/user-pictures/"
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public val MAX_UPLOAD_IMAGE_SIZE  : Int = 10 * 1024 * 1024 //10 MB

    // ntfy notifications
    public val NTFY_BASE_URL: String = System.getProperty("der.ntfyBaseUrl", "https://ntfy.sh/")
    public val NTFY_GENERAL_TOPIC: String = "NTFY_GENERAL_TOPIC_PLACEHOLDER"
    public val NTFY_DNR_TOPIC: String = "NTFY_DNR_TOPIC_PLACEHOLDER"
    public val NTFY_WILLBETHERE_TOPIC: String = "NTFY_WILLBETHERE_TOPIC_PLACEHOLDER"
    public val NTFY_WILLNOTBETHERE_TOPIC: String = "NTFY_WILLNOTBETHERE_TOPIC_PLACEHOLDER"

    public val BANK_ACCOUNT: String = "IT00A0000000000000000000000"
    public val BANK_ACCOUNT_ADDRESSER: String = "Rossi Mario, Bianchi Anna"

}
