package app.report;

import analytics.EventDao;

import com.rollbar.api.payload.data.Level;
import com.rollbar.notifier.sender.BufferedSender;
import com.rollbar.notifier.sender.json.JsonSerializerImpl;

import filters.DataFilter;

import requests.RequestFilter;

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
  public DataFilter dataFilter;
  public RequestFilter requestFilter;
  public AppServices personProvider;
  public final JsonSerializerImpl serializer;
  public BufferedSender sender;
  public boolean captureUncaught;
  public final boolean captureLogs;
  public final EventDao reportLevels;

  /**
   * Constructor for ReportConfigBuilder.
   * @param accessToken the access token.
   */
  public ReportConfigBuilder(final String accessToken) {
    this.serializer = new JsonSerializerImpl();
    this.accessToken = accessToken;
    this.captureUncaught = true;
    this.captureLogs = true;
    final EventDao eventDao = new EventDao();
    eventDao.warning = Level.WARNING;
    eventDao.critical = Level.CRITICAL;
    eventDao.error = Level.ERROR;
    this.reportLevels =  eventDao;
  }
}
