/*
 * Paints a binder cover panel whose colours and corner decoration come from a FevBinderInfo picked
 * by set and flavor indexes in FevBinderCoverLibrary.sets. The cover is filled with a vertical
 * gradient and outlined. While closed it also shows a centred rounded label with a dashed stitch
 * border, and the decoration icon sits scaled in the lower right. setOpenMode switches between the
 * two looks by hiding or showing the icon and title label, and painting skips the label when open.
 * setSize runs before setupFlavor because the gradient and icon geometry are computed from the
 * cover's width and height.
 */
package com.lanrevel.fevgdi.book;

import com.lanrevel.fevgdi.clerk.book.FevBinderCoverClerk;
import com.lanrevel.fevgdi.drawing.FevColor;
import com.lanrevel.fevgdi.drawing.FevG2D;
import com.lanrevel.fevgdi.drawing.FevRectangle;
import com.lanrevel.fevgdi.drawing.FevStroke;
import com.lanrevel.fevgdi.fevguicomponent.FevLabel;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevIcon;
import com.lanrevel.fevgdi.fevguicomponent.icon.FevRasterIcon;
import com.lanrevel.fevgdi.image.FevImage;
import com.lanrevel.fevgdi.panel.FevClerkedPanel;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class FevBinderCover extends FevClerkedPanel 
	{

	/**
	 * The gradient starts at 20% of the cover height and ends 5% above the bottom; e.g. a
	 * 400-pixel cover blends from y=80 to y=380, with solid start colour above and solid stop
	 * colour below, since this LinearGradientPaint constructor does not cycle.
	 */
	private static final float gradientStartFraction = (float) 0.2;
	private static final float gradientStopFraction  = (float) 0.05;
	
	/**
	 * Distance in pixels between the label edge and its stitch outline.
	 */
	private static final int STITCH_GAP = 20;
	
	/**
	 * Margin kept between the decoration icon and the cover's right and bottom edges, on top of a
	 * further 2 pixels.
	 */
	private static final int DECORATION_OFFSET = 40;
	private static final int LABEL_MARGIN = 10;
	
	private int set;
	private int flavor;
	private FevBinderInfo binderInfo;
	private FevIcon decorationIcon;
	
	private FevLabel titleLabel;
	
	private boolean openMode;
	private LinearGradientPaint linearGradientPaint;

	
	public FevBinderCover(FevClerkedPanel parent,int width, int height, int set, int flavor)
		{
		super(parent);
		
        setFevClerk
            (
            new FevBinderCoverClerk
                (
                this
                )
            );
		
		setSize(width, height);
		
		// Called with the parameters before the fields are stored, so setupFlavor must not read
		// this.set or this.flavor.
		setupFlavor(set, flavor);
		
		this.set = set;
		this.flavor = flavor;
		}

	private void setupFlavor(int set, int flavor)
		{
		// Set index 0..2 and flavor index 0..4 in the library; out-of-range values make
		// ArrayList.get throw IndexOutOfBoundsException.
		binderInfo=FevBinderCoverLibrary.sets.get(set).get(flavor);
		
		float startX = (float) 0.0; 
		float startY = gradientStartFraction * getHeight();
		
		float stopX  = (float) 0.0;
		float stopY  = (1 - gradientStopFraction) * getHeight();
		
		float []fractions = 	{ 0.0f, 1.0f };
		Color []colors = 	{
							binderInfo.getStartColor().getAWTColor(),
							binderInfo.getStopColor().getAWTColor()
							};
		
		// Both points have x=0, so the colour varies only vertically.
		linearGradientPaint = new LinearGradientPaint (startX, startY, stopX, stopY, fractions, colors);
        
		setOpaque(false);
		
		FevImage decorationImage = FevBinderCoverLibrary.getBinderImageLibrary().getFevImage(binderInfo.getCornerGraphicName());
		decorationIcon = new FevRasterIcon (this, decorationImage);
		
        // Scales the icon to a third of the cover width: a 300-wide cover and a 200-wide image
        // give 1.5 x 0.33 = 0.495, so the icon draws about 99 pixels wide.
        double scaleFactor = (double)this.getWidth() / (double)decorationIcon.getWidth() * 0.33;
        // With the scaled size set, the position below leaves 42 pixels to the right and bottom
        // edges; for the example above x = 300 - 99 - 2 - 40 = 159.
        decorationIcon.setScaleFactor(scaleFactor);
		
        //Position icon in the lower right of the cover
        decorationIcon.setPosition(this.getWidth()-decorationIcon.getScaledWidth()-2 - DECORATION_OFFSET, this.getHeight()-decorationIcon.getScaledHeight()-2 - DECORATION_OFFSET);
        
		addSubPanel(decorationIcon);
		decorationIcon.setOpaque(false);
		
		// Starts closed, so the decoration is visible from construction.
		setOpenMode(false);
		}
	
	public void setOpenMode(boolean openMode)
		{
		this.openMode = openMode;
		
		if(openMode)
			{
			decorationIcon.setVisible(false);
			// Null checks let this run before a title label exists, as it does during
			// construction.
			if(titleLabel!=null)
				{
				titleLabel.setVisible(false);
				}
			}
		else
			{
			decorationIcon.setVisible(true);
			if(titleLabel!=null)
				{
				titleLabel.setVisible(true);
				}
			}
		}
	
	
	@Override
    public void setFevGDIParent(FevClerkedPanel fevGDIParentClerked)
		{
		super.setFevGDIParent(fevGDIParentClerked);
		
		
		}
	
	
	@Override
	protected void paintFevPanel(FevG2D g2D)
		{ 
		// Width and height reduced by one keep the one-pixel outline inside the panel's bounds.
		Rectangle2D.Double boundingRectangle=new Rectangle2D.Double
				(
				0,
				0,
				this.getWidth()-1,
				this.getHeight()-1
				);
		
		//Draw a filled rectangle
		g2D.fill
			(
			linearGradientPaint,
			boundingRectangle
			);
		
		//Draw the outline of the rectangle
	    g2D.draw
	    	(
			new FevStroke
				(
				(float)1.0,
				 new FevColor(0x330303)
				),
			 boundingRectangle
	    	);   
	    
		if (!openMode)
			{
			drawLabelRectangle(g2D);
			}
		}
	
    public FevRectangle getLabelBounds()
        {
        // The top offset is an eighth of the width; for a 300x400 cover integer division gives
        // y=37, width 225, x=37 and height 133.
        int labelRectangleY=this.getWidth()/8;
        int labelRectangleWidth=3*this.getWidth()/4;
        int labelRectangleX=(this.getWidth()-labelRectangleWidth)/2;
        int labelRectangleHeight=this.getHeight()/3;
        return new FevRectangle
            (
            labelRectangleX,
            labelRectangleY,
            labelRectangleWidth,
            labelRectangleHeight
            );
        }
	
	//Draws the label rounded rectangle that appears in the closed cover
	private void drawLabelRectangle(FevG2D g2D)
		{
        FevRectangle labelRectangle=getLabelBounds();
        int labelRectangleX=labelRectangle.getX();
        int labelRectangleY=labelRectangle.getY();
        int labelRectangleWidth=labelRectangle.getWidth();
        int labelRectangleHeight=labelRectangle.getHeight();
		        
		// Corner arcs are a fifteenth of the label width, 15 for a 225-wide label.
		RoundRectangle2D.Double labelRoundRectangle=new RoundRectangle2D.Double
				(
				labelRectangleX,
				labelRectangleY,
				labelRectangleWidth,
				labelRectangleHeight,
				labelRectangleWidth/15,
				labelRectangleWidth/15
				);

	    //Draws the interior of the rectangle
	    g2D.fill
	    	(
	    	FevColor.getBookCoverLabelColor(),
			labelRoundRectangle
	    	);
	    
	    //Draws the outline of the rectangle
	    g2D.draw
	    	(
			new FevStroke
				(
				(float)1.0,
				 binderInfo.getOutlineColor()
				),
			 labelRoundRectangle
	    	);
	    
	    //Set up for the dashed "stitch" outline
	    float[] dash={6.0f,3.0f,1.5f,3.0f};
	    
	    // The stitch rectangle is STITCH_GAP larger on every side and its arcs grow by the same
	    // amount; with the example label it starts at (17,17), spans 265x173 and has 35-pixel
	    // arcs.
	    double stitchArcW = labelRoundRectangle.arcwidth+STITCH_GAP;
	    double stitchArcH = labelRoundRectangle.archeight+STITCH_GAP;
	    
		RoundRectangle2D.Double stitchRectangle=new RoundRectangle2D.Double
				(
				labelRectangleX-STITCH_GAP,
				labelRectangleY-STITCH_GAP,
				labelRectangleWidth + 2*STITCH_GAP,
				labelRectangleHeight + 2*STITCH_GAP,
				stitchArcW,
				stitchArcH
				);
	    
	    // The dash array alternates on and off lengths: a 6-pixel dash, a 3 gap, a 1.5 dot and a 3
	    // gap, repeating.
	    FevStroke stitchStroke = new FevStroke((float)1.5, binderInfo.getOutlineColor(), true, dash);
	    
	    g2D.draw
			(
			stitchStroke,
			 stitchRectangle
			);	    
   }
	}
