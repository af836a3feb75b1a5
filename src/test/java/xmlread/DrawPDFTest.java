/*
 * Checks that DrawPDF writes one PNG per page beside the PDF. Each file is named with the PDF's
 * base name, -marked- and the page number counted from 1. Each image is expected to be four times
 * the page's size in points.
 */
package xmlread;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DrawPDFTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rendersEachPageAtFourTimesItsSize() throws IOException {
		File pdf = folder.newFile("two.pdf");
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage(new PDRectangle(200, 100)));
			document.addPage(new PDPage(new PDRectangle(50, 80)));
			document.save(pdf);
		}
		DrawPDF.main(new String[] { pdf.getPath() });

		// 200 by 100 points times 4 gives 800 by 400 pixels; the second page gives 50 × 4 = 200 by
		// 80 × 4 = 320.
		assertImageSize(new File(folder.getRoot(), "two-marked-1.png"), 800, 400);
		assertImageSize(new File(folder.getRoot(), "two-marked-2.png"), 200, 320);
	}

	private static void assertImageSize(File png, int width, int height) throws IOException {
		BufferedImage image = ImageIO.read(png);
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}
}
