package pdfread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonWriter;

import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceRGBColor;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Writes a JSON file per PDF with every glyph's position, line grouping and the colors from its
 * graphics state.
 */
public class TextPositionFontColorExtractor extends PDFTextStripper {
    private final PDDocument document;
    private PDFTextJson pdfTextJson;

    /**
     * Without these color operators the graphics state would not follow color changes, so every
     * glyph would report default colors.
     */
    public TextPositionFontColorExtractor(PDDocument document) throws IOException {
        this.document = document;
        pdfTextJson = new PDFTextJson();
        addOperator(new SetStrokingColorSpace());
        addOperator(new SetNonStrokingColorSpace());
        addOperator(new SetStrokingDeviceCMYKColor());
        addOperator(new SetNonStrokingDeviceCMYKColor());
        addOperator(new SetNonStrokingDeviceRGBColor());
        addOperator(new SetStrokingDeviceRGBColor());
        addOperator(new SetNonStrokingDeviceGrayColor());
        addOperator(new SetStrokingDeviceGrayColor());
        addOperator(new SetStrokingColor());
        addOperator(new SetStrokingColorN());
        addOperator(new SetNonStrokingColor());
        addOperator(new SetNonStrokingColorN());
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            usage();
        }
        // Stream of file paths of pdf files or pdf file in inputFile
        Stream<Path> pdfFilesStream;
        try {
            // args[0] may name a directory, searched recursively for PDFs, or a single file.
            pdfFilesStream = WalkDir.asStream(args[0], "pdf");
        } catch (IOException e) {
            System.err.format("Could not access directory %s%n", args[0]);
            throw new RuntimeException(e);
        }
        // Should output results to separate directory or in same directory as respective pdf's?
        final String outputDir;
        if (args.length < 2) {
            outputDir = null;
        } else {
            outputDir = args[1];
            final File outputDirFile = new File(outputDir);
            // The directory is created only when args[1] is given. mkdirs returns false if it
            // already exists, hence the isDirectory check.
            outputDirFile.mkdirs();
            if (!outputDirFile.isDirectory()) {
                throw new RuntimeException(String.format("Error creating output directory %s", outputDir));
            }
        }
        // Process files
        pdfFilesStream.collect(Collectors.toList()).parallelStream().forEach(path -> {
            System.out.format("Processing file %s%n", path);
            // "x.pdf" is written as "x.pdf.json".
            String jsonFileName = path.getFileName() + ".json";
            // The path is made absolute so that a bare file name still has a parent directory.
            String jsonFileParent = outputDir != null ? outputDir : path.toAbsolutePath().getParent().toString();
            // Extract text to json pdfTextJson
            try (PDDocument document = PDDocument.load(path.toFile())) {
                TextPositionFontColorExtractor stripper = new TextPositionFontColorExtractor(document);
                // Position sorting lets lines form from glyph placement instead of content-stream
                // order.
                stripper.setSortByPosition(true);
                for (int page = 0; page < document.getNumberOfPages(); ++page) {
                    stripper.stripPage(page);
                }
                // This must come after the last page and before build.
                stripper.pdfTextJson.endJson();
                // Save Json string to file
                try (JsonWriter jsonWriter = Json.createWriter(new PrintWriter(new File(jsonFileParent, jsonFileName)))) {
                    jsonWriter.writeObject(stripper.pdfTextJson.build());
                } catch (FileNotFoundException e) {
                    System.err.format("Could not create JSON file %s%n", Paths.get(jsonFileParent, jsonFileName));
                    throw new RuntimeException(e);
                }
            } catch (IOException e) {
                System.err.format("Could not access PDF file %s%n", path);
                throw new RuntimeException(e);
            }
        });
    }

    private static void usage() {
        System.err.println("Usage: java " + TextPositionFontColorExtractor.class.getName() +
                " <input-pdf | directory>");
        System.exit(0);
    }

    /**
     * Start and end pages are one-based, so zero-based page n strips page n+1 alone. Media box
     * height and width are truncated to int.
     */
    private void stripPage(int page) throws IOException {
        setStartPage(page + 1);
        setEndPage(page + 1);
        PDPage pdPage = document.getPage(page);
        pdfTextJson.startPage(
                (int) pdPage.getMediaBox().getHeight(),
                (int) pdPage.getMediaBox().getWidth());
        // This output is thrown away; the glyphs reach pdfTextJson through writeString.
        Writer dummy = new OutputStreamWriter(new ByteArrayOutputStream());
        writeText(document, dummy);
        pdfTextJson.endPage();
    }

    /**
     * Hand textPosition's graphics state to pdfTextJson then call super.processTextPosition(text).
     *
     * @param text the TextPosition object to process.
     */
    @Override
    protected void processTextPosition(TextPosition text) {
        // writeString is only called once the page is done, so this is the last point where
        // getGraphicsState matches this glyph.
        pdfTextJson.setGraphicsState(text, getGraphicsState());
        super.processTextPosition(text);
    }

    /**
     * Starts the first line of the page.
     *
     * @param page The page being started.
     * @throws IOException If there is an error with the PDF.
     */
    @Override
    protected void startPage(PDPage page) throws IOException {
        // The first line opens here. writeLineSeparator and endPage close each opened line exactly
        // once.
        pdfTextJson.startLine();
        super.startPage(page);
    }

    /**
     * Ends the last line of the page.
     *
     * @param page The page being ended.
     * @throws IOException If there is an error with the PDF.
     */
    @Override
    protected void endPage(PDPage page) throws IOException {
        pdfTextJson.endLine();
        super.endPage(page);
    }

    /**
     * Ends the current line and starts a new one.
     *
     * @throws IOException If there is an error with the PDF.
     */
    @Override
    protected void writeLineSeparator() throws IOException {
        pdfTextJson.endLine();
        pdfTextJson.startLine();
        super.writeLineSeparator();
    }

    /**
     * Adds each text position to the JSON instead of writing the string.
     *
     * @param string        the string fetched from the PDF document content.
     * @param textPositions the corresponding text positions.
     * @throws IOException if something went wrong when writing the string
     */
    @Override
    protected void writeString(String string, List<TextPosition> textPositions) throws IOException {
        // The string itself is not stored, and super is skipped, so the dummy writer stays empty.
        for (TextPosition text : textPositions) {
            pdfTextJson.add(text);
        }
    }
}
