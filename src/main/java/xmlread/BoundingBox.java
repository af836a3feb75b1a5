package xmlread;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A rectangle in PDF user space: (x1, y1) the lower left corner, (x2, y2) the upper right.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BoundingBox {

	/**
	 * FIELD access lets JAXB write these attributes without getters.
	 */
	@XmlAttribute
	private int x1;

	@XmlAttribute
	private int y1;

	@XmlAttribute
	private int x2;

	@XmlAttribute
	private int y2;

	/**
	 * @param x1 the left edge.
	 */
	public void setX1(int x1) {
		this.x1 = x1;
	}

	/**
	 * @param y1 the lower edge.
	 */
	public void setY1(int y1) {
		this.y1 = y1;
	}

	/**
	 * @param x2 the right edge.
	 */
	public void setX2(int x2) {
		this.x2 = x2;
	}

	/**
	 * @param y2 the upper edge.
	 */
	public void setY2(int y2) {
		this.y2 = y2;
	}

}
