/*
 * Shows SubRip subtitles in a text view in step with a MediaPlayer. setSubtitles reads and parses
 * a file into cues keyed by start time, and setPlayer supplies the player. Once the view is
 * attached to a window it posts itself every 300 ms, and each run sets the text of the cue
 * covering the player's current position. Nothing is shown until both player and cues are set, and
 * detaching stops the polling.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

public class SubtitleView extends TextView implements Runnable
{
	private TreeMap<Long, Cue> cues;

	private Exception lastError;

	private MediaPlayer player;

	public SubtitleView(Context context)
	{
		super(context);
	}

	public SubtitleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SubtitleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Walks cues in ascending start order and stops at the first cue starting after position, so
	 * the last earlier cue still running wins. Example: with cues 1000–3000 and 2000–2500,
	 * position 2200 gives the second cue, 2600 gives the first, and 500 gives the empty string.
	 */
	private String findText(long position)
	{
		String text = "";

		for (Map.Entry<Long, Cue> entry : this.cues.entrySet())
		{
			if (position < entry.getKey())
			{
				break;
			}
			if (position < entry.getValue().endTime)
			{
				text = entry.getValue().text;
			}
		}

		return text;
	}

	public static TreeMap<Long, Cue> parseSrt(InputStream is)
	{
		LineNumberReader r = null;
		try
		{
			r = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		TreeMap<Long, Cue> cues = new TreeMap<Long, Cue>();

		try
		{
			// Each cue: index line, timing line, then text lines up to a blank line
			while (r.readLine() != null)
			{
				// The line consumed by the loop condition is the cue index and is dropped, so this
				// read is the timing line.
				String timeString = r.readLine();
				String lineString = "";
				String s;
				// Each text line keeps a trailing newline, so a two-line cue ends up as "a\nb\n".
				while ((s = r.readLine()) != null && !s.trim().equals(""))
					lineString = lineString + s + "\n";

				// A block without a valid timing line (such as blank lines at the end of the file)
				// is skipped, and the cues around it are kept.
				try
				{
					long startTime = parseTimestamp(timeString.split("-->")[0]);
					Cue cue = new Cue(parseTimestamp(timeString.split("-->")[0]), parseTimestamp(timeString.split("-->")[1]),
							lineString);
					cues.put(startTime, cue);
					cue = new Cue(parseTimestamp(timeString.split("-->")[0]), parseTimestamp(timeString.split("-->")[1]), lineString);
					cues.put(startTime, cue);
				}
				catch (RuntimeException e)
				{
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return cues;
	}

	/**
	 * Returns the parsed cues, or null if opening or parsing fails; only a failure to open the
	 * file is stored in lastError.
	 */
	private TreeMap<Long, Cue> loadCues(String file)
	{
		try
		{
			FileInputStream fis = new FileInputStream(file);
			try
			{
				TreeMap<Long, Cue> result = parseSrt(fis);
				try
				{
					fis.close();
					return result;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return result;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					fis.close();
					return null;
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					return null;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				return null;
			}
		}
		catch (Exception e)
		{
			lastError = e;
			lastError.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses HH:MM:SS,mmm into milliseconds; for example 01:02:03,400 gives 3600000 + 120000 +
	 * 3000 + 400 = 3723400.
	 */
	private static long parseTimestamp(String string)
	{
		return (Long.parseLong(string.split(":")[0].trim()) * 60 * 60 * 1000) + (Long.parseLong(string.split(":")[1].trim()) * 60 * 1000)
				+ (Long.parseLong(string.split(":")[2].split(",")[0].trim()) * 1000)
				+ (Long.parseLong(string.split(":")[2].split(",")[1].trim()));
	}

	/**
	 * Any type string other than /x-subrip throws before the file is read. A failed load leaves
	 * cues null, which run treats as no subtitles.
	 */
	public void setSubtitles(String url, String subRip)
	{
		if (!subRip.equals("/x-subrip"))
			throw new UnsupportedOperationException("Parser only built for SRT subs");
		this.cues = loadCues(url);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		postDelayed(this, 300);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}

	@Override
	public void run()
	{
		try
		{
			if (this.player != null && this.cues != null)
			{
				setText(findText(player.getCurrentPosition()));
			}
		}
		catch (Exception ignore)
		{
		}
		postDelayed(this, 300);
	}

	public static class Cue
	{
		long startTime;
		long endTime;
		String text;

		public Cue(long startTime, long endTime, String text)
		{
			this.startTime = startTime;
			this.endTime = endTime;
			this.text = text;
		}
	}

	public void setPlayer(MediaPlayer player)
	{
		this.player = player;
	}
}
