/*
 * Runs both text extractors end to end on a two-page PDF built in a temporary folder and checks
 * the JSON they write, page by page and line by line. makePdf and addPage draw the input, and
 * assertJson, assertPage and assertLine walk the result from the pages array down to each
 * character's text, font, font size and colour. A third test strips the font names from the first
 * page before extracting, to check that a font with no name comes out as JSON null.
 */
package pdfread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textPositionFontColorExtractorWritesJsonBesideThePdf() throws IOException {
        // With a single path argument, the JSON is expected next to the PDF, named by appending
        // .json to the full file name.
        File pdf = makePdf(folder.newFolder("in"));
        TextPositionFontColorExtractor.main(new String[]{pdf.getPath()});
        assertJson(new File(pdf.getParentFile(), "two-pages.pdf.json"));
    }

    @Test
    public void charsExtractorWritesJsonIntoTheConfiguredDirectory() throws IOException {
        File pdf = makePdf(folder.newFolder("in"));
        File out = new File(folder.getRoot(), "out");
        File config = folder.newFile("config.txt");
        // The config file lists the output directory on its first line and the PDFs to read after
        // it; the test does not create the output directory, so the extractor must produce it.
        Files.write(config.toPath(), Arrays.asList(out.getPath(), pdf.getPath()));
        CharsExtractor.main(new String[]{config.getPath()});
        assertJson(new File(out, "two-pages.pdf.json"));
    }

    @Test
    public void fontWithoutNameIsWrittenAsNull() throws IOException {
        File pdf = makePdf(folder.newFolder("in"));
        try (PDDocument document = PDDocument.load(pdf)) {
            PDResources resources = document.getPage(0).getResources();
            for (COSName font : resources.getFontNames()) {
                // Removing BaseFont from every font on the first page leaves the extractor a font
                // without a name; only page 0 is changed.
                resources.getFont(font).getCOSObject().removeItem(COSName.BASE_FONT);
            }
            // The file is saved over itself, so the extractor below reads the altered fonts.
            document.save(pdf);
        }
        TextPositionFontColorExtractor.main(new String[]{pdf.getPath()});
        try (Reader reader = new FileReader(new File(pdf.getParentFile(), "two-pages.pdf.json"))) {
            JsonObject character = Json.createReader(reader).readObject().getJsonArray("pages")
                    .getJsonObject(0).getJsonArray("lines").getJsonArray(0).getJsonObject(0);
            assertEquals("H", character.getString("text"));
            assertTrue(character.isNull("font"));
        }
    }

    /** Each page: a red line in Helvetica above a blue line in another font. */
    private static File makePdf(File dir) throws IOException {
        File pdf = new File(dir, "two-pages.pdf");
        try (PDDocument document = new PDDocument()) {
            // LETTER is 612 wide by 792 high, which is why assertJson expects height 792 and width
            // 612 for this page.
            addPage(document, PDRectangle.LETTER, "Hello", "World", PDType1Font.TIMES_ROMAN);
            addPage(document, new PDRectangle(400, 300), "Page", "Two", PDType1Font.COURIER);
            document.save(pdf);
        }
        return pdf;
    }

    private static void addPage(PDDocument document, PDRectangle size, String red, String blue, PDFont blueFont)
            throws IOException {
        PDPage page = new PDPage(size);
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            content.beginText();
            // The fill colour is set before the text is shown, so red (1, 0, 0) is expected to
            // come out as #ff0000.
            content.setNonStrokingColor(1f, 0f, 0f);
            content.setFont(PDType1Font.HELVETICA, 12);
            content.newLineAtOffset(50, 250);
            content.showText(red);
            content.setNonStrokingColor(0f, 0f, 1f);
            content.setFont(blueFont, 12);
            // The offset is relative to the start of the first line, so the blue text sits at y
            // 220, 30 units below the red text at y 250, and must come out as its own line.
            content.newLineAtOffset(0, -30);
            content.showText(blue);
            content.endText();
        }
    }

    private static void assertJson(File json) throws IOException {
        JsonArray pages;
        try (Reader reader = new FileReader(json)) {
            pages = Json.createReader(reader).readObject().getJsonArray("pages");
        }
        assertEquals(2, pages.size());
        assertPage(pages.getJsonObject(0), 792, 612, "Hello", "World", "Times-Roman");
        assertPage(pages.getJsonObject(1), 300, 400, "Page", "Two", "Courier");
    }

    private static void assertPage(JsonObject page, int height, int width, String red, String blue, String blueFont) {
        assertEquals(height, page.getInt("height"));
        assertEquals(width, page.getInt("width"));
        JsonArray lines = page.getJsonArray("lines");
        // Exactly two lines per page, so the red and blue text must neither merge nor split.
        assertEquals(2, lines.size());
        assertLine(lines.getJsonArray(0), red, "Helvetica", "#ff0000");
        assertLine(lines.getJsonArray(1), blue, blueFont, "#0000ff");
    }

    private static void assertLine(JsonArray line, String text, String font, String color) {
        StringBuilder lineText = new StringBuilder();
        for (JsonObject character : line.getValuesAs(JsonObject.class)) {
            lineText.append(character.getString("text"));
            assertEquals(font, character.getString("font"));
            // Font size is a JSON number, compared as a double with a small tolerance rather than
            // as an int.
            assertEquals(12, character.getJsonNumber("fontSize").doubleValue(), 0.01);
            assertEquals(color, character.getString("color"));
        }
        // Characters are joined in array order, so this also checks that each line keeps reading
        // order.
        assertEquals(text, lineText.toString());
    }
}
