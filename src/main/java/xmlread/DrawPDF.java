/*
 * Renders every page of the PDF named on the command line into a PNG image. main loads the
 * document, wraps it with its file name and calls drawPage for each zero-based page index in
 * order, writing each image beside the input.
 */
package xmlread;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

public class DrawPDF {
	
	/**
	 * Scale factor for renderImage, where 1 means 72 DPI, so pages are drawn at 288 DPI.
	 */
	static final int SCALE = 4;

	private final String filename;
	private final PDDocument document;
	private final PDFRenderer pdfRenderer;

	public DrawPDF(PDDocument document, String filename) throws IOException {
		this.document = document;
		this.filename = filename;
		pdfRenderer = new PDFRenderer(document);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			usage();
		}

		try (PDDocument document = PDDocument.load(new File(args[0]))) {
			DrawPDF drawer = new DrawPDF(document, args[0]);

			for (int page = 0; page < document.getNumberOfPages(); ++page) {
				drawer.drawPage(page);
			}
		}
	}

	private static void usage() {
		System.err.println("Usage: java " + DrawPDF.class.getName() + " <input-pdf>");
		System.exit(0);
	}

	public void drawPage(int page) throws IOException {
		BufferedImage image = pdfRenderer.renderImage(page, SCALE);
		PDPage pdPage = document.getPage(page);
		pdPage.getCropBox();

		// Output goes next to the input: <name>-marked-<page>.png
		String imageFilename = filename;
		int dotIndex = imageFilename.lastIndexOf('.');
		// Without a dot the whole name is kept, so "scan" at page index 0 becomes
		// "scan-marked-1.png".
		if (dotIndex < 0) {
			dotIndex = imageFilename.length();
		}
		imageFilename = imageFilename.substring(0, dotIndex) + "-marked-" + (page + 1) + ".png";
		ImageIO.write(image, "png", new File(imageFilename));
	}

}
