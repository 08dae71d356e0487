package com.valtarex.mtp.core.i18n;

/**
 *
 * This interface is used to retrieve locale string from locale files.
 *
 */

public interface TafI18n {
    /**
     * This method retrieves locale strings based on the key passed in from the request.
     *
     * @param key
     *            key string used for getting the locale text from the locale files
     * @return String of locale text
     */
    public String getString(String key);

    /**
     * This method retrieves and formats locale strings based on the key passed in from the request and the parameters used for formatting message.
     *
     * @param key
     *            key string used for getting the locale text from the locale files
     * @param parameters
     *            array of objects used for formatting message
     * @return formatted String of locale text
     */
    public String getString(String key, Object[] parameters);

    /**
     * This method retrieves and formats locale strings based on the key passed in from the request and the parameters used for formatting message.
     *
     * @param key
     *            key string used for getting the locale text from the locale files
     * @param parameters
     *            array of objects used for formatting message
     * @param defaultMessageJson
     *            default message should the key not be found.
     * @return formatted String of locale text
     */
    public String getString(String key, Object[] parameters, String defaultMessageJson);
}
