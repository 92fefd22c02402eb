package com.lanrevel.fevgdi.image;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGRoot;
import com.lanrevel.fevgdi.drawing.FevDimension;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.Log;

import java.util.ArrayList;

/**
 * The Class FevSVGImage.
 *
 * This class is built on the <a href="https://java.net/projects/svg-salamander/">SVG Salamander
 * library</a>
 *
 * A FevSVGImage holds a scaleFactor which is applied to the image when
 * it is drawn.  The dimensions of the diagram are taken from the SVGDiagram object.
 */
public class FevSVGImage extends FevObject {

    // //////////
    // Data
    // //////////
    
    /** The SVG diagram. */
    private SVGDiagram svgDiagram; // The diagram that is actually drawn
    
    /** The scale factor. */
    private float scaleFactor = 1.0f; // We change the scale factor when we draw to alter the size
    
    /** The image name. */
    private String imageName; // The name of this image


    /**
     * Instantiates a new FevSVGImage.
     *
     * @param imageName the image name
     */
    public FevSVGImage(String imageName) {
        // Cut image name if contains .svg extension
        if (imageName.endsWith(FevSVGImageLibrary.SVG_EXTENSION)) {
            // The 4 is the length of ".svg", so "arrow.svg" becomes "arrow", the key form under
            // which the library stores diagrams.
            imageName = imageName.substring(0, imageName.length() - 4);
        }
        this.imageName = imageName;
        // Get the images library and get diagram information from it
        FevSVGImageLibrary svgImageLibrary = FevImageServices.getSVGImageLibrary();
        // The diagram is fetched once, here; the first image created triggers loading of the whole
        // library.
        svgDiagram = svgImageLibrary.getSVGDiagram(imageName);
    }


    /**
     * Gets the image size (scaled widthInPixels and scaled heightInPixels).
     *
     * @return the image size
     */
    public FevDimension getImageSize() {
        // For example, a 40 x 20 diagram with a scale factor of 1.5 reports 60 x 30.
        float width = svgDiagram.getWidth() * scaleFactor;
        float height = svgDiagram.getHeight() * scaleFactor;
        return new FevDimension(width, height);
    }


    /**
     * Gets the widthInPixels and heightInPixels of the diagram (not modified by the scale factor).
     *
     * @return the diagram image size
     */
    public FevDimension getDiagramImageSize() {
        float width = svgDiagram.getWidth();
        float height = svgDiagram.getHeight();
        return new FevDimension(width, height);
    }


    /**
     * Sets the scale factor.
     *
     * @param scaleFactor the new scale factor
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }


    /**
     * Scale by an amount.
     *
     * @param scaleFactor the scale factor
     */
    public void scale(float scaleFactor) {
        // This multiplies rather than replaces, so calls compound: scale(2) followed by scale(0.5)
        // returns to the starting factor.
        this.scaleFactor *= scaleFactor;
    }


    /**
     * Draw.
     *
     * @param g2D the graphics object
     */
    public void draw(FevG2D g2D) {
        // The state is pushed before scaling and popped in finally, so the scale never carries
        // over into later drawing, even if render throws.
        g2D.pushState();
        try {
            // Scale by the scaleFactor when we render into the graphics context
            g2D.scale(scaleFactor, scaleFactor);
            try {
                // Render the diagram that has been read from the library
                svgDiagram.render(g2D.getG2D());
            }
            catch (SVGException e) {
                // A render failure is logged, not rethrown, and the state is still popped.
                Log.fatal("Exception rendering SVG image: %s", e);
            }
        }
        finally {
            g2D.popState();
        }
    }


    /**
     * Given the name of an attribute, attempts to find it in the SVG element nodes.  If found, changes the value of
     * that attribute.
     * This only changes the first one that it comes to.
     *
     *
     * @param attributeName the attribute name
     * @param value the new value
     */
    public void changeAttributeValue(String attributeName, String value) {
        walk(attributeName, value);
    }

    /**
     * Checks whether the given SVG element has the named attribute as its own
     * attribute.  If it does, it changes it to the given value.
     *
     * @param svgElement   The element to check
     * @param attributeName the attribute name
     * @param value the new value
     * @return true, if successful, indicates that we need to stop scanning
     */
    private boolean checkAttributes(SVGElement svgElement, String attributeName, String value) {
        // Attribute type 0 is the CSS attribute type
        try {
            // Only the element's own CSS attribute is tested; an attribute inherited from an
            // ancestor does not count as a match.
            if (svgElement.hasAttribute(attributeName, 0) == false) {
                return false;
            }

            svgElement.setAttribute(attributeName, 0, value);
            return true;
        }
        catch (SVGElementException e) {
            // A failed set counts as no match, so the walk goes on to later elements.
            return false;
        }
    }

    /**
     * Walk.
     *
     * @param attributeName the attribute name
     * @param value the new value
     */
    private void walk(String attributeName, String value) {
        // Loop through the children (may be none) and walk the subtree.
        SVGRoot root = svgDiagram.getRoot();
        // The root itself is never checked; only its descendants can match.
        ArrayList<SVGElement> svgChildren = (ArrayList<SVGElement>)root.getChildren(null);
        for (SVGElement svgChild : svgChildren) {
            if (checkAttributes(svgChild, attributeName, value)) {
                break;
            }
            // True means one attribute was changed; stopping here keeps the change to that single
            // attribute.
            if (walkNode(svgChild, attributeName, value)) {
                break;
            }
        }
    }

    /**
     * Walk node.
     *
     * @param svgElement the element
     * @param attributeName the attribute name
     * @param value the new value
     * @return true, if successful, indicates that we need to stop scanning
     */
    @SuppressWarnings("unchecked")
    private boolean walkNode(SVGElement svgElement, String attributeName, String value) {
        // Get all the children
        ArrayList<SVGElement> svgChildren = (ArrayList<SVGElement>)svgElement.getChildren(null);

        // Loop through the children (may be none) and walk the subtree
        for (SVGElement svgChild : svgChildren) {
            // Each child is checked before its own subtree and before its later siblings, so
            // "first" means first in document order.
            if (checkAttributes(svgChild, attributeName, value)) {
                return true; // Do not continue searching subtree
            }

            // There may be a match in the subtree, so continue walking
            if (walkNode(svgChild, attributeName, value)) {
                return true;
            }
        }
        return false;
    }
}
