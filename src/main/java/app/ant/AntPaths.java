/*
 * Builds the relative path .ant/lib once, using the platform separator.
 */
package app.ant;

import java.io.File;

//relative path to antLibPath
public class AntPaths {
    public final static String antLibPath = new StringBuffer()
            .append(".ant").append(File.separatorChar).append("lib").toString();
}
