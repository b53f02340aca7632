package tracing;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry point for collecting performance data. Calls are forwarded to a backend loaded
 * reflectively when available, otherwise to the no-op {@link TraceBackend}.
 */
public final class Tracer {
  private Tracer() {}

  private static final TraceBackend impl;

  static {
    // Any failure below leaves backend null, so impl always gets the no-op backend and class
    // loading never fails.
    TraceBackend backend = null;
    Throwable error = null;
    Level errorLevel = Level.WARNING;
    Class<?> clazz = null;
    try {
      clazz = Class.forName("io.perfmark.impl.SecretPerfMarkImpl$PerfMarkImpl");
    } catch (ClassNotFoundException e) {
      // a missing backend is expected, so it is only logged at a low level
      errorLevel = Level.FINE;
      error = e;
    } catch (Throwable t) {
      error = t;
    }
    if (clazz != null) {
      try {
        // asSubclass throws if the loaded class does not extend TraceBackend; that error is caught
        // and the no-op backend is used instead.
        backend =
            clazz
                .asSubclass(TraceBackend.class)
                .getConstructor(TraceTag.class)
                .newInstance(TraceBackend.emptyTag);
      } catch (Throwable t) {
        error = t;
      }
    }
    if (backend != null) {
      impl = backend;
    } else {
      impl = new TraceBackend(TraceBackend.emptyTag);
    }
    if (error != null) {
      Logger.getLogger(Tracer.class.getName())
          .log(errorLevel, "Error during PerfMark.<clinit>", error);
    }
  }

  public static void recordTag(String label, TraceTag arg) {
    impl.recordTag(label, arg);
  }

  /**
   * Creates a tag without an explicit time.
   */
  public static TraceTag createTag(String target) {
    // Long.MIN_VALUE is passed as the time to mean that no time was given, the same value the
    // default backend uses.
    return impl.createTag(target, Long.MIN_VALUE);
  }

  public static TraceTag createTagAt(String target, long nanoTime) {
    return impl.createTag(target, nanoTime);
  }

  public static void setRootLink(TraceLink rootLink) {
    impl.setRootLink(rootLink);
  }

  public static TraceLink getRootLink() {
    return impl.getRootLink();
  }

  /**
   * Submit a one-off log event.
   */
  public static void logEvent(String subject) {
    impl.logEvent(subject);
  }

  /**
   * Marks the beginning of a task.
   */
  public static void startTask(String subject, TraceTag subjectTag) {
    impl.startTask(subject, subjectTag);
  }

  /**
   * Marks the end of a previous {@link #startTask(String, TraceTag)}.
   */
  public static void endTask(String subject) {
    impl.endTask(subject);
  }

  public static void finishTag(String subject, TraceTag arg) {
    impl.finishTag(subject, arg);
  }
}
