/*
 * Assembles an ffmpeg argument list from optional settings. The Builder stores each value in a
 * private FFmpegOptions. build() then asks each buildX helper for its tokens and appends the
 * non-null ones, in a fixed order, to the shared commands list. Unset numeric fields stay at -1
 * and unset strings at null, and the helpers read these as "omit this flag". Input files and the
 * output path are required, and without either build() returns null. Space-separated settings are
 * split into separate arguments, while each input, the filter graph and the output stay single
 * arguments.
 */
package com.galviza.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FFmpegOptions {
    /**
     * Start offset in milliseconds; -1 means unset, and any negative value omits -ss.
     */
    private long startTime = -1;
    /**
     * Length in milliseconds; zero or any negative value omits -t.
     */
    private long duration = -1;
    private String prefix;
    private String[] inputs;
    /**
     * Each entry becomes the value of its own -map flag.
     */
    private String[] mapChannel;
    /**
     * Width and height are emitted only together, and only when both are positive.
     */
    private int width = -1;
    private int height = -1;
    private String complexFilter;
    private String codecName;   // 通常是 libx264 libx265
    private String profile; // baseline main high ...
    private String preset;  //ultrafast superfast veryfast faster fast medium slow slower veryslow placebo
    private int crf = -1;   //0: Lossless, 23: Default, 51: Worst
    private int gop = -1;
    private String codecOptions;
    private String others;
    private String output;

    /**
     * Argument list filled by build() and handed out as is; every add call appends to it, so it
     * keeps growing across calls.
     */
    private List<String> commands = new ArrayList<String>();

    private FFmpegOptions() {}

    /**
     * Null is skipped, so the optional helpers' results need no extra check here.
     */
    private void add(String arg) {
        if (arg != null) {
            this.commands.add(arg);
        }
    }

    /**
     * Expects a non-null array; build() calls this only after checking the helper's result for
     * null.
     */
    private void add(String[] args) {
        for (String arg : args) {
            if (arg != null) {
                this.commands.add(arg);
            }
        }
    }

    private String[] buildSS() {
        if (startTime < 0) {
            return null;
        }
        // Splits whole seconds from the millisecond remainder: 61500 gives "-ss 61.500", then the
        // tokens "-ss" and "61.500". Locale.ENGLISH keeps the digits ASCII.
        return String.format(Locale.ENGLISH, "-ss %d.%03d", startTime / 1000, startTime % 1000).split(" ");
    }

    private String[] buildPrefix() {
        if (prefix == null) {
            return null;
        }
        // Splits on single spaces; two spaces in a row produce an empty token, which add keeps
        // because it drops only null.
        return prefix.split(" ");
    }

    private String[] buildInputs() {
        // An empty array counts as missing, which makes build() return null.
        if (inputs == null || inputs.length == 0) {
            return null;
        }
        // Pairs each path with its own -i, so ["a.mp4","b.mp4"] yields -i a.mp4 -i b.mp4; a path
        // is never split, so it may contain spaces.
        Vector<String> inputArgs = new Vector<String>(inputs.length * 2);
        for (String input : inputs) {
            inputArgs.add("-i");
            inputArgs.add(input);
        }
        String[] result = new String[inputArgs.size()];
        inputArgs.toArray(result);
        return result;
    }

    private String[] buildDuration() {
        // Here zero is omitted too, while a start time of zero still emits -ss 0.000.
        if (duration <= 0) {
            return null;
        }
        return String.format(Locale.ENGLISH, "-t %d.%03d", duration / 1000, duration % 1000).split(" ");
    }

    private String[] buildResolution() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // For example, 1280 and 720 give the tokens -s and 1280x720.
        return String.format(Locale.ENGLISH, "-s %dx%d", width, height).split(" ");
    }

    private String[] buildCodecName() {
        if (codecName == null) {
            return null;
        }
        return String.format(Locale.ENGLISH, "-c:v %s", codecName).split(" ");
    }

    private String[] buildProfile() {
        if (profile == null) {
            return null;
        }
        return String.format(Locale.ENGLISH, "-profile %s", profile).split(" ");
    }

    private String[] buildPreset() {
        if (preset == null) {
            return null;
        }
        return String.format(Locale.ENGLISH, "-preset %s", preset).split(" ");
    }

    private String[] buildCrf() {
        if (crf < 0) {
            return null;
        }
        // Zero passes the check, so a crf of 0 emits -crf 0.
        return String.format(Locale.ENGLISH, "-crf %d", crf).split(" ");
    }

    private String[] buildGop() {
        if (gop < 0) {
            return null;
        }
        // %s formats the boxed int the same as %d would, so 30 gives -g 30; a gop of 0 is still
        // emitted.
        return String.format(Locale.ENGLISH, "-g %s", gop).split(" ");
    }

    private String[] buildComplexFilter() {
        if (complexFilter == null) {
            return null;
        }

        // Kept as one argument without splitting, so a filter graph may contain spaces.
        return new String[]{"-filter_complex", complexFilter};
    }

    private String[] buildOthers() {
        if (others == null) {
            return null;
        }
        return others.split(" ");
    }

    private String[] buildMapChannel() {
        // Unlike inputs, an empty array is not treated as missing; it yields no tokens and build()
        // carries on.
        if (mapChannel == null) {
            return null;
        }
        Vector<String> args = new Vector<String>(mapChannel.length * 2);
        for (String arg : mapChannel) {
            args.add("-map");
            args.add(arg);
        }
        String[] result = new String[args.size()];
        args.toArray(result);
        return result;
    }

    private String[] buildOutput() {
        if (output == null) {
            return null;
        }
        // -y precedes the path so ffmpeg overwrites an existing output file without prompting.
        return new String[]{"-y", output};
    }

    /**
     * Returns the live list, so changes made through it alter what build() returned.
     */
    public List<String> getCommands() {
        return commands;
    }

    /**
     * Collects settings in a fresh FFmpegOptions; every setter returns the builder for chaining,
     * and nothing is checked until build().
     */
    public static class Builder {
        FFmpegOptions options;

        public Builder() {
            this.options = new FFmpegOptions();
        }

        public Builder setPrefix(String prefix) {
            options.setPrefix(prefix);
            return this;
        }

        public Builder setStartTime(long startTime) {
            options.setStartTime(startTime);
            return this;
        }

        public Builder setDuration(long duration) {
            options.setDuration(duration);
            return this;
        }

        public Builder setInputs(String[] inputs) {
            options.setInputs(inputs);
            return this;
        }

        public Builder setOutput(String output) {
            options.setOutput(output);
            return this;
        }

        public Builder setWidth(int width) {
            options.setWidth(width);
            return this;
        }

        public Builder setHeight(int height) {
            options.setHeight(height);
            return this;
        }

        public Builder setCodecName(String name) {
            options.setCodecName(name);
            return this;
        }

        public Builder setCodecProfile(String profile) {
            options.setProfile(profile);
            return this;
        }

        public Builder setCodecPreset(String preset) {
            options.setPreset(preset);
            return this;
        }

        /**
         * Same effect as setCodecPreset; both write the preset field.
         */
        public Builder setPreset(String preset) {
            options.setPreset(preset);
            return this;
        }

        public Builder setCrf(int crf) {
            options.setCrf(crf);
            return this;
        }

        public Builder setGop(int gop) {
            options.setGop(gop);
            return this;
        }

        public Builder setComplexFilter(String filter) {
            options.setComplexFilter(filter);
            return this;
        }

        public Builder setOthers(String others) {
            options.setOthers(others);
            return this;
        }

        public Builder setMapChannel(String[] channel) {
            options.setMapChannel(channel);
            return this;
        }

        /**
         * Appends tokens in a fixed order. The prefix comes first, then -ss and -t ahead of the -i
         * list so ffmpeg applies them to the inputs. Output-side settings and the extra tokens
         * follow, and -y with the output path comes last. Each helper runs twice, once for the
         * check and once for the value.
         */
        public List<String> build() {
            if (options.buildPrefix() != null) {
                options.add(options.buildPrefix());
            }
            if (options.buildSS() != null) {
                options.add(options.buildSS());
            }
            if (options.buildDuration() != null) {
                options.add(options.buildDuration());
            }
            // Returns null when no inputs are set; by then the prefix, -ss and -t tokens have
            // already been appended to commands.
            if (options.buildInputs() == null) {
                return null;
            }
            options.add(options.buildInputs());
            if (options.buildResolution() != null) {
                options.add(options.buildResolution());
            }
            if (options.buildComplexFilter() != null) {
                options.add(options.buildComplexFilter());
            }
            if (options.buildCodecName() != null) {
                options.add(options.buildCodecName());
            }
            if (options.buildProfile() != null) {
                options.add(options.buildProfile());
            }
            if (options.buildPreset() != null) {
                options.add(options.buildPreset());
            }
            if (options.buildCrf() != null) {
                options.add(options.buildCrf());
            }
            if (options.buildGop() != null) {
                options.add(options.buildGop());
            }
            if (options.buildMapChannel() != null) {
                options.add(options.buildMapChannel());
            }
            if (options.buildOthers() != null) {
                options.add(options.buildOthers());
            }
            // The output is required too; all earlier tokens are already in commands when null is
            // returned here.
            if (options.buildOutput() == null) {
                return null;
            }
            options.add(options.buildOutput());

            // The same list object that getCommands returns; calling build again appends a second
            // copy of every token.
            return options.commands;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setInputs(String[] inputs) {
        this.inputs = inputs;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public void setCrf(int crf) {
        this.crf = crf;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setCodecOptions(String codecOptions) {
        this.codecOptions = codecOptions;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public String[] getInputs() {
        return inputs;
    }

    public String[] getMapChannel() {
        return mapChannel;
    }

    public void setMapChannel(String[] mapChannel) {
        this.mapChannel = mapChannel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCodecName() {
        return codecName;
    }

    public String getProfile() {
        return profile;
    }

    public String getPreset() {
        return preset;
    }

    public int getCrf() {
        return crf;
    }

    public int getGop() {
        return gop;
    }

    public String getComplexFilter() {
        return complexFilter;
    }

    public void setComplexFilter(String complexFilter) {
        this.complexFilter = complexFilter;
    }

    public String getCodecOptions() {
        return codecOptions;
    }

    public String getOthers() {
        return others;
    }

    public String getOutput() {
        return output;
    }
}
