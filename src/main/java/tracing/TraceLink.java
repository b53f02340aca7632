package tracing;

/**
 * Opaque link handle; carries no data in the default backend.
 */
public final class TraceLink {
  /**
   * The argument is discarded; no instance holds any state.
   */
  TraceLink(long subject) {}
}
