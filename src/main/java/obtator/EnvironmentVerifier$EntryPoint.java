package obtator;

/**
 * The entry point EnvironmentVerifier.verify is called from.
 */
public enum EnvironmentVerifier$EntryPoint {
  TWS_UPDATABLE
}
