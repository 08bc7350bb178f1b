/*
 * Immutable snapshot of error-reporting settings, built from the Rollbar notifier's filter,
 * provider and sender types. The constructor copies each setting once from a ReportConfigBuilder,
 * so reassigning a builder field later does not change an existing config.
 */
package app.report;

import com.rollbar.notifier.sender.BufferedSender;

import com.rollbar.notifier.filter.Filter;

import java.util.Collections;
import java.util.List;

import com.rollbar.api.payload.data.Request;
import com.rollbar.notifier.provider.Provider;

import services.AppServices;

/** Internal class to hold ReportConfig configuration. */
public final class ReportConfig {
  public final String accessToken;
  public final String environment;
  public final String codeVersion;
  public final String appName;
  public final String serverHost;
  public final Filter dataFilter;
  public final Provider<Request> requestFilter;
  public final AppServices personProvider;
  public final BufferedSender sender;
  public final List plugins;
  public final boolean captureUncaught;
  public final boolean captureLogs;
  /**
   * This is the same ReportLevels object the builder holds, so changes to its level fields show in
   * both.
   */
  public final ReportLevels reportLevels;

  /**
   * Constructor for ReportConfig.
   * @param builder the builder object.
   */
  public ReportConfig(final ReportConfigBuilder builder) {
    accessToken = builder.accessToken;
    environment = builder.environment;
    codeVersion = builder.codeVersion;
    appName = builder.appName;
    serverHost = builder.serverHost;
    dataFilter = builder.dataFilter;
    requestFilter = builder.requestFilter;
    personProvider = builder.personProvider;
    sender = builder.sender;
    // Always an empty immutable list, whatever the builder holds, so adding a plugin to it throws
    // UnsupportedOperationException.
    plugins = Collections.emptyList();
    captureUncaught = builder.captureUncaught;
    captureLogs = builder.captureLogs;
    reportLevels = builder.reportLevels;
  }
}
