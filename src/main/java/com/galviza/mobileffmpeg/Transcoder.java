/*
 * Builds FFmpeg argument arrays for cropping, scaling, speed change, trimming, watermarking,
 * image-to-video and audio mixing, then runs them through FFmpeg. Most public methods hand their
 * array to executeAsync, which runs it on the AsyncTask thread pool through AsyncExecuteTask and
 * reports through an ExecuteCallback. doCrop and mixTransitionAudio go through executeSync instead
 * and block the calling thread. The static isTranscoding flag makes executeAsync and executeSync
 * refuse a second job while one is flagged; addSilenceAudio, createStickerMusic and fastStart call
 * FFmpeg.execute directly and neither check nor set it. Several methods format a template with
 * placeholder words, split it on spaces and then overwrite the path slots, so a path containing
 * spaces stays a single argument.
 */
package com.galviza.mobileffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.util.AsyncExecuteTask;
import com.galviza.mobileffmpeg.util.ExecuteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Transcoder {

	public static final String Version = "0.1.0";

	/**
	 * Set when a job starts and cleared when it finishes; it is volatile so the worker thread's
	 * clear is seen by callers on other threads.
	 */
	private static volatile boolean isTranscoding = false;

	private static final String TAG = "Transcoder";

	/**
	 * mode 0: 按宽度缩放并上下填充；其他: 直接缩放到指定尺寸
	 */
	public static void cropVideo(String videoFile, int outW, int outH, int mode, String outputFile, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
		// Placeholder words stand in for the paths while the template is split on spaces; the real
		// paths are written into their slots afterwards.
		String s;
		if (mode == 0) {
			// Scales to width outW, with height -2 keeping the aspect ratio at an even value, then
			// pads the height to outH with the picture centred vertically.
			s = String.format(Locale.ENGLISH, "-i %s -filter_complex scale=%d:-2[s];[s]pad=iw:%d:0:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -y %s", "videoFile", outW, outH, "outputFile");
		} else {
			// Any mode other than 0 forces the exact outW*outH size, which may distort the
			// picture.
			s = String.format(Locale.ENGLISH, "-i %s -s %d*%d -y %s", "videoFile", outW, outH, "outputFile");
		}
		String[] strings = s.split(" ");
		int last = strings.length - 1;
		// Slot 1 is the argument after "-i", and the last slot is the output path.
		strings[1] = videoFile;
		strings[last] = outputFile;
		executeAsync(statisticsCallback, executeCallback, strings);
	}

	@SuppressLint("DefaultLocale")
	public static void cropVideo(String videoFile,
	                             int outW,
	                             int outH,
	                             int mode,
	                             float speed,
	                             int startTime,
	                             int duration /*second*/,
	                             String outputFile,
	                             StatisticsCallback statisticsCallback,
	                             ExecuteCallback executeCallback) {
		// Odd sizes only log and return, so neither callback is ever invoked for that call.
		if (outW % 2 != 0 || outH % 2 != 0) {
			Log.e(TAG, "width and height should be divisible by 2, width : " + outW + " height: " + outH);
			return;
		}
		String s = null;
		String at = "";
		String st = null;
		// A speed of exactly 1.0 leaves st null, which picks the templates without speed filters.
		if (speed != 1.0f) {
			st = String.format(Locale.ENGLISH, "setpts=PTS/%f", speed);
			// Splits the audio tempo into a chain of factors, each between 0.5 and 2.0. For speed
			// 5: p=2.5 adds "atempo=2.0", the loop adds another 2.0 and leaves p=1.25, giving
			// "atempo=2.0,atempo=2.0,atempo=1.250000" (2×2×1.25 = 5).
			if (speed > 2.0f) {
				float p = speed / 2.0f;
				at += "atempo=2.0";
				while (p >= 2.0f) {
					at += ",atempo=2.0";
					p /= 2.0f;
				}
				at += String.format(Locale.ENGLISH, ",atempo=%f", p);
			} else if (speed < 0.5f) {
				float p = speed / 0.5f;
				at += "atempo=0.5";
				while (p <= 0.5f) {
					at += ",atempo=0.5";
					p /= 0.5f;
				}
				at += String.format(Locale.ENGLISH, ",atempo=%f", p);
			} else {
				at = String.format(Locale.ENGLISH, "atempo=%f", speed);
			}
		}

		// Mode 0 scales to fit inside outW×outH while keeping the aspect ratio, then pads with
		// centred borders; mode 1 forces the exact size. startTime and duration are whole seconds,
		// and "-g 5" sets a keyframe at least every 5 frames.
		if (mode == 0) {
			if (st == null) {
				s = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -g 5 -filter_complex scale=%d:%d:force_original_aspect_ratio=decrease[s];[s]pad=%d:%d:(ow-iw)/2:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -y %s", startTime, duration, "videoFile", outW, outH, outW, outH, "outputFile");
			} else {
				s = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -g 5 -filter_complex scale=%d:%d:force_original_aspect_ratio=decrease[s];[s]pad=%d:%d:(ow-iw)/2:(oh-ih)/2[p];[p]%s[sp];%s" + " -map [sp] -c:v libx264 -preset ultrafast -crf 21" + " -y %s", startTime, duration, "videoFile", outW, outH, outW, outH, st, at, "outputFile");
			}
		} else if (mode == 1) {
			if (st == null) {
				s = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -s %d*%d -g 5 -c:v libx264 -preset ultrafast -crf 21 -y %s", startTime, duration, "videoFile", outW, outH, "outputFile");
			} else {
				s = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -s %d*%d -g 5 -filter_complex [0:v]%s[sp];%s -map [sp] -c:v libx264 -preset ultrafast -crf 21" + " -y %s", startTime, duration, "videoFile", outW, outH, st, at, "outputFile");
			}
		}

		// Slot 5 follows "-ss n -t n -i", which every template here starts with.
		String[] strings = s.split(" ");
		int last = strings.length - 1;
		strings[5] = videoFile;
		strings[last] = outputFile;
		executeAsync(statisticsCallback, executeCallback, strings);
	}

	/**
	 * 分割
	 * @param videoFile
	 * @param startTime
	 * @param duration
	 * @param outputFile
	 * @param executeCallback
	 */
	public static void splitVideo(String videoFile, int startTime, int duration, String outputFile, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {

		// Seeks to startTime and keeps duration seconds, re-encoding the video with libx264.
		String s = String.format(Locale.ENGLISH, "-ss %d -t %d -i %s -c:v libx264 -preset ultrafast -crf 21 -y %s",
				startTime, duration, "videoFile", "outputFile");

		String[] a = s.split(" ");
		int last = a.length - 1;
		a[5] = videoFile;
		a[last] = outputFile;
		executeAsync(statisticsCallback, executeCallback, a);
	}

	public static void cropAudio(String audioFile, int startTime, int duration, String outputFile, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
		List<String> commands = new ArrayList<>();
		commands.add("-ss"); //开始时间 秒
		// Times arrive in milliseconds, so 1500 becomes "1.500000" seconds.
		commands.add(String.format(Locale.ENGLISH, "%f", startTime / 1000.0f));
		commands.add("-t"); //持续时长 秒
		commands.add(String.format(Locale.ENGLISH, "%f", duration / 1000.0f));
		commands.add("-i"); //输入文件
		commands.add(audioFile);
		commands.add("-y"); //输出文件
		commands.add(outputFile);

		String[] cmdA = commands.toArray(new String[0]);
		executeAsync(statisticsCallback, executeCallback, cmdA);
	}

	/**
	 * 添加水印与文字
	 *
	 * @param videoFile
	 * @param imageFile 水印
	 * @param startTime 开始时间
	 * @param logoW     logo 宽
	 * @param logoH     logo 高
	 * @param textSize  文字 font size
	 * @param xHidden   文字图片隐藏的 x 坐标
	 * @param yHidden   文字图片隐藏的 y 坐标
	 * @param xShown    文字图片显示的 x 坐标
	 * @param yShown    文字图片显示的 y 坐标
	 * @param text      文字
	 */
	public static void addLannetroLogo(String videoFile, String imageFile,
	                                int startTime, int logoW, int logoH, int textSize,
	                                int xHidden, int yHidden, int xShown, int yShown,
	                                String text, String outputFile, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {

		// Places the text 6 pixels right of the logo's left edge and 6 pixels below its bottom.
		// For example, xShown=10, yShown=20, logoH=40 puts the text at (16, 66).
		int textXShown = xShown + 6;
		int textYShown = yShown + logoH + 6;
		int textXHidden = xHidden + 6;
		int textYHidden = yHidden + logoH + 6;
		List<String> commands = new ArrayList<>();
		// The trailing space after "-filter_complex" yields no empty element because split drops
		// trailing empty strings, so the filter becomes slot 7.
		commands.addAll(Arrays.asList(String.format(Locale.ENGLISH, "-i %s -ignore_loop 0 -i %s -filter_complex ", "inputFile", "waterMarkImg").split(" ")));
		// Each position expression switches at startTime: before it the logo and text sit at the
		// hidden coordinates, from it at the shown ones. shortest=1 ends the overlay when the
		// shorter input ends.
		commands.add(String.format(Locale.ENGLISH,
				"[1:v]scale=%d:%d[s]" +
						"[0:v][s]overlay='if(gte(t,%d),%d,%d)':'if(gte(t,%d),%d,%d)':shortest=1[o];" + //logo frame per round
						"[o]drawtext=x='if(gte(t,%d),%d,%d)':y='if(gte(t,%d),%d,%d)':fontsize=%d:fontcolor=white:fontfile=/system/fonts/DroidSans.ttf" + //font frame for whole video
						":text=\\'%s\\'",
				logoW, logoH,
				startTime, xShown, xHidden,
				startTime, yShown, yHidden,
				startTime, textXShown, textXHidden,
				startTime, textYShown, textYHidden,
				textSize, text));

		commands.addAll(Arrays.asList(String.format(Locale.ENGLISH, "-c:v libx264 -crf 21 -preset ultrafast -y %s", "outputFile").split(" ")));

		String[] cmd = commands.toArray(new String[commands.size()]);
		// This version uses the escaped text and overwrites slot 7, so the filter built above is
		// only a placeholder.
		String filterStr = String.format(Locale.ENGLISH,
				"[1:v]scale=%d:%d[s];[0:v][s]overlay='if(gte(t,%d),%d,%d)':'if(gte(t,%d),%d,%d)':shortest=1[o];[o]drawtext=x='if(gte(t,%d),%d,%d)':y='if(gte(t,%d),%d,%d)':fontsize=%d:fontcolor=white:fontfile=/system/fonts/DroidSans.ttf" +
						":text=\\'%s\\'",
				logoW, logoH,
				startTime, xShown, xHidden,
				startTime, yShown, yHidden,
				startTime, textXShown, textXHidden,
				startTime, textYShown, textYHidden,
				textSize, escapeDrawText(text));
		// Slots follow "-i video -ignore_loop 0 -i image -filter_complex filter": 1 is the video,
		// 5 the image, 7 the filter.
		cmd[1] = videoFile;
		cmd[5] = imageFile;
		cmd[7] = filterStr;
		cmd[cmd.length - 1] = outputFile;

		executeAsync(statisticsCallback, executeCallback, cmd);
	}

	private static void executeAsync(StatisticsCallback statisticsCallback, ExecuteCallback executeCallback, String cmd) {
		if (isTranscoding) {
			executeCallback.apply(-1, "transcoding is running");
		}
		ExecuteCallback jobExecuteCallback = new ExecuteCallback() {
			@Override
			public void apply(int execId, String msg) {
				Config.enableStatisticsCallback(null);
				executeCallback.apply(execId, msg);
				isTranscoding = false;
			}
		};
		AsyncTask<String, Integer, Integer> task = new AsyncExecuteTask(jobExecuteCallback);
		String message = String.format("FFmpeg process started with arguments\n'%s'", cmd);
		Config.resetStatistics();
		Config.enableStatisticsCallback(statisticsCallback);
		isTranscoding = true;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd.split(" "));
	}

	/**
	 * Rejects the job through the callback with -1 when another flagged job is running.
	 */
	private static void executeAsync(StatisticsCallback statisticsCallback, ExecuteCallback executeCallback, String[] cmd) {
		if (isTranscoding) {
			executeCallback.apply(-1, "transcoding is running");
			return;
		}
		ExecuteCallback jobExecuteCallback = new ExecuteCallback() {
			@Override
			public void apply(int execId, String msg) {
				// The flag is cleared before the caller's callback runs, so that callback can
				// start the next job at once, as convertToVideo does.
				isTranscoding = false;
				Config.enableStatisticsCallback(null);
				executeCallback.apply(execId, msg);
			}
		};
		AsyncTask<String, Integer, Integer> task = new AsyncExecuteTask(jobExecuteCallback);
		// Statistics are reset before the caller's listener is registered, so it only sees this
		// job; the wrapper unregisters it when the job ends.
		Config.resetStatistics();
		Config.enableStatisticsCallback(statisticsCallback);
		isTranscoding = true;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd);
	}


	/**
	 * 图片转视频
	 *
	 * @param imageFile 图片路径
	 * @param duration  持续时长 毫秒
	 * @param frame     图片每秒转换的帧数
	 * @param output    转换视频的输出路径
	 */
	public static void convertToVideo(String imageFile, long duration, int frame, String output, Context context, StatisticsCallback statisticsCallback, ExecuteCallback callback) {
		// A fixed cache file in the app's files directory holds the resized image between the two
		// FFmpeg runs.
		final String cacheFile = new File(context.getFilesDir(), "out.bmp").getPath();
		List<String> commands = new ArrayList<>();
		commands.add("-i"); //输入文件
		commands.add(imageFile);
		commands.add("-filter_complex"); //裁剪图片
		// Scales the height down to at most 960, with -1 keeping the aspect ratio, then crops both
		// sides down to even values.
		commands.add("scale=-1:'min(960, ih)'[s];[s]crop=trunc(iw/2)*2:trunc(ih/2)*2"); //最大高度 960
		commands.add("-y");
		commands.add(cacheFile);
		String[] cmd =  commands.toArray(new String[commands.size()]);

		ExecuteCallback imageExecuteCallback = new ExecuteCallback() {
			@Override
			public void apply(int execId, String msg) {
				// Only a zero result from the first run starts the second; otherwise the caller
				// gets -1 and the cache file is left in place.
				if (execId == 0) {
					convertVideo(cacheFile, duration, frame, output, statisticsCallback, new ExecuteCallback() {
						@Override
						public void apply(int execId, final String msg) {
							// Deletes the cache file whether or not the video step succeeded,
							// before reporting to the caller.
							removeCacheFile(cacheFile);
							callback.apply(execId, msg);
						}
					});
				} else {
					callback.apply(-1, "convert image failed");
				}
			}
		};
		// The resize step reports no statistics; only the video step gets the caller's listener.
		executeAsync(null, imageExecuteCallback, cmd);
	}



	/**
	 * 图片转视频
	 *
	 * @param image    图片路径
	 * @param fps      图片每秒转换的帧数
	 * @param duration 持续时长 毫秒
	 * @param output   转换视频的输出路径
	 */
	public static void convertVideo(String image, long duration, int fps, String output, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
		List<String> commands = new ArrayList<>();
		commands.add("-f"); //输入音频
		commands.add("lavfi");
		commands.add("-i");
		// A silent anullsrc input gives the output an audio track, and -shortest ends it with the
		// looped image's -t duration.
		commands.add("anullsrc");
		commands.add("-loop"); //输入图片
		commands.add("1");
		commands.add("-r"); //每秒转换为视频的帧数
		commands.add(String.format(Locale.ENGLISH, "%d", fps));
		commands.add("-t"); //图片持续时长 秒
		// Milliseconds become seconds with three decimals: 2500 gives "2.500" and 1005 gives
		// "1.005".
		commands.add(String.format(Locale.ENGLISH, "%d.%03d", duration / 1000, duration % 1000));
		commands.add("-i"); //输入图片
		commands.add(image);
		commands.add("-c:v"); //选择视频编码器
		commands.add("libx264");
		commands.add("-preset"); //编码预设值，快速压缩
		commands.add("ultrafast");
		commands.add("-crf"); //视频质量
		commands.add("21");
		commands.add("-pix_fmt"); //颜色空间
		commands.add("yuv420p");
		commands.add("-c:a"); //选择音频编码器
		commands.add("aac");
		commands.add("-shortest");
		commands.add("-y"); //输出文件名
		commands.add(output);

		String[] cmd = commands.toArray(new String[0]);
		executeAsync(statisticsCallback, executeCallback, cmd);
	}

	/**
	 * 音视频混合，支持视频有声音，有背景音乐，无声音
	 *
	 * @param clips         视频列表
	 * @param video         输入视频
	 * @param bgMusic       背景音乐
	 * @param bgMusicMute   背景音乐声音大小  0 - 2 保持不静音
	 * @param clipMute      视频列表中的声音大小 0 - 2， 保持不静音
	 * @param bgMusicSeek   背景音乐 seek 偏移 毫秒
	 * @param silenceDir    视频列表中无声的视频模板
	 * @param output        输出文件路径
	 * @param executeCallback 执行回调
	 */
	public static void mergeAudioVideo(List<String> clips, String video, String bgMusic, float bgMusicMute, float clipMute, long bgMusicSeek, String silenceDir, String output, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
		List<String> commands = new ArrayList<>();
		commands.add("-i"); //输入视频
		commands.add(video);

		// The seek is placed before the music's "-i", so it applies only to that input.
		if (!TextUtils.isEmpty(bgMusic)) { //输入音乐
			commands.add("-ss");
			commands.add(String.format(Locale.ENGLISH, "%f", bgMusicSeek / 1000.0f));
			commands.add("-i");
			commands.add(bgMusic);
		}

		// Counts every clip, not just silent ones, so silence-N.mp4 is numbered by the clip's
		// position in the list.
		int silence = 0;
		for (String clip : clips) {
			//判断视频是否有声音
			MediaInformation info = null;
			try {
				// If probing throws, the caller gets result 1 and nothing runs; a null result
				// counts as a clip without audio.
				info = FFmpeg.getMediaInformation(clip);
			} catch (Exception e) {
				executeCallback.apply(1, "file not exist");
				return;
			}
			boolean hasAudio = false;
			if (info != null) {
				for (StreamInformation stream : info.getStreams()) {
					if ("audio".equals(stream.getType())) {
						hasAudio = true;
						break;
					}
				}
			}

			if (hasAudio) {
				commands.add("-i");
				commands.add(clip);
			} else {
				// A clip without audio is copied synchronously with a silent stereo track, so
				// every clip offers an audio stream to concat.
				String silenceFile = String.format(Locale.ENGLISH, "%s/silence-%d.mp4", silenceDir, silence);
				addSilenceAudio(clip, silenceFile);
				commands.add("-i");
				commands.add(silenceFile);
			}
			silence++;
		}

		commands.add("-filter_complex"); //混合视频列表中的音频
		String filterComplex = "";
		// Input 0 is the video and input 1 the music, so clips start at index 2; without music
		// they start at 1. With three clips and music this yields "[2:a][3:a][4:a]".
		if (!TextUtils.isEmpty(bgMusic)) { //混合背景音乐的声音
			for (int i = 0; i < clips.size(); i++) {
				filterComplex += String.format(Locale.ENGLISH, "[%d:a]", 2 + i); // 0: 输入视频  1: 输入声音 2: 视频列表  3-2: 视频列表元素个数
			}
			// Concatenates the clip audio, applies clipMute, mixes it with the music at
			// bgMusicMute, then pads with silence so -shortest trims the result to the video's
			// length.
			filterComplex += String.format(Locale.ENGLISH, "concat=n=%d:v=0:a=1[acon];" + "[acon]volume=%f[a1];" + "[1:a]volume=%f[a2];" + "[a1][a2]amix[a3];" + "[a3]apad[aout]", clips.size(), clipMute, bgMusicMute);
		} else {
			for (int i = 0; i < clips.size(); i++) {
				filterComplex += String.format(Locale.ENGLISH, "[%d:a]", 1 + i);
			}
			filterComplex += String.format(Locale.ENGLISH, "concat=n=%d:v=0:a=1[acon];" + "[acon]volume=%f[av];" + // a volume
					"[av]apad[aout]", clips.size(), clipMute);
		}
		commands.add(filterComplex);


		commands.add("-c:v");
		commands.add("copy");

		commands.add("-shortest");
		commands.add("-map");
		commands.add("0:v");

		commands.add("-map");
		commands.add("[aout]");
		commands.add("-y"); //输出文件名
		commands.add(output);


		String[] cmd = commands.toArray(new String[0]);
		executeAsync(statisticsCallback, executeCallback, cmd);
	}

	public static void addBGMusic(String video, String music, float videoMute, long bgMusicSeek, float bgMusicMute, boolean repeat, String output, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
		String cmd = null;
		// With repeat, aloop replays the music without end, and -shortest stops the output at the
		// shorter input.
		if (repeat) {
			cmd = String.format(Locale.ENGLISH, "-i %s -ss %d.%03d -i %s -shortest -filter_complex [1:a]aloop=loop=-1:size=2e+09,volume=%f[out];" + "[0:a]volume=%f[va];[out][va]amix[am];[am]apad -vcodec copy -y %s", "videoFile", bgMusicSeek / 1000, bgMusicSeek % 1000, "musicFile", bgMusicMute, videoMute, "outputFile");
		} else {
			cmd = String.format(Locale.ENGLISH, "-i %s -ss %d.%03d -i %s -c:v copy -filter_complex " + "[1]aformat=fltp:44100:stereo,volume=%f[a1];" + "[a1]apad[aout] -shortest -map 0:v -map [aout] -ac 2 -y %s", "videoFile", bgMusicSeek / 1000, bgMusicSeek % 1000, "musicFile", bgMusicMute, "outputFile");
		}

		// Slot 1 is the video and slot 5 the music, following "-i video -ss t -i music". A seek of
		// 61250 ms is written as "61.250".
		String[] a = cmd.split(" ");
		int last = a.length - 1;
		a[1] = video;
		a[5] = music;
		a[last] = output;
		executeAsync(statisticsCallback, executeCallback, a);

	}

	/**
	 * Runs synchronously on the calling thread and returns FFmpeg's result code, without checking
	 * or setting isTranscoding.
	 */
	public static int addSilenceAudio(String video, String output) {
		List<String> cmd = new ArrayList<>();
		cmd.add("-f"); //输入音频
		cmd.add("lavfi");
		cmd.add("-i");
		cmd.add("anullsrc=channel_layout=stereo:sample_rate=44100");
		cmd.add("-i"); //输入视频
		cmd.add(video);
		cmd.add("-c:v");
		cmd.add("copy");
		cmd.add("-c:a");
		cmd.add("aac");
		cmd.add("-shortest");
		cmd.add("-y");
		cmd.add(output);
		Config.resetStatistics();
		Config.enableStatisticsCallback(null);
		return FFmpeg.execute(cmd.toArray(new String[0]));
	}

	public static int createStickerMusic(LannetroTranscoder.StickerMusic sticker, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
		List<String> command = new ArrayList<>();
		// Offsets are in milliseconds, so 2500 becomes 2.5 seconds.
		float start = sticker.getStartOffset() / 1000.0f;
		float repeat = sticker.getRepeatOffset() / 1000.0f;
		if (!sticker.isNeedLoop()) {
			command.add("-ss");
			command.add(String.format(Locale.ENGLISH, "%f", start));
			command.add("-i");
			command.add(sticker.getMusicPath());
			command.add("-i");
			command.add(sticker.getVideoPath());

			//音频变速
			if (sticker.getSpeed() != 1.0f) {
				command.add("-filter_complex");
				command.add(String.format(Locale.ENGLISH, "%s", ""));
			}

			command.add("-map");
			command.add("0:a");
			command.add("-c:v");
			command.add("copy");
			command.add("-c:a");
			command.add("aac");
			command.add("-map");
			command.add("1:v");
		} else {
			// Plays the music once from the start offset, then loops it from the repeat offset
			// without end. The whole stream is cut by -shortest against the video and by -t.
			String filterComplex = String.format(Locale.ENGLISH, "[0]atrim=start=%f[a1];" + "[a1]asetpts=PTS-STARTPTS[a1pts];" + "[0]atrim=start=%f[a2];" + "[a2]asetpts=PTS-STARTPTS[a2pts];" + "[a2pts]aloop=loop=-1:size=2e+09[a2l];" + "[a1pts][a2l]concat=n=2:v=0:a=1[a]", start, repeat);
			command.add("-i");
			command.add(sticker.getMusicPath());
			command.add("-i");
			command.add(sticker.getVideoPath());
			command.add("-filter_complex");
			command.add(String.format(Locale.ENGLISH, "%s", filterComplex));
			command.add("-shortest");
			command.add("-map");
			command.add("[a]");
			command.add("-map");
			command.add("1:v");
			command.add("-c:v");
			command.add("copy");
			command.add("-c:a");
			command.add("aac");
			command.add("-t");
			// The total duration is divided by 1000 twice, so 5,000,000 becomes 5.000000 seconds.
			command.add(String.format(Locale.ENGLISH, "%f", sticker.getTotalDuration() / 1000.0f / 1000.0f));
		}

		command.add("-y");
		command.add(sticker.getOutputFile());
		return FFmpeg.execute(command.toArray(new String[0]));
	}

	/**
	 * Escapes in two layers. Backslashes are doubled and each quote becomes '\'' for the quoted
	 * drawtext value; then every character in \'[],; gets a backslash for the filter graph. "a'b"
	 * becomes a\'\\\'\'b.
	 */
	private static String escapeDrawText(String text) {
		String t = text.replace("\\", "\\\\").replace("'", "'\\''");
		StringBuilder sb = new StringBuilder();
		for (char c : t.toCharArray()) {
			if ("\\'[],;".indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static void removeCacheFile(String fn) {
		File file = new File(fn);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Forwards to FFmpeg only while a flagged job runs; jobs started through FFmpeg.execute
	 * directly do not set the flag.
	 */
	public static void cancel() {
		if (isTranscoding)
			FFmpeg.cancel();
	}

	/**
	 * Copies all streams unchanged and rewrites the container with +faststart; it runs
	 * synchronously and bypasses isTranscoding.
	 */
	public static int fastStart(String videoFile, String output) {
		List<String> cmd = new ArrayList<>();
		cmd.add("-i");
		cmd.add(String.format(Locale.ENGLISH, "%s", videoFile));
		cmd.add("-movflags");
		cmd.add("+faststart");
		cmd.add("-codec");
		cmd.add("copy");
		cmd.add("-y");
		cmd.add(String.format(Locale.ENGLISH, "%s", output));
		return FFmpeg.execute(cmd.toArray(new String[0]));
	}

	/**
	 * Same filters as cropVideo, but start and duration are in milliseconds, mode 0 scales to the
	 * exact size before padding, and it blocks and returns the FFmpeg result code.
	 */
	public static int doCrop(String videoFile, int outW, int outH, int mode, float speed, int start, int duration, boolean hasAudio, String output) {
		if (outW % 2 != 0 || outH % 2 != 0) {
			Log.e(TAG, "width and height should be divisible by 2, width : " + outW + " height: " + outH);
			return -1;
		}
		String s = null;
		String at = "";
		String st = null;
		if (speed != 1.0f) {
			st = String.format(Locale.ENGLISH, "setpts=PTS/%f", speed);
			if (speed > 2.0f) {
				float p = speed / 2.0f;
				at += "atempo=2.0";
				while (p >= 2.0f) {
					at += ",atempo=2.0";
					p /= 2.0f;
				}
				at += String.format(Locale.ENGLISH, ",atempo=%f", p);
			} else if (speed < 0.5f) {
				float p = speed / 0.5f;
				at += "atempo=0.5";
				while (p <= 0.5f) {
					at += ",atempo=0.5";
					p /= 0.5f;
				}
				at += String.format(Locale.ENGLISH, ",atempo=%f", p);
			} else {
				at = String.format(Locale.ENGLISH, "atempo=%f", speed);
			}
		}
		//mode: 0 - scale and pad, 1 - scale to the exact size
		if (mode == 0) {
			if (st == null) {
				s = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -g 5 -filter_complex scale=%d:%d[s];[s]pad=%d:%d:0:(oh-ih)/2 -c:v libx264 -preset ultrafast -crf 21 -y %s", start / 1000.0f, duration / 1000.0f, "videoFile", outW, outH, outW, outH, "outputFile");
			} else {
				// Only with hasAudio is the tempo chain labelled [sa] and mapped; otherwise the
				// speed-changed output has video only.
				if (hasAudio) {
					s = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -g 5 -filter_complex scale=%d:%d[s];[s]pad=%d:%d:0:(oh-ih)/2[p];[p]%s[sp];%s" + "[sa] -map [sp] -map [sa] -c:v libx264 -preset ultrafast -crf 21" + " -y %s", start / 1000.0f, duration / 1000.0f, "videoFile", outW, outH, outW, outH, st, at, "outputFile");
				} else {
					s = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -g 5 -filter_complex scale=%d:%d[s];[s]pad=%d:%d:0:(oh-ih)/2[p];[p]%s[sp]" + " -map [sp] -c:v libx264 -preset ultrafast -crf 21" + " -y %s", start / 1000.0f, duration / 1000.0f, "videoFile", outW, outH, outW, outH, st, "outputFile");
				}
			}
		} else if (mode == 1) {
			if (st == null) {
				s = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -s %d*%d -g 5 -c:v libx264 -preset ultrafast -crf 21 -y %s", start / 1000.0f, duration / 1000.0f, "videoFile", outW, outH, "outputFile");
			} else {
				if (hasAudio) {
					s = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -s %d*%d -g 5 -filter_complex [0:v]%s[sp];%s[sa] -map [sp] -map [sa] -c:v libx264 -preset ultrafast -crf 21" + " -y %s", start / 1000.0f, duration / 1000.0f, "videoFile", outW, outH, st, at, "outputFile");
				} else {
					s = String.format(Locale.ENGLISH, "-ss %f -t %f -i %s -s %d*%d -g 5 -filter_complex [0:v]%s[sp] -map [sp] -c:v libx264 -preset ultrafast -crf 21" + " -y %s", start / 1000.0f, duration / 1000.0f, "videoFile", outW, outH, st, "outputFile");
				}
			}
		}

		// A mode other than 0 or 1 leaves s null, so split fails here.
		String[] strings = s.split(" ");
		int last = strings.length - 1;
		strings[5] = videoFile;
		strings[last] = output;
		return executeSync(strings);
	}

	/**
	 * Halves each input's audio and mixes the two, keeping the first input's video without
	 * re-encoding.
	 */
	public static int mixTransitionAudio(String video1, String video2, String output) {
		List<String> cmd = new ArrayList<>();
		cmd.add("-i");
		cmd.add(video1);
		cmd.add("-i");
		cmd.add(video2);
		cmd.add("-filter_complex");
		cmd.add("[0:a]volume=0.5[a0];[1:a]volume=0.5[a1];[a0][a1]amix=inputs=2[a]");
		cmd.add("-map");
		cmd.add("0:v");
		cmd.add("-map");
		cmd.add("[a]");
		cmd.add("-c:v");
		cmd.add("copy");
		cmd.add("-c:a");
		cmd.add("aac");
		cmd.add("-y");
		cmd.add(output);

		return executeSync(cmd.toArray(new String[0]));
	}

	/**
	 * Returns -1 without running anything while another flagged job is active; otherwise it blocks
	 * until FFmpeg returns.
	 */
	private static int executeSync(String[] args) {
		if (isTranscoding) {
			return -1;
		}
		isTranscoding = true;
		Config.resetStatistics();
		Config.enableStatisticsCallback(null);
		int rc = FFmpeg.execute(args);
		isTranscoding = false;
		return rc;
	}

}
