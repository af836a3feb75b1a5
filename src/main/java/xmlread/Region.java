package xmlread;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A bounding box on a page, pages numbered from 1.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Region {

	@XmlAttribute
	private int page;

	/**
	 * Written as a nested "bounding-box" element, while the page is an attribute.
	 */
	@XmlElement(name = "bounding-box")
	private BoundingBox boundingBox;

	/**
	 * @param page the page number, from 1.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @param boundingBox the box of the region on its page.
	 */
	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

}
