// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native engine is not rebuilt: each command is handed to the machine's `ffmpeg` program (Debian's
// package) and answers its real return code; media is probed with `ffprobe`.
// While a command runs, ffmpeg's progress lines (time=, bitrate=) reach Config's statistics callback, and its
// whole output is kept as the last command output. cancel() stops the running command (return code 255).
package com.galviza.mobileffmpeg;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_FAILURE = 1;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern BITRATE = Pattern.compile("bitrate=\\s*([\\d.]+)kbits/s");
    private static volatile Process running;
    private static volatile boolean cancelled;

    private FFmpeg() {
    }

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            running = process;
            cancelled = false;
            readOutput(process.getInputStream(), output);
            int rc = process.waitFor();
            Config.setLastCommandOutput(output.toString());
            return cancelled ? RETURN_CODE_CANCEL : rc;
        } catch (IOException e) {
            Config.setLastCommandOutput(output.append(e).toString());
            return RETURN_CODE_FAILURE;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            running.destroy();
            Config.setLastCommandOutput(output.toString());
            return RETURN_CODE_CANCEL;
        } finally {
            running = null;
        }
    }

    public static int execute(String command) {
        // Splits at every single space, quotes included, unlike mobile-ffmpeg, whose parser keeps
        // a quoted argument that contains spaces whole.
        return execute(command.split(" "));
    }

    public static void cancel() {
        Process process = running;
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }

    public static MediaInformation getMediaInformation(String path) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type", "-of", "default=noprint_wrappers=1", path)
                    .redirectErrorStream(true).start();
            process.getOutputStream().close();
            readAll(process.getInputStream(), output);
            if (process.waitFor() != 0) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        // Only the duration and each stream's codec type are filled in, whereas the library's
        // probe also reports format, bitrate, sizes and further stream fields.
        MediaInformation information = new MediaInformation();
        for (String line : output.toString().split("\n")) {
            if (line.startsWith("codec_type=")) {
                StreamInformation stream = new StreamInformation();
                stream.setType(line.substring("codec_type=".length()).trim());
                information.addStream(stream);
            } else if (line.startsWith("duration=")) {
                try {
                    information.setDuration(Math.round(Double.parseDouble(line.substring("duration=".length())) * 1000));
                } catch (NumberFormatException e) {
                    information.setDuration(null);
                }
            }
        }
        return information;
    }

    public static MediaInformation getMediaInformation(String path, long timeout) {
        // The timeout is ignored and the probe runs until ffprobe exits, unlike mobile-ffmpeg,
        // whose timed variant gives up once the timeout passes.
        return getMediaInformation(path);
    }

    // ffmpeg ends its progress lines with '\r'; each one carries the output time and bitrate so far.
    private static void readOutput(InputStream in, StringBuilder output) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            output.append((char) c);
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            Matcher time = TIME.matcher(line);
            if (time.find()) {
                // Only time and bitrate are set, where the library's statistics record also
                // carries frame number, fps, size and speed.
                Statistics statistics = new Statistics();
                statistics.setTime((int) Math.round((Integer.parseInt(time.group(1)) * 3600
                        + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3))) * 1000));
                Matcher bitrate = BITRATE.matcher(line);
                if (bitrate.find()) {
                    statistics.setBitrate(Double.parseDouble(bitrate.group(1)));
                }
                Config.receiveStatistics(statistics);
            }
            line.setLength(0);
        }
    }

    private static void readAll(InputStream in, StringBuilder output) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        output.append(bytes.toString(StandardCharsets.UTF_8));
    }
}
