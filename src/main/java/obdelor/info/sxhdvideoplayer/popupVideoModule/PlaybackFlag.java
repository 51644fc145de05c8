/*
 * Holds one process-wide boolean, initially false, shared through a single eagerly created
 * instance that callers reach with getInstance.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

public class PlaybackFlag
{
	private boolean enabled;

	private static PlaybackFlag INSTANCE = new PlaybackFlag();

	private PlaybackFlag()
	{
		this.enabled = false;
	}

	public static PlaybackFlag getInstance()
	{
		return INSTANCE;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

}
