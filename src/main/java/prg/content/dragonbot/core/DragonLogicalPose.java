/*
 * Holds a mutable pose of the robot's body as five doubles. The constructor sets all five at once,
 * and after that each one is read and replaced on its own through its getter and setter.
 */
package prg.content.dragonbot.core;

/**
 * A pose of the robot's body: x, y, z, the turn theta, and the neck.
 */
public class DragonLogicalPose
{
    protected double x, y, z, theta, neck;

    public DragonLogicalPose(double x, double y, double z, double theta, double neck)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.theta = theta;
        this.neck = neck;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getTheta() { return theta; }
    public double getNeck() { return neck; }

    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public void setTheta(double theta) { this.theta = theta; }
    public void setNeck(double neck) { this.neck = neck; }

    public String toString()
    {
        // For example, the pose (1, 0, 2, 0.5, 0) prints as "(x 1.0, y 0.0, z 2.0, theta 0.5, neck
        // 0.0)", with each value in Java's default double formatting.
        return "(x " + x + ", y " + y + ", z " + z + ", theta " + theta + ", neck " + neck + ")";
    }
}
