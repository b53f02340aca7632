package tracing;

/**
 * Opaque tag handle; carries no data in the default backend.
 */
public final class TraceTag {
  /**
   * Both arguments are discarded; no instance holds any state.
   */
  TraceTag(String subject, long externalId) {}
}
