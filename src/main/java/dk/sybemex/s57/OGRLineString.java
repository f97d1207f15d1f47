/*
 * Line geometry stored as an ordered list of 2D points with float coordinates, so doubles passed
 * in lose precision. Points are appended, inserted, or copied as a range from another line, and
 * read back by index. The envelope is the minimum and maximum over all points.
 */
package dk.sybemex.s57;

import java.util.ArrayList;
import java.util.List;

public class OGRLineString extends OGRGeometry {

	public static final class Point {
		public float x;
		public float y;

		Point(final double xx, final double yy, final double zz) {
			this.x = (float) xx;
			this.y = (float) yy;
		}

		Point(final double xx, final double yy) {
			this.x = (float) xx;
			this.y = (float) yy;
		}

		@Override
		public String toString() {
			return x + "," + y + " ";
		}
	}

	private List<Point> points;
	{
		points = new ArrayList<Point>();
	}

	public void setNumPoints(int count) {
	}

	/**
	 * Inserts rather than replaces: the point goes in at index and later points shift up by one,
	 * so index must lie between 0 and the current count.
	 */
	public void setPoint(int index, double x, double y) {
		points.add(index, new Point(x, y));
	}

	public final int getNumPoints() {
		return points.size();
	}

	public void addPoint(double x, double y) {
		points.add(new Point(x, y));
	}

	public void addPoint(double x, double y, double z) {
		points.add(new Point(x, y, z));
	}

	public double getX(int i) {
		return points.get(i).x;
	}

	public double getY(int i) {
		return points.get(i).y;
	}

	public double getZ(int i) {
		return 0;
	}

	/**
	 * Copies the inclusive range start..end from poLine, in reverse when end is less than start.
	 * For example, start 5 and end 2 give 4 points, taken from indices 5, 4, 3, 2. The same Point
	 * objects are added, so both lines share them.
	 */
	public void addSubLineString(OGRLineString poLine, int start, int end) {
		if (end >= start) {
			for (int i = start; i < end + 1; i++) {
				points.add(poLine.points.get(i));
			}
		} else {
			int nPointsToAdd = Math.abs(end-start) + 1;
			for (int i = 0; i < nPointsToAdd; i++) {
				points.add(poLine.points.get(start - i));
			}
		}
	}

	@Override
	public String toString() {
		String result = "  LINESTRING (";
		for (Point p : points) {
			result += p;
		}
		result += ")\n\n";

		return result;
	}

	@Override
	public int getGeometryType() {
		return OGRwkbGeometryType.wkbLineString.getNumber();
	}

	@Override
	public int GetGeometryCount() {
		return 0;
	}

	@Override
	public void getEnvelope(OGREnvelope psEnvelope) {
		// With no points, the given envelope is left unchanged.
		if(points.size() == 0) {
			return;
		}

		double dfMinX, dfMinY, dfMaxX, dfMaxY;
		dfMinX = dfMaxX = points.get(0).x;
		dfMinY = dfMaxY = points.get(0).y;

		final int size = points.size();
		for (int iPoint = 1; iPoint < size; iPoint++) {
			final Point p = points.get(iPoint);

			if (dfMaxX < p.x) {
				dfMaxX = p.x;
			}
			if (dfMaxY < p.y) {
				dfMaxY = p.y;
			}
			if (dfMinX > p.x) {
				dfMinX = p.x;
			}
			if (dfMinY > p.y) {
				dfMinY = p.y;
			}
		}

		// Copy results to output variable.
		psEnvelope.MinX = dfMinX;
		psEnvelope.MaxX = dfMaxX;
		psEnvelope.MinY = dfMinY;
		psEnvelope.MaxY = dfMaxY;
	}

	@Override
	public final int GetPointCount() {
		return points.size();
	}

	@Override
	public double GetX(int i) {
		return points.get(i).x;
	}

	@Override
	public double GetY(int i) {
		return points.get(i).y;
	}

	@Override
	public double GetZ(int i) {
		return getZ(i);
	}

	@Override
	public OGRGeometry GetGeometryRef(int i) {
		return null;
	}

	/**
	 * After this call, every method that reads points throws NullPointerException.
	 */
	public void clearData() {
		points = null;
	}

}
