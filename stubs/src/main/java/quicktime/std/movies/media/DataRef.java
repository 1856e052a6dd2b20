/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies.media;

import java.io.IOException;
import java.nio.file.Files;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.std.movies.Movie;
import quicktime.util.QTHandle;

/**
 * Where data is: a block of bytes, a file, or a movie.
 */
public class DataRef {
	private final QTHandle handle;
	private final QTFile file;
	private final Movie movie;

	/**
	 * @param type the data handler's type
	 * @param extension the name extension telling the data's format
	 */
	public DataRef(QTHandle handle, int type, String extension) {
		this.handle = handle;
		this.file = null;
		this.movie = null;
	}

	public DataRef(QTFile file) {
		this.handle = null;
		this.file = file;
		this.movie = null;
	}

	private DataRef(Movie movie) {
		this.handle = null;
		this.file = null;
		this.movie = movie;
	}

	/**
	 * A reference to the movie's own storage.
	 */
	public static DataRef fromMovie(Movie movie) {
		return new DataRef(movie);
	}

	/**
	 * The bytes referred to (the file's content for a file).
	 */
	public byte[] getData() {
		if (handle != null) {
			return handle.getBytes();
		}
		if (file != null) {
			try {
				return Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				throw new QTException(-43, "Could not read " + file + ": " + e.getMessage());
			}
		}
		throw new QTException(-50, "A movie reference holds no bytes of its own");
	}
}
