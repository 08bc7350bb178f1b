/*
 * Mutable holder of reporting settings that the ReportConfig constructor reads. Only the access
 * token is fixed at construction, alongside defaults: a new JSON serializer, capture of uncaught
 * errors and logs switched on, and warning, critical and error mapped to the Rollbar levels of the
 * same names. All other reference fields stay null until they are assigned directly.
 */
package app.report;

import com.rollbar.api.payload.data.Level;
import com.rollbar.notifier.sender.BufferedSender;
import com.rollbar.notifier.sender.json.JsonSerializerImpl;

import com.rollbar.notifier.filter.Filter;

import com.rollbar.api.payload.data.Request;
import com.rollbar.notifier.provider.Provider;

import services.AppServices;

/**
 * Class to build a {@link ReportConfig}.
 */
public final class ReportConfigBuilder {
  public final String accessToken;
  public String environment;
  public String codeVersion;
  public String appName;
  public String host;
  public String serverHost;
  public Filter dataFilter;
  public Provider<Request> requestFilter;
  public AppServices personProvider;
  public final JsonSerializerImpl serializer;
  public BufferedSender sender;
  public boolean captureUncaught;
  /**
   * Because this field is final and set to true, every config built from this builder captures
   * logs.
   */
  public final boolean captureLogs;
  public final ReportLevels reportLevels;

  /**
   * Constructor for ReportConfigBuilder.
   * @param accessToken the access token.
   */
  public ReportConfigBuilder(final String accessToken) {
    this.serializer = new JsonSerializerImpl();
    // The token is stored as given, and a null value is not rejected here.
    this.accessToken = accessToken;
    this.captureUncaught = true;
    this.captureLogs = true;
    final ReportLevels levels = new ReportLevels();
    levels.warning = Level.WARNING;
    levels.critical = Level.CRITICAL;
    levels.error = Level.ERROR;
    this.reportLevels =  levels;
  }
}
