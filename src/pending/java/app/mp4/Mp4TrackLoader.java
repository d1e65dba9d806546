/*
 * Parses an MP4 from a data source and wraps each track box of its movie box as a clear or
 * encrypted track. The choice depends on the protection scheme found under the track's sample
 * description. The tracks are returned in a TrackList that also carries the movie header's matrix.
 */
package app.mp4;

import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.IOException;

import source.DataSource2;
import source.FileDataSource;

import tracks.EncryptedTrack;
import tracks.TrackList;
import tracks.ClearTrack;

import boxes.TrackBox;
import boxes.SampleEntry;

import isofile.IsoFile;

public class Mp4TrackLoader {
    public static TrackList readTracks(DataSource2 is) throws IOException {
        IsoFile movie = new IsoFile(is);
        TrackList tracks = new TrackList();
        for (TrackBox track : movie.getMovieBox().getBoxes(TrackBox.class)) {
            SampleEntry sampleEntry = (SampleEntry) Path.getPath(track, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            // Only tracks protected with the cenc or cbc1 scheme are read as encrypted tracks
            if (sampleEntry == null || !(sampleEntry.getSchemeType().equals("cenc") || sampleEntry.getSchemeType().equals("cbc1"))) {
                // Track names join the source's toString with the track id in brackets: a source
                // printing as movie.mp4 with track id 2 gives movie.mp4[2].
                tracks.addTrack(new ClearTrack(is.toString() + "[" + track.getTrackHeaderBox().getTrackId() + "]", track));
            } else {
                tracks.addTrack(new EncryptedTrack(is.toString() + "[" + track.getTrackHeaderBox().getTrackId() + "]", track));
            }
        }
        tracks.setMatrix(movie.getMovieBox().getMovieHeaderBox().getMatrix());
        return tracks;
    }

    public static TrackList readTracksFromPath(String path) throws IOException {
        return readTracks(new FileDataSource(new File(path)));
    }
}
