/*
 * Checks the annotation reader on a small PDF with square and circle annotations. Given a PDF path
 * and an output directory, it should write one XML file of regions there. Given only a directory,
 * it should walk it and write an XML file beside each PDF. The first test parses the XML with DOM
 * and compares attributes as strings. The second test only checks which files exist.
 */
package pdfread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReadAnnotationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheSquaresButNotTheCircle() throws Exception {
        File pdf = makePdf(new File(folder.getRoot(), "a.pdf"));
        File out = new File(folder.getRoot(), "out");
        ReadAnnotation.main(new String[]{pdf.getPath(), out.getPath()});

        Element document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(out, "a.xml")).getDocumentElement();
        assertEquals("document", document.getTagName());
        // The filename attribute is expected to hold the PDF's absolute path.
        assertEquals(pdf.getAbsolutePath(), document.getAttribute("filename"));
        NodeList regions = document.getElementsByTagName("region");
        // Two regions: the circle on page 1 is skipped, and the squares come in page order,
        // numbered from 1.
        assertEquals(2, regions.getLength());
        // The page 1 square is x 72, y 600, width 228, height 100, so its corners are (72, 600)
        // and (72 + 228, 600 + 100) = (300, 700); the values have no decimals because BoundingBox
        // stores ints.
        assertRegion((Element) regions.item(0), "1", "72", "600", "300", "700");
        assertRegion((Element) regions.item(1), "2", "10", "20", "30", "40");
    }

    @Test
    public void walksADirectoryAndWritesBesideEachPdf() throws IOException {
        makePdf(new File(folder.getRoot(), "a.pdf"));
        // The upper-case extension must still be recognised, and the file in a subfolder is found
        // only by walking the tree.
        makePdf(new File(folder.newFolder("sub"), "b.PDF"));
        folder.newFile("notes.txt");
        ReadAnnotation.main(new String[]{folder.getRoot().getPath()});

        assertTrue(new File(folder.getRoot(), "a.xml").isFile());
        assertTrue(new File(folder.getRoot(), "sub/b.xml").isFile());
        // Files that are not PDFs must get no XML.
        assertFalse(new File(folder.getRoot(), "notes.xml").exists());
    }

    private static void assertRegion(Element region, String page, String x1, String y1, String x2, String y2) {
        assertEquals(page, region.getAttribute("page"));
        Element box = (Element) region.getElementsByTagName("bounding-box").item(0);
        assertEquals(x1, box.getAttribute("x1"));
        assertEquals(y1, box.getAttribute("y1"));
        assertEquals(x2, box.getAttribute("x2"));
        assertEquals(y2, box.getAttribute("y2"));
    }

    private static File makePdf(File pdf) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage first = new PDPage();
            first.getAnnotations().add(annotation(PDAnnotationSquareCircle.SUB_TYPE_CIRCLE, 100, 100, 50, 50));
            first.getAnnotations().add(annotation(PDAnnotationSquareCircle.SUB_TYPE_SQUARE, 72, 600, 228, 100));
            PDPage second = new PDPage();
            second.getAnnotations().add(annotation(PDAnnotationSquareCircle.SUB_TYPE_SQUARE, 10, 20, 20, 20));
            document.addPage(first);
            document.addPage(second);
            document.save(pdf);
        }
        return pdf;
    }

    private static PDAnnotationSquareCircle annotation(String subType, float x, float y, float width, float height) {
        PDAnnotationSquareCircle annotation = new PDAnnotationSquareCircle(subType);
        // PDRectangle takes the lower left corner plus a width and a height, not two corners.
        annotation.setRectangle(new PDRectangle(x, y, width, height));
        return annotation;
    }
}
