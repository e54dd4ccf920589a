package prg.innards.math.util;

/**
 * The line through (x0, y0) and (x1, y1).
 */
public class LinearFunction
{
    protected double x0, y0, x1, y1;

    public LinearFunction(double x0, double y0, double x1, double y1)
    {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    protected double evaluate(double x)
    {
        // When x0 equals x1, the division by zero gives NaN or an infinity.
        return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }

    /**
     * @return the line's value, kept between y0 and y1
     */
    public double evaluateCapped(double x)
    {
        // The bounds work whichever of y0 and y1 is larger. For example, for the line through (0,
        // 10) and (1, 20), x = 2 gives 20.
        return Math.max(Math.min(y0, y1), Math.min(Math.max(y0, y1), evaluate(x)));
    }
}
