/*
 * Compile-time constants shared across the app: name, version and user agent, API base URL,
 * payment and subscription page links, update-check URL and cache directory name.
 */
package net.meltator.app

object Define {
    // App
    const val NAME = "Meltator"
    const val VERSION = "1.0.2"
    const val USER_AGENT = "Meltator/1.0"

    // Server
    const val DOMAIN = "api.imageapp.example"
    /**
     * Built from DOMAIN by a string template and still constant; it ends in a slash.
     */
    const val BASE_URL = "https://$DOMAIN/v1/"

    // Links
    const val PAYMENT_SUCCESS_URL = "https://imageapp.example/success.html"
    const val PAYMENT_LINK = "https://imageapp.example/checkout.html"
    const val SUBSCRIBE_SUCCESS_URL = "https://imageapp.example/success.html"
    const val SUBSCRIBE_LINK = "https://imageapp.example/subscribe.html"

    const val CHECK_UPDATE_URL = "https://static.imageapp.example/latest.json"

    // Cache
    const val CACHE_DIR = "cache"
}
