package obtator.feature.telemetry;

/**
 * The kind of log-in a telemetry record describes.
 */
public enum LoginTelemetryRecord$Type {
  LOGIN,
  SSO
}
