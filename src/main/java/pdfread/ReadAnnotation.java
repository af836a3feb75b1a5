/*
 * For each PDF found under a path, collects the rectangles of annotations whose subtype is
 * "Square" and writes them as regions with 1-based page numbers to an XML file, either in a given
 * output directory or beside the PDF. main gets the files from WalkDir, builds one ReadAnnotation
 * that prepares the output directory, and calls saveTablesToXml for each file. That method loads
 * the PDF, filters each page's annotations through the predicate, maps them with
 * extractRectangleRegion and marshals the result with JAXB. A read or write error is printed to
 * stderr and rethrown unchecked, which stops the remaining files.
 */
package pdfread;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import xmlread.BoundingBox;
import xmlread.Document;
import xmlread.Region;

public class ReadAnnotation {
    private final String outputDir;

    public ReadAnnotation(String outputDir) {
        this.outputDir = outputDir;
        // A null outputDir means each XML file goes beside its PDF, so no directory is created.
        if (outputDir != null) {
            final File outputDirFile = new File(outputDir);
            // mkdirs returns false when the directory already exists, so the message appears only
            // for a new directory; the isDirectory check then catches both a failed creation and a
            // path that names an ordinary file.
            if (outputDirFile.mkdirs())
                System.out.println(String.format("Created directory %s", outputDir));
            if (!outputDirFile.isDirectory())
                throw new RuntimeException(String.format("Error creating output directory %s", outputDir));
        }
    }

    private void saveTablesToXml(File pdfFile, Predicate<PDAnnotation> annotationSelector) {
        // The extension is dropped, so "report.pdf" produces "report.xml".
        String xmlFileName = fileStem(pdfFile) + ".xml";
        String xmlFileParent = outputDir != null ? outputDir : pdfFile.getParent();
        final Document xmlDocument = new Document();
        xmlDocument.setFilename(pdfFile.getAbsolutePath());
        // Extract regions of the selected annotations
        try (PDDocument document = PDDocument.load(pdfFile)) {
            for (int page = 0; page < document.getNumberOfPages(); ++page) {
                List<PDAnnotation> annotationList = document.getPage(page).getAnnotations();
                // The loop variable is not effectively final, so this copy is what the lambda
                // below captures.
                int pageNumber = page;
                // Regions are appended in page order, and within a page in the order the
                // annotations are listed.
                annotationList.stream()
                        .filter(annotationSelector)
                        .map(pdAnnotation -> extractRectangleRegion(pdAnnotation, pageNumber))
                        .forEach(region -> xmlDocument.getRegions().add(region));
            }
        } catch (IOException e) {
            System.err.format("Could not access PDF file %s%n", pdfFile);
            throw new RuntimeException(e);
        }
        // Write list of regions
        try {
            saveDocumentXml(xmlDocument, new File(xmlFileParent, xmlFileName));
        } catch (JAXBException e) {
            System.err.format("Error creating xml file %s%n", Paths.get(xmlFileParent, xmlFileName));
            throw new RuntimeException(e);
        }
    }

    /**
     * The float corners are cast to int, which truncates toward zero, so a lower-left x of 72.9
     * becomes 72; the 0-based page index is stored 1-based, so index 0 becomes page 1.
     */
    private Region extractRectangleRegion(PDAnnotation pdAnnotation, int page) {
        PDRectangle rectangle = pdAnnotation.getRectangle();
        BoundingBox boundingBox = new BoundingBox();
        boundingBox.setX1((int) rectangle.getLowerLeftX());
        boundingBox.setY1((int) rectangle.getLowerLeftY());
        boundingBox.setX2((int) rectangle.getUpperRightX());
        boundingBox.setY2((int) rectangle.getUpperRightY());
        Region region = new Region();
        region.setPage(page + 1);
        region.setBoundingBox(boundingBox);
        System.out.println(rectangle.toString());
        return region;
    }

    public static void main(String[] args) {
        if (args.length < 1)
            usage();
        // Stream of file paths of pdf files or pdf file in inputFile
        Stream<Path> pdfFilesStream;
        try {
            pdfFilesStream = WalkDir.asStream(args[0], "pdf");
        } catch (IOException e) {
            System.err.format("Could not access directory %s%n", args[0]);
            throw new RuntimeException(e);
        }
        // The second argument is optional; without it the output goes beside each PDF.
        String outputDir = args.length < 2 ? null : args[1];
        ReadAnnotation tablesAnnotation = new ReadAnnotation(outputDir);
        // The subtype must equal "Square" exactly, including case.
        AnnotationMatcher squareMatcher = new AnnotationMatcher("Square");
        pdfFilesStream
                .map(Path::toFile)
                .forEach(
                        pdfFile -> tablesAnnotation.saveTablesToXml(pdfFile, squareMatcher)
                );
    }


    private static void usage() {
        System.err.println("Usage: java " + ReadAnnotation.class.getName() +
                " <input-pdf | directory> [output_directory]");
        // Exiting here, with status 0, keeps main from reading args[0] when no argument was given.
        System.exit(0);
    }


    private static class AnnotationMatcher implements Predicate<PDAnnotation> {
        private final String type;

        public AnnotationMatcher(String type) {
            this.type = type;
        }

        @Override
        public boolean test(PDAnnotation pdAnnotation) {
            // Calling equals on the fixed type makes a null subtype give false rather than throw.
            return type.equals(pdAnnotation.getSubtype());
        }
    }

    /**
     * Wrapping the object in a JAXBElement with the unqualified name "document" gives the XML its
     * root element.
     */
    private static <T> void saveDocumentXml(T xmlDocument, File xmlFile) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(Document.class);
        //    Create Marshaller
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // Wrap Document in a "document" root element
        JAXBElement<T> jaxbElement = new JAXBElement<T>(
                new QName(null, "document"), (Class<T>) xmlDocument.getClass(), xmlDocument
        );
//    Write to File
        jaxbMarshaller.marshal(jaxbElement, xmlFile);
    }

    public static void printAnnotation(PDAnnotation pdAnnotation) {
        System.out.println(pdAnnotation.getSubtype());
        System.out.println(pdAnnotation.getRectangle());
    }

    /**
     * returns file name w/o extension
     *
     * @param file file
     * @return file name w/o extension
     */
    private static String fileStem(File file) {
        String fileName = file.getName();
        // lastIndexOf removes only the last extension: "a.b.pdf" gives "a.b", and a name with no
        // dot is returned whole.
        int dotPosition = fileName.lastIndexOf('.');
        return dotPosition < 0 ? fileName : fileName.substring(0, dotPosition);
    }

    /**
     * returns file name extension
     *
     * @param file file
     * @return file name extension
     */
    private static String fileExtension(File file) {
        String fileName = file.getName();
        int dotPosition = fileName.lastIndexOf('.');
        // "a.b.pdf" gives "pdf"; a name with no dot gives an empty string.
        return dotPosition < 0 ? "" : fileName.substring(dotPosition + 1);
    }

}
