package prg.innards.math;

/**
 * Small numeric helpers.
 */
public class BaseMath
{
    /**
     * @return the byte read as unsigned, 0 to 255
     */
    public static int intify(byte b)
    {
        // Masking undoes sign extension: the byte -1 reads as 255 and -128 reads as 128.
        return b & 0xFF;
    }

    /**
     * A number that can be changed in place, e.g. while it is a map's value.
     */
    public static class MutableFloat
    {
        public double d;

        public MutableFloat(double d)
        {
            this.d = d;
        }

        public int intValue()
        {
            // The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
            return (int) d;
        }
    }
}
