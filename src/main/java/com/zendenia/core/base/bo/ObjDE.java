/*
 * Extends Obj with a width, height and x and y position, all defaulting to -1, and carries them
 * through the same diff and patch steps Obj uses. Its visitor callback is visitObjDE, and it
 * overrides dissociate with an empty body, so an ObjDE keeps its categories when dissociated.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.ExposedProperty;

import java.util.Map;
import java.util.Set;

public class ObjDE extends Obj {
	
	/**
	 * -1 is the starting value of width and height; the position fields start at the same value
	 * without named constants.
	 */
	public final static int DEFAULT_WIDTH = -1;
	public final static int DEFAULT_HEIGHT = -1;
	
	/**
	 * The setters accept any int, with no range check.
	 */
	private int width = DEFAULT_WIDTH;
	private int height = DEFAULT_HEIGHT;
	private int positionX = -1;
	private int positionY = -1;

	public final static String POSITION_CHANGE = "POSITION_CHANGE";

	@Override
	public void dissociate() {
	}
	
	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitObjDE(this);
	}

	/**
	 * @return the height
	 */
	@ExposedProperty(order=3)
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return the positionX
	 */
	@ExposedProperty(order=0)
	public int getPositionX() {
		return positionX;
	}

	/**
	 * @param positionX the positionX to set
	 */
	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	/**
	 * @return the positionY
	 */
	@ExposedProperty(order=1)
	public int getPositionY() {
		return positionY;
	}

	/**
	 * @param positionY the positionY to set
	 */
	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	/**
	 * @return the width
	 */
	@ExposedProperty(order=2)
	public int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void diff(AgileEntity entity, Set<String> path, Map<String, Diff> results) {
		// Obj's keys are compared first, then the four ints here under their own keys, which patch
		// reads back.
		super.diff(entity, path, results);
		ObjDE source = (ObjDE) entity;

		CoreDiffUtil.diff("width", path, results, source.getWidth(), getWidth());
		CoreDiffUtil.diff("height", path, results, source.getHeight(), getHeight());
		CoreDiffUtil.diff("positionX", path, results, source.getPositionX(), getPositionX());
		CoreDiffUtil.diff("positionY", path, results, source.getPositionY(), getPositionY());
	}
	
	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		ObjDE source = (ObjDE) entity;

		// Each int is copied only when its key is in diffs; a width change alone leaves height and
		// the positions as they were.
		if (diffs.containsKey("width")) {
			setWidth(source.getWidth());
		}
		if (diffs.containsKey("height")) {
			setHeight(source.getHeight());
		}
		if (diffs.containsKey("positionX")) {
			setPositionX(source.getPositionX());
		}
		if (diffs.containsKey("positionY")) {
			setPositionY(source.getPositionY());
		}
	}


}
