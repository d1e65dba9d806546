/*
 * Tests whether a point lies inside a triangle: the point is inside when the three smaller
 * triangles it forms add up to the area of the whole triangle.
 */
package app.view2;

import android.graphics.Point;

public class TriangleGeometry {

    public static boolean isPointInTriangle(Point p, Point a, Point b, Point c) {
        double areaABC = triangleArea(a, b, c);
        double areaPAB = triangleArea(a, b, p);
        double areaPAC = triangleArea(a, c, p);
        double areaPBC = triangleArea(b, c, p);
        double delta = areaABC - (areaPAB + areaPAC + areaPBC);
        return -1.0E-4d < delta && delta < 1.0E-4d;
    }

    public static double triangleArea(Point a, Point b, Point c) {
        Point ab = new Point(b.x - a.x, b.y - a.y);
        Point bc = new Point(c.x - b.x, c.y - b.y);
        // Half the absolute cross product. For a=(0,0), b=(4,0) and c=(0,3): ab=(4,0), bc=(-4,3),
        // 4*3-0*(-4)=12, so the area is 6.
        return Math.abs((ab.x * bc.y - ab.y * bc.x) / 2.0d);
    }
}
