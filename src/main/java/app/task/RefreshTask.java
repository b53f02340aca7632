/*
 * Wraps a PageViewer so that each run of this task calls its fetch with 0.
 */
package app.task;

final class RefreshTask implements Runnable
{
	private final PageViewer host;

	RefreshTask(final PageViewer viewer)
	{
		host = viewer;
	}

	@Override public final void run()
	{
		host.fetch(0);
	}
}
