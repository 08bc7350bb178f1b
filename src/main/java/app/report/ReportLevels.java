/*
 * A plain holder of three mutable report levels, each null until set.
 */
package app.report;

import com.rollbar.api.payload.data.Level;

/** The Rollbar levels a report is sent at, for warnings, critical errors and errors. */
public final class ReportLevels {
  public Level warning;
  public Level critical;
  public Level error;
}
