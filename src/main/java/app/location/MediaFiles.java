package app.location;

import android.content.Context;
import android.net.Uri;

import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.RandomAccessSource;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class MediaFiles {

    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * A null MIME type counts as empty. The "/video/" path check catches providers that report no
     * type.
     */
    public static boolean isVideo(Context c, Uri uri) {
        String mimeType = c.getContentResolver().getType(uri);
        return (mimeType == null ? "" : mimeType).startsWith("video") || uri.toString().contains("/video/");
    }

    /**
     * Locale.US keeps the stamp in ASCII digits. Two calls within the same second give the same
     * name.
     */
    public static String fileName(long time, String extension) {
        return "違規_" + dateFormat.format(new Date(time)) + "." + extension;
    }

    /**
     * Writes the parts of the clips that lie within [start, end] (wall-clock ms) into one MP4 on fd,
     * clips in start order. A clip's sample times count from its startTime; a sample is kept when
     * its start lies within the range. Returns false when no sample was in range.
     */
    public static boolean mergeClips(List<TimedFile> clips, long start, long end, FileDescriptor fd) throws IOException {
        ArrayList<TimedFile> sorted = new ArrayList<>(clips);
        sorted.sort(new TimestampComparator(0));
        // The pieces of each track kind (vide, soun, text, …) are appended into one track.
        LinkedHashMap<String, ArrayList<Track>> pieces = new LinkedHashMap<>();
        ArrayList<RandomAccessSource> sources = new ArrayList<>();
        try {
            for (TimedFile clip : sorted) {
                RandomAccessSource source = new FileRandomAccessSourceImpl(new RandomAccessFile(clip.file, "r"));
                sources.add(source);
                Movie movie;
                try (FileInputStream in = new FileInputStream(clip.file)) {
                    movie = MovieCreator.build(in.getChannel(), source, clip.file.getName());
                }
                for (Track track : movie.getTracks()) {
                    long[] durations = track.getSampleDurations();
                    long timescale = track.getTrackMetaData().getTimescale();
                    long time = 0;
                    int from = -1;
                    int to = 0;
                    for (int i = 0; i < durations.length; i++) {
                        long at = clip.startTime + time * 1000 / timescale;
                        if (at >= start && at <= end) {
                            if (from < 0) from = i;
                            to = i + 1;
                        }
                        time += durations[i];
                    }
                    if (from >= 0) {
                        pieces.computeIfAbsent(track.getHandler(), k -> new ArrayList<>()).add(new ClippedTrack(track, from, to));
                    }
                }
            }
            if (pieces.isEmpty()) return false;
            Movie merged = new Movie();
            for (ArrayList<Track> list : pieces.values()) {
                merged.addTrack(new AppendTrack(list.toArray(new Track[0])));
            }
            // The channel is not closed here: fd belongs to the caller.
            new DefaultMp4Builder().build(merged).writeContainer(new FileOutputStream(fd).getChannel());
            return true;
        } finally {
            // Sources stay open until written, because the builder reads the samples while writing.
            for (RandomAccessSource source : sources) source.close();
        }
    }
}
