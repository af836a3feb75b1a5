package pdfread;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.text.TextPosition;

/**
 * Builds {@code {"pages": [{"height", "width", "lines": [[{char}, ...], ...]}, ...]}}
 * from the text positions of each page, line by line.
 */
public class PDFTextJson {
    private final JsonObjectBuilder json = Json.createObjectBuilder();
    private final JsonArrayBuilder pages = Json.createArrayBuilder();
    /**
     * Keyed by identity, so each shown position keeps its own colour even if two positions compare
     * equal by value. Cleared at every page end.
     */
    private final Map<TextPosition, PDColor> fillColors = new IdentityHashMap<>();
    private JsonObjectBuilder page;
    private JsonArrayBuilder lines;
    private JsonArrayBuilder line;

    /**
     * Remembers the fill colour in force when the text position was shown.
     *
     * @param text          the text position being shown.
     * @param graphicsState the graphics state at that moment.
     */
    public void setGraphicsState(TextPosition text, PDGraphicsState graphicsState) {
        // A position reported twice keeps the colour from the later call.
        fillColors.put(text, graphicsState.getNonStrokingColor());
    }

    /**
     * Starts a page of the given size.
     *
     * @param height the page's height.
     * @param width  the page's width.
     */
    public void startPage(int height, int width) {
        // Opens a fresh lines array, so lines from the previous page never carry over.
        page = Json.createObjectBuilder().add("height", height).add("width", width);
        lines = Json.createArrayBuilder();
    }

    /**
     * Starts a line of the current page.
     */
    public void startLine() {
        line = Json.createArrayBuilder();
    }

    /**
     * Adds a character to the current line.
     *
     * @param text the character's text position.
     * @throws IOException if its colour can't be converted to RGB.
     */
    public void add(TextPosition text) throws IOException {
        // May be null when the font has no name. It is then written as a JSON null rather than
        // omitted.
        String font = text.getFont().getName();
        line.add(Json.createObjectBuilder()
                .add("text", text.getUnicode())
                .add("x", text.getXDirAdj())
                .add("y", text.getYDirAdj())
                .add("width", text.getWidthDirAdj())
                .add("height", text.getHeightDir())
                .add("font", font == null ? JsonValue.NULL : Json.createValue(font))
                .add("fontSize", text.getFontSize())
                .add("color", String.format("#%06x", fillColors.get(text).toRGB())));
    }

    /**
     * Ends the current line.
     */
    public void endLine() {
        // A line reaches the page only here, so a started line that is never ended is dropped.
        lines.add(line);
    }

    /**
     * Ends the current page.
     */
    public void endPage() {
        // Colours are cleared only after the page is added, so every add on a page must come
        // before endPage.
        pages.add(page.add("lines", lines));
        fillColors.clear();
    }

    /**
     * Ends the last page.
     */
    public void endJson() {
        // Without this call build returns an object with no "pages" key.
        json.add("pages", pages);
    }

    /**
     * @return the JSON of all pages.
     */
    public JsonObject build() {
        return json.build();
    }
}
