/*
 * Turns a path into a stream of files: a directory is searched recursively for the given
 * extension, and any other path is returned as it is.
 */
package pdfread;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class WalkDir {
    /** Create stream of Path, for each path matching param extension in dirOrFile. */
    public static Stream<Path> asStream(String dirOrFile, String extension) throws IOException {
        Path dir = Paths.get(dirOrFile);
        // Only all-lowercase or all-uppercase extensions match: "pdf" gives glob:**.{pdf,PDF}, so
        // "x.Pdf" is skipped.
        String globPattern = String.format("glob:**.{%s,%s}", extension.toLowerCase(), extension.toUpperCase());
        PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher(globPattern);
        // A non-directory path is returned without checking whether it exists or has the
        // extension.
        return Files.isDirectory(dir)? Files.walk(dir).filter(pathMatcher::matches) : Stream.of(dir);
    }
}
