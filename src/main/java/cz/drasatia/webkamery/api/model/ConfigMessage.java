/*
 * Pairs an API key with a locale string, both set by the constructor and left public and mutable
 * afterwards.
 */
package cz.drasatia.webkamery.api.model;

public class ConfigMessage {
  public String apiKey;
  public String locale;

  public ConfigMessage(String apiKey, String locale) {
    this.apiKey = apiKey;
    this.locale = locale;
  }
}
