package tracing;

/**
 * Default no-op backend; {@link Tracer} forwards all calls to it unless a replacement is loaded
 * reflectively.
 */
public class TraceBackend {
  /**
   * Shared sentinel instance; the constructor accepts only this exact object, so a backend has to
   * obtain it from this class.
   */
  static final TraceTag emptyTag = new TraceTag("", Long.MIN_VALUE);
  static final TraceLink rootLink = new TraceLink(Long.MIN_VALUE);

  /**
   * Creates an instance using emptyTag.  Throws unless {@code emptyTag} is the instance from this
   * class.
   *
   * <p>Note: this can be called reflectively.
   */
  protected TraceBackend(TraceTag emptyTag) {
    // Identity check, so an equal-looking tag created elsewhere is rejected.
    if (emptyTag != TraceBackend.emptyTag) {
      throw new AssertionError("nope");
    }
  }

  protected TraceTag createTag(String category, long time) {
    // Every call returns the same shared tag, whatever the arguments.
    return emptyTag;
  }

  protected void recordTag(String category, TraceTag arg) {}

  protected void setRootLink(TraceLink link) {}

  protected TraceLink getRootLink() {
    return rootLink;
  }

  protected void logEvent(String subject) {}

  protected void startTask(String subject, TraceTag arg) {}

  protected void endTask(String subject) {}

  protected void finishTag(String category, TraceTag arg) {}
}
