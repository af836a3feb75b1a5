package xmlread;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The regions of one PDF file, as in the ICDAR 2013 table-competition region files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Document {

	@XmlAttribute
	private String filename;

	/**
	 * Each region is written as a repeated "region" element with no wrapper. The list is final and
	 * filled through getRegions.
	 */
	@XmlElement(name = "region")
	private final List<Region> regions = new ArrayList<>();

	/**
	 * @param filename the path of the PDF file.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @return the live list of regions, to add to.
	 */
	public List<Region> getRegions() {
		return regions;
	}

}
