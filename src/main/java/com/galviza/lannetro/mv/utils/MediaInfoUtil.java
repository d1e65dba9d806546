/*
 * Reads video track metadata from a media file through Android's MediaExtractor. Every public
 * getter calls getVideoFormat. That method opens the file, takes the first track whose MIME type
 * starts with "video/", returns that track's MediaFormat and releases the extractor, so each
 * getter call parses the file again. Getters return 0 when the file has no video track. The
 * frame-rate based getters use 30 fps when the format has no "frame-rate" entry.
 */
package com.galviza.lannetro.mv.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaInfoUtil
{
    /**
     * Returns the bit rate stored in the track format, or 0 if there is no video track or the
     * format has no bit-rate key.
     */
    public static int getVideoBitrate(String videoPath) throws IOException
    {
        int bitrate = 0;
        MediaFormat format = getVideoFormat(videoPath);
        if (format != null && format.containsKey(MediaFormat.KEY_BIT_RATE))
        {
            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }
        return bitrate;
    }

    public static long getVideoDuration(String videoPath) throws IOException
    {
        long duration = 0;
        MediaFormat format = getVideoFormat(videoPath);
        if (format != null)
        {
            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds: 2,500,000
            // becomes 2500.
            duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        }
        return duration;
    }

    private static MediaFormat getVideoFormat(String videoPath) throws IOException
    {
        MediaExtractor extractor = new MediaExtractor();
        try
        {
            // Open or parse failures from setDataSource surface as IOException, and the finally
            // block still releases the extractor.
            extractor.setDataSource(videoPath);
            int trackCount = extractor.getTrackCount();
            int videoTrackIndex = -1;
            for (int i = 0; i < trackCount; i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // The break keeps the first video track when a file has several.
                if (mime.startsWith("video/"))
                {
                    videoTrackIndex = i;
                    break;
                }
            }
            if (videoTrackIndex >= 0)
            {
                return extractor.getTrackFormat(videoTrackIndex);
            } else
            {
                return null;
            }
        } finally
        {
            // Runs on both return paths and when an exception is thrown, so callers never handle
            // the extractor themselves.
            extractor.release();
        }
    }

    public static int getVideoFrameCount(String videoPath) throws IOException
    {
        int frameCount = 0;
        MediaFormat format = getVideoFormat(videoPath);
        if (format != null)
        {
            // Default used when the format has no frame-rate key; the empty catch swallows that
            // failed lookup.
            int frameRate = 30;
            try
            {
                frameRate = format.getInteger("frame-rate");
            } catch (Exception e)
            {

            }
            long duration = 0;
            try
            {
                // Microseconds, converted to fractional seconds below. A 2.9 s clip gives 87
                // frames at 30 fps.
                duration = format.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // frameRate * duration is computed as a long and then divided as a float. A missing
            // duration stays 0, which gives 0 frames.
            frameCount = Math.round(frameRate * duration / 1000000f);
        }
        return frameCount;
    }

    public static int getVideoFrameRate(String videoPath) throws IOException
    {
        int frameRate = 0;
        MediaFormat format = getVideoFormat(videoPath);
        if (format != null)
        {
            // Once a video track is found, the result is the format's own frame rate or 30, never
            // the initial 0.
            frameRate = 30;
            try
            {
                frameRate = format.getInteger("frame-rate");
            } catch (Exception e)
            {

            }
        }
        return frameRate;
    }

    public static int getVideoHeight(String videoPath) throws IOException
    {
        int height = 0;
        MediaFormat format = getVideoFormat(videoPath);
        if (format != null)
        {
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        return height;
    }

    public static int getVideoWidth(String videoPath) throws IOException
    {
        int width = 0;
        MediaFormat format = getVideoFormat(videoPath);
        if (format != null)
        {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
        }
        return width;
    }
}
