/*
 * Builds a flat two-triangle rectangle mesh, attaches it to a parent geometry, and offers
 * chainable setters that overwrite its per-vertex data. The constructor fills four corners in the
 * x,z plane, two triangles, translucent red colors and +y normals. The texture variants write two
 * values per corner into aux channel 8 in different corner orders, and inXY or positionInXY
 * rewrite the positions. The fields xWidth and yHeight hold half-extents that those later methods
 * reuse.
 */
package prg.innards.graphics.geometry;

import java.nio.IntBuffer;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.util.log.Log;

public class Plane extends BasicGeometry.TriangleMesh {
	/**
	 * Half of the width and height given to the constructor, e.g. 4 by 2 is stored as 2 and 1;
	 * size() replaces them as given, without halving.
	 */
	float xWidth,yHeight;
	public Plane(BasicGeometry inside,String name,
			Base.iCoordinateFrameProvider coordinateFrame,
			float xWidth, float yHeight) {
		super(name,coordinateFrame);
		/* the plane is in the x,z plane. */
		inside.addChild(this);

		// Room for exactly two triangles and four vertices is reserved before any put, matching
		// the number of entries written below.
		rebuildTriangle(2);
		rebuildVertex(4);
		xWidth/=2;
		yHeight/=2; 
		this.xWidth = xWidth;
		this.yHeight = yHeight;
		
		// Corners are ordered (-x,-z), (+x,-z), (-x,+z), (+x,+z) as indices 0 to 3, and the
		// triangle indices and every aux list below follow this order.
		vertex().put(new float[] {-xWidth,0,-yHeight})
			.put(new float[] { xWidth,0,-yHeight})
			.put(new float[] { -xWidth,0,yHeight})
			.put(new float[] {xWidth,0,yHeight});
		IntBuffer triangles = triangle();
		// Triangles 0,1,3 and 0,3,2 share the diagonal from corner 0 to corner 3 and together
		// cover the rectangle.
		triangles.put(new int[] {0,1,3})
			.put(new int[] {0,3,2});
	
		/* translucent red vertex colors, normals along +y */
		aux(3,4).put(new float[] {1,0,0,0.3f})
			.put(new float[] {1,0,0,0.3f})
			.put(new float[] {1,0,0,0.3f})
			.put(new float[] {1,0,0,0.3f});
		aux(2,3).put(new float[] {0,1,0})
			.put(new float[] {0,1,0})
			.put(new float[] {0,1,0})
			.put(new float[] {0,1,0});
	}

	/**
	 * Pairs go in corner order, so corner 0 gets (0,0), corner 1 (0,vWidth), corner 2 (uWidth,0)
	 * and corner 3 (uWidth,vWidth).
	 */
	public Plane texture(float uWidth,float vWidth) {
		aux(8,2)
			.put(new float[] {0.0f,0.0f})
			.put(new float[] {0.0f,vWidth})
			.put(new float[] {uWidth,0.0f})
			.put(new float[] {uWidth,vWidth});
		return this;
	}

	/**
	 * Same as texture but with the second value swapped at each corner, so corner 0 gets
	 * (0,vWidth).
	 */
	public Plane textureUpsideDown(float uWidth,float vWidth) {
		aux(8,2)
			.put(new float[] {0.0f,vWidth})
			.put(new float[] {0.0f,0.0f})
			.put(new float[] {uWidth,vWidth})
			.put(new float[] {uWidth,0.0f});
		return this;
	}

	/**
	 * Both values are swapped compared with texture: corner 0 gets (uWidth,vWidth) and corner 3
	 * gets (0,0).
	 */
	public Plane textureMirroredUpsidedown(float uWidth,float vWidth) {
		aux(8,2)
			.put(new float[] {uWidth,vWidth})
			.put(new float[] {uWidth,0.0f})
			.put(new float[] {0.0f,vWidth})
			.put(new float[] {0.0f,0.0f});
		return this;
	}

	/**
	 * The first value is swapped compared with texture, so corner 0 gets (uWidth,0).
	 */
	public Plane textureMirrored(float uWidth,float vWidth) {
		aux(8,2)
			.put(new float[] {uWidth,0.0f})
			.put(new float[] {uWidth,vWidth})
			.put(new float[] {0.0f,0.0f})
			.put(new float[] {0.0f,vWidth});
		return this;
	}

	/**
	 * Each array holds one corner's four color values, applied to corners 0 to 3 in order.
	 */
	public Plane vertexColor(float[] v1,float[] v2, float[] v3, float[] v4) {
		aux(3,4).put(v1).put(v2).put(v3).put(v4);
		return this;
	}

	public Plane color(float r,float g,float b,float a) {
		vertexColor(new float[] {r,g,b,a},new float[] {r,g,b,a},
				new float[] {r,g,b,a},new float[] {r,g,b,a});
		return this;
	}

	/**
	 * Moves the corners into the z=0 plane from the stored half-extents, ordered (-x,+y), (-x,-y),
	 * (+x,+y), (+x,-y), and turns the normals to +z.
	 */
	public Plane inXY() {
		vertex().put(new float[] {-xWidth, yHeight,0})
			.put(new float[]  {-xWidth,-yHeight,0})
			.put(new float[]  {xWidth,yHeight,0})
			.put(new float[]  {xWidth,-yHeight,0});
		aux(2,3).put(new float[] {0,0,1})
			.put(new float[] {0,0,1})
			.put(new float[] {0,0,1})
			.put(new float[] {0,0,1});
		return this;
	}

	/**
	 * Places corners at z 0.5 around the given centre, e.g. centre (5,5) with half-extents 2 and 1
	 * spans x 3 to 7 and y 4 to 6; normals are left unchanged.
	 */
	public Plane positionInXY(float centerx, float centery) {
		Log.println(" centerx,y <"+(centerx)+"> <"+(centery)+">");
		vertex().put(new float[] {centerx-xWidth,centery-yHeight,.5f})
			.put(new float[]{centerx+xWidth,centery-yHeight,.5f})
			.put(new float[]{centerx-xWidth,centery+yHeight,.5f})
			.put(new float[]{centerx+xWidth,centery+yHeight,.5f});
		return this;
	}

	/**
	 * Only stores new extents; positions change on a later inXY or positionInXY call.
	 */
	public Plane size(float width,float height) {
		xWidth=width;yHeight=height;
		return this;
	}
	
}
