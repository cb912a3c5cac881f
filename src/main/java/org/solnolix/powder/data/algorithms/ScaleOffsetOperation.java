package org.solnolix.powder.data.algorithms;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * 
 * Exemplary function: <br>
 * yValue = 1.25 * yValue - 11.25 <br>
 * applied by:
 *  <br>
 * ScaleOffsetOperation scaleoffset = new ScaleOffsetOperation(1.25, -11.25);
 * Pattern modified = scaleoffset.apply(pattern);
 *  
 */
public class ScaleOffsetOperation extends PatternOperation {

	private double yScaleFactor = 1.0;
	
	private double yOffsetFactor = 0.0;
	
	/**
	 * Set only through setXOffsetFactor(); the constructor leaves it at 0.
	 */
	private double xOffsetFactor = 0.0;
	
	/**
	 * Constructor that defines y scale and offset factors.
	 * 
	 * @param scale
	 * @param offset
	 */
	public ScaleOffsetOperation(double scale, double offset){
		this.yScaleFactor  = scale;
		this.yOffsetFactor = offset;
	}
	
	@Override
	public Pattern apply(Pattern original) {
		
		// creates the resulting Pattern
		Pattern filtered = new Pattern();
		
		// offset the values according to factors.
		for (DataPoint p : original.getOriginalPointList()){
			
			// scale and offset points
			double x = xOffsetFactor + p.getXValue();
			// The scale is applied before the offset. Example from the class doc: y 100 becomes
			// 1.25 * 100 - 11.25 = 113.75.
			double y = yOffsetFactor + yScaleFactor*p.getYValue();
			
			// New points are created, so the input pattern is not modified; the enabled flags are
			// carried over.
			filtered.addPoint(new DataPoint(x, y))//
					.setEnabled(p.isEnabled());
		}

		return filtered;
	}
	
	/**
	 * Returns the scale factor for the y values.
	 * 
	 * @return The y scale factor. 
	 */
	public double getYScaleFactor(){
		return yScaleFactor;
	}
	
	/**
	 * Sets the scale factor for the y values.
	 * 
	 * @param scale The y scale factor. 
	 */
	public void setYScaleFactor(double scale){
		yScaleFactor = scale;
	}

	/**
	 * Returns the offset factor for the y values.
	 * 
	 * @return The offset factor for the y values.
	 */
	public double getYOffsetFactor(){
		return yOffsetFactor;
	}
	
	/**
	 * Sets the offset factor for the y values.
	 * 
	 * @param offset The offset factor for the y values.
	 */
	public void setYOffsetFactor(double offset){
		yOffsetFactor = offset;
	}
	
	/**
	 * Returns the offset factor for the x values.
	 * 
	 * @return The offset factor for the x values.
	 */
	public double getXOffsetFactor(){
		return xOffsetFactor;
	}
	
	/**
	 * Sets the offset factor for the x values.
	 * 
	 * @param offset The offset factor for the x values.
	 */
	public void setXOffsetFactor(double offset){
		xOffsetFactor = offset;
	}
}
